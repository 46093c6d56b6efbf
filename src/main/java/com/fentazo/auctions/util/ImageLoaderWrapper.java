package com.fentazo.auctions.util;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.File;

/**
 * The app's image loader (Picasso). Its downloader is given explicitly: Picasso would otherwise
 * pick an okhttp-2 downloader on finding okhttp 1.x on the class path.
 */
public class ImageLoaderWrapper {

    private static ImageLoaderWrapper sInstance;

    private final Picasso mPicasso;

    private ImageLoaderWrapper(Picasso picasso) {
        mPicasso = picasso;
    }

    public static void init(Context context) {
        sInstance = new ImageLoaderWrapper(new Picasso.Builder(context)
                .downloader(new UrlConnectionDownloader(context)).build());
    }

    public static ImageLoaderWrapper getImageLoader() {
        return sInstance;
    }

    public RequestCreator load(String url) {
        return mPicasso.load(url);
    }

    public void displayImage(File file, ImageView view, boolean fade) {
        RequestCreator request = mPicasso.load(file);
        if (!fade) {
            request.noFade();
        }
        request.into(view);
    }
}
