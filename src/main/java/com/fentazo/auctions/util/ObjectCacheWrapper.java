package com.fentazo.auctions.util;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * A disk cache of objects stored as JSON, in the "objects" subfolder of the given folder (the
 * folder itself may hold another cache). Keys must match [a-z0-9_-]{1,64}.
 */
public class ObjectCacheWrapper {

    private static final String TAG = ObjectCacheWrapper.class.getSimpleName();

    private final DiskLruCache mCache;

    public ObjectCacheWrapper(File cacheDirectory, int sizeBytes) throws IOException {
        mCache = DiskLruCache.open(new File(cacheDirectory, "objects"), 1, 1, sizeBytes);
    }

    public void put(String key, Object value) {
        try {
            DiskLruCache.Editor editor = mCache.edit(key);
            if (editor != null) {
                editor.set(0, JsonParser.getInstance().toJson(value));
                editor.commit();
            }
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Failed to cache %s", key);
        }
    }

    /** The cached object, or null when there is none or it cannot be read. */
    public <T> T get(String key, Class<T> type) {
        try {
            DiskLruCache.Snapshot snapshot = mCache.get(key);
            if (snapshot != null) {
                try {
                    return JsonParser.getInstance().fromJson(snapshot.getInputStream(0), type);
                } finally {
                    snapshot.close();
                }
            }
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Failed to read %s", key);
        }
        return null;
    }

    public void remove(String key) {
        try {
            mCache.remove(key);
        } catch (IOException e) {
            LogUtil.LOGE(TAG, e, "Failed to remove %s", key);
        }
    }
}
