// Stand-in for the obfuscated Glide BitmapTransformation: a real BitmapTransformation whose work the obfuscated methods do.
package com.a.a.c.d.a;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public abstract class e extends BitmapTransformation {

    public e(Context context) {
    }

    /** transform(BitmapPool, Bitmap, int, int) */
    protected abstract Bitmap a(com.a.a.c.b.a.e pool, Bitmap toTransform, int outWidth, int outHeight);

    /** updateDiskCacheKey(MessageDigest) */
    public void a(MessageDigest messageDigest) {
        messageDigest.update(getClass().getName().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    protected final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return a(new com.a.a.c.b.a.e(pool), toTransform, outWidth, outHeight);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        a(messageDigest);
    }
}
