/*
 * Decodes the image file at path into a Bitmap, giving null when BitmapFactory cannot decode it.
 */
package com.pribetra.sunview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PhotoUtils {

    public static Bitmap getBitmapFormPath(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }
}
