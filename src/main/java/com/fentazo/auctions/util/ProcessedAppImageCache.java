package com.fentazo.auctions.util;

import android.content.Context;

import java.io.File;

/**
 * Files of app images processed ahead of time (e.g. type 2, the blurred background), one per type
 * in the cache folder.
 */
public class ProcessedAppImageCache {

    /** The processed image of the given type, or null when none has been made. */
    public static File getProcessedImageFile(Context context, int type) {
        File file = new File(context.getCacheDir(), "processed_image_" + type + ".png");
        return file.exists() ? file : null;
    }
}
