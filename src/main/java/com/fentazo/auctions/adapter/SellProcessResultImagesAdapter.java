/*
 * Grid adapter over a list of image files. Each cell is an ImageView built in code, sized
 * mColumnSize by mColumnSize and centre-cropped. The image loader draws the file into it. A
 * recycled cell skips the setup and only gets its new image.
 */
package com.fentazo.auctions.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentazo.auctions.util.ImageLoaderWrapper;

import java.io.File;
import java.util.List;

/**
 * One square, centre-cropped cell per local image file.
 */
public class SellProcessResultImagesAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<File> mImages;
    /**
     * Cell width and height in pixels, used for both dimensions of each cell's layout params.
     */
    private final int mColumnSize;

    public SellProcessResultImagesAdapter(Context context, List<File> images, int columnSize) {
        mContext = context;
        mImages = images;
        mColumnSize = columnSize;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public Object getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come only from this method, so a recycled view is an ImageView that is already
        // sized and cropped.
        ImageView view = (ImageView) convertView;
        if (view == null) {
            view = new ImageView(mContext);
            view.setLayoutParams(new AbsListView.LayoutParams(mColumnSize, mColumnSize));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        ImageLoaderWrapper.getImageLoader().displayImage(mImages.get(position), view, true);
        return view;
    }
}
