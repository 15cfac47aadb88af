// Stand-in for the obfuscated Glide BitmapPool: wraps the real one.
package com.a.a.c.b.a;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class e {

    public final BitmapPool pool;

    public e(BitmapPool pool) {
        this.pool = pool;
    }

    /** get(int, int, Config) */
    public Bitmap a(int width, int height, Bitmap.Config config) {
        return pool.get(width, height, config);
    }
}
