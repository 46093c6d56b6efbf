package com.fentazo.auctions.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentazo.auctions.svc.node.PushNotification;

/**
 * Receives a push from the push service and passes it on as the app's ordered PushNotification
 * broadcast, which a screen showing the affected record may consume (e.g. an outbid lot).
 */
public class GcmMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String eventType = intent.getStringExtra("event_type");
        if (eventType != null) {
            PushNotification push = new PushNotification(eventType, intent.getStringExtra("affected_row_id"));
            Intent broadcast = new Intent(PushNotification.class.getName()).setPackage(context.getPackageName());
            context.sendOrderedBroadcast(broadcast.putExtra(PushNotification.ARG_NOTIFICATION, push), null);
        }
    }
}
