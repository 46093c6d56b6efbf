package com.fentazo.auctions.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fentazo.auctions.util.ImageLoaderWrapper;
import com.squareup.picasso.RequestCreator;

/**
 * ImageView that loads its image from a URL through ImageLoaderWrapper, showing the default image
 * while loading. A new URL (or null) cancels the load still running for this view.
 */
public class NetworkImageView extends ImageView {

    private int mDefaultImageResId;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        mDefaultImageResId = defaultImageResId;
    }

    public void setImageUrl(String url, ImageLoaderWrapper imageLoader) {
        RequestCreator request = imageLoader.load(url);
        if (mDefaultImageResId != 0) {
            request.placeholder(mDefaultImageResId);
        }
        request.into(this);
    }
}
