// Stand-in for the obfuscated Glide TransformationUtils: hands on to the real one.
package com.a.a.c.d.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public final class u {

    /** centerCrop(BitmapPool, Bitmap, int, int) */
    public static Bitmap a(com.a.a.c.b.a.e pool, Bitmap toTransform, int width, int height) {
        return TransformationUtils.centerCrop(pool.pool, toTransform, width, height);
    }
}
