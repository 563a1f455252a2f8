/*
 * Loads an image for an ImageView through two caches shared with other callers. The memory and
 * file lookups run on the calling thread. A download runs on AsyncTask's thread pool, stores its
 * bitmap in both caches from that thread, and sets the view through view.post.
 */
package com.example.paysdk.ImageCatchUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image url in an ImageView from memory first, then from the local file cache, then from
 * the net. A downloaded image is put into both caches.
 */
public class NetCacheUtils {

    private final LocalCacheUtils localCacheUtils;
    private final MemoryCacheUtils memoryCacheUtils;
    /** The local cache lives under the app's cache directory. */
    private final File cacheDir;

    public NetCacheUtils(Context context, LocalCacheUtils localCacheUtils, MemoryCacheUtils memoryCacheUtils) {
        this.localCacheUtils = localCacheUtils;
        this.memoryCacheUtils = memoryCacheUtils;
        // Images are stored in the "pay_images" folder under the app cache directory.
        cacheDir = new File(context.getCacheDir(), "pay_images");
    }

    /**
     * Must be called on the main thread. A failed download leaves the view as it is.
     */
    public void setImage(final String url, final ImageView view) {
        Bitmap bitmap = memoryCacheUtils.getBitmapFromMemory(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            return;
        }
        bitmap = localCacheUtils.getBitmapFromLocal(cacheDir, url);
        if (bitmap != null) {
            // A file hit is copied into memory so the next call skips decoding the file.
            memoryCacheUtils.setBitmapToMemory(url, bitmap);
            view.setImageBitmap(bitmap);
            return;
        }
        // Only cache misses reach the network, off the calling thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = download(url);
                if (loaded == null) {
                    return;
                }
                memoryCacheUtils.setBitmapToMemory(url, loaded);
                // The file is written before the view is updated, so the post waits for the PNG
                // compression.
                localCacheUtils.setBitmapToLocal(cacheDir, url, loaded);
                // view.post runs the update on the UI thread.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(loaded);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 30000 ms.
            conn.setConnectTimeout(1000 * 30);
            conn.setReadTimeout(1000 * 30);
            // Only status 200 is accepted; e.g. a 404 returns null and nothing is cached.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, which setImage treats
                // as a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
