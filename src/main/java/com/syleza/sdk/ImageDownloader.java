package com.syleza.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads images into a private directory of the app, one file per url, so each image is
 * fetched once.
 */
public class ImageDownloader {

    /**
     * Throws IOException when the url is invalid, no attempt got HTTP 200, or the file cannot be
     * written. An image already in the directory is not fetched again.
     */
    static void downloadImage(Context context, String url, String dirName) throws IOException {
        File file = imageFile(context, url, dirName);
        if (file.exists()) return;
        byte[] data = Utility.downloadWithRetry(url);
        if (data.length == 0) throw new IOException("Image not downloaded: " + url);
        File tmpFile = new File(file.getPath() + ".tmp");
        FileOutputStream outputStream = new FileOutputStream(tmpFile);
        boolean written = false;
        try {
            outputStream.write(data);
            outputStream.close();
            written = tmpFile.renameTo(file);
        } finally {
            Utility.closeQuietly(outputStream);
            if (!written) tmpFile.delete();
        }
        if (!written) throw new IOException("Image not saved: " + url);
    }

    /**
     * Null when the image cannot be downloaded or decoded.
     */
    static Bitmap downloadBitmap(Context context, String url, String dirName) {
        try {
            downloadImage(context, url, dirName);
        } catch (IOException e) {
            Utility.logFormatted(LogLevel.DEBUG, "ImageDownloader", "IOException: %s", e);
            return null;
        }
        return BitmapFactory.decodeFile(imageFile(context, url, dirName).getPath());
    }

    public static Bitmap downloadBitmap(Context context, String url) {
        return downloadBitmap(context, url, "qginapp");
    }

    private static File imageFile(Context context, String url, String dirName) {
        return new File(context.getDir(dirName, Context.MODE_PRIVATE), Utility.secureHash(url));
    }
}
