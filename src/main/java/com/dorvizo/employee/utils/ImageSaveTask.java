/*
 * The constructor fixes the target file and callback; saveBitmap starts the work, and
 * doInBackground returns the file or null for CallbackTask to hand to the callback.
 */
package com.dorvizo.employee.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap to a JPEG file off the main thread and tells the gallery about it. The callback
 * gets the file, or null when writing failed.
 */
public class ImageSaveTask extends CallbackTask<Bitmap, File> {

    private final Context context;
    private final File file;

    public ImageSaveTask(Callback<File> callback, Context context, File file) {
        super(callback);
        // Only the application context is kept, so the task holds no reference to the activity
        // that started it.
        this.context = context.getApplicationContext();
        this.file = file;
    }

    /** Starts writing the bitmap. */
    public void saveBitmap(Bitmap bitmap) {
        execute(bitmap);
    }

    @Override
    protected File doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = bitmaps != null && bitmaps.length > 0 ? bitmaps[0] : null;
        if (bitmap == null || file == null) {
            // A missing bitmap or target file ends the task with null before anything is written.
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories cannot be made, opening the stream throws and the IOException
            // branch returns null.
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most JPEG detail; a false result from compress yields null.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            out.flush();
        } catch (IOException e) {
            LogUtils.error("ImageSaveTask", "save failed: " + e.getMessage());
            return null;
        }
        // A cancel during the write still leaves the file on disk, but the callback gets null and
        // the gallery is not told.
        if (isCancelled()) {
            return null;
        }
        // Let the gallery pick the new picture up.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
