package com.fentazo.auctions.svc;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fentazo.auctions.svc.err.ClientAuthError;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.util.LogUtil;

/**
 * Sorts an AuctionsApi error: a bad user session, rejected client credentials, or anything else
 * (logged when handleErrorResponse leaves it unhandled).
 */
public abstract class GenericErrorListener implements Response.ErrorListener {

    private static final String TAG = GenericErrorListener.class.getSimpleName();

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.getCause() instanceof SessionException) {
            onUserAuthErrorResponse((SessionException) error.getCause());
        } else if (error.getCause() instanceof ClientAuthError) {
            onClientAuthErrorResponse((ClientAuthError) error.getCause());
        } else if (!handleErrorResponse(error)) {
            LogUtil.LOGE(TAG, error, "Request failed");
        }
    }

    /** True when the error was handled. */
    public abstract boolean handleErrorResponse(VolleyError error);

    public abstract void onUserAuthErrorResponse(SessionException error);

    public abstract void onClientAuthErrorResponse(ClientAuthError error);
}
