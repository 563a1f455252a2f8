package com.example.paysdk.ImageCatchUtils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Keeps loaded bitmaps by url in an LruCache of an eighth of the VM's memory, counted in bytes.
 */
public class MemoryCacheUtils {

    private final LruCache<String, Bitmap> memoryCache;

    public MemoryCacheUtils() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        memoryCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmapFromMemory(String url) {
        return memoryCache.get(url);
    }

    public void setBitmapToMemory(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
    }
}
