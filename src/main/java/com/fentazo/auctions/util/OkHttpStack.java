package com.fentazo.auctions.util;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Volley's stack over the app's OkHttpClient, so both share its connections and cache.
 */
public class OkHttpStack extends HurlStack {

    private final OkHttpClient mClient;

    public OkHttpStack(OkHttpClient client) {
        mClient = client;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        return mClient.open(url);
    }
}
