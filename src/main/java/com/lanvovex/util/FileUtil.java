package com.lanvovex.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Writes the bitmap to the path, making missing folders; a null bitmap writes nothing.
     *
     * @param format  compression format, null for PNG
     * @param recycle whether the bitmap is recycled once written
     */
    public static void saveMyBitmap(String path, Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        // getParentFile() is null for a bare file name, so path must include a folder.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless and ignores the quality value of 100.
            bitmap.compress(format == null ? Bitmap.CompressFormat.PNG : format, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled even when writing failed, so the caller must not use it
        // afterwards.
        if (recycle) {
            bitmap.recycle();
        }
    }
}
