package com.example.paysdk.ImageCatchUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps bitmaps as PNG files in a given directory, one file per url, named by the url's hash.
 */
public class LocalCacheUtils {

    public LocalCacheUtils() {
    }

    /**
     * Null when the url has no file yet or the file does not decode.
     */
    public Bitmap getBitmapFromLocal(File dir, String url) {
        File file = new File(dir, fileName(url));
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void setBitmapToLocal(File dir, String url, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(new File(dir, fileName(url)));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String fileName(String url) {
        return Integer.toHexString(url.hashCode());
    }
}
