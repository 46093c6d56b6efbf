package com.fentazo.auctions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fentazo.auctions.util.BaseFragment;

/**
 * Shows one URL in a WebView; links open in it too. The host (Listener) hears when a page starts
 * and finishes; the toolbar progress shows while it loads.
 */
public class WebViewFragment extends BaseFragment {

    private static final String ARG_URL = "url";

    private WebView mWebView;
    private Listener mListener;

    public static WebViewFragment createInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "WebViewScreen";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = activity instanceof Listener ? (Listener) activity : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                onPageLoading(true, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                onPageLoading(false, url);
            }
        });
        mWebView.loadUrl(getArguments().getString(ARG_URL));
        return mWebView;
    }

    private void onPageLoading(boolean started, String url) {
        // A page may still finish after the fragment has left its host.
        if (getBaseActivity() == null) {
            return;
        }
        getBaseActivity().setToolbarProgressBarVisibility(started);
        if (mListener != null && started) {
            mListener.onWebViewPageStarted(url);
        } else if (mListener != null) {
            mListener.onWebViewPageFinished(url);
        }
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    /** Goes back in the page history; false when there is none. */
    public boolean handleBackButton() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public interface Listener {
        void onWebViewPageStarted(String url);
        void onWebViewPageFinished(String url);
    }
}
