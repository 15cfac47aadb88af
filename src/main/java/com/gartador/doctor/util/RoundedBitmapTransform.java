/*
 * Glide transformation that center-crops a bitmap to the requested size and then redraws it with
 * rounded corners of a radius fixed at construction.
 */
package com.gartador.doctor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * 图片圆角处理
 */

public class RoundedBitmapTransform extends BitmapTransformation {

    private float cornerRadius = 0f;

    public RoundedBitmapTransform(Context context, int radius) {
        // Converts radius from dp to pixels with the system display density; for example, 8 at
        // density 3 gives 24 pixels.
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        return roundBitmap(pool, source);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // A pool bitmap of the same size is reused when available, and a new one is allocated
        // otherwise. Both are ARGB_8888, so the cut corners can stay transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);

        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // The clamped shader fills the rounded rectangle with source pixels at the same positions,
        // so only the corner areas are left undrawn.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        return result;
    }


    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }
}
