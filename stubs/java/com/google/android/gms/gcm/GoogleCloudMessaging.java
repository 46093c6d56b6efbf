// Stand-in for the push service (Google Cloud Messaging): tokens for this device, and delivery of a push as GCM's receive broadcast.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleCloudMessaging {

    private static final Map<String, Context> sDevices = new ConcurrentHashMap<>();

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** A token the app's server can push to; the app's earlier token stops working. */
    public String register(String... senderIds) throws IOException {
        unregister();
        String token = UUID.randomUUID().toString();
        sDevices.put(token, mContext);
        return token;
    }

    public void unregister() throws IOException {
        sDevices.values().remove(mContext);
    }

    /**
     * The server side: sends data to the token's app as an ordered broadcast of action
     * "com.google.android.c2dm.intent.RECEIVE" with the data as string extras. False for an
     * unknown (unregistered) token.
     */
    public static boolean send(String token, Map<String, String> data) {
        final Context context = sDevices.get(token);
        if (context == null) {
            return false;
        }
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendOrderedBroadcast(intent, null);
            }
        });
        return true;
    }
}
