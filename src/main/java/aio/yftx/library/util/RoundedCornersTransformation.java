/*
 * A Glide bitmap transformation that centre-crops the image to the requested size and redraws it
 * through a shader as a rounded rectangle. The corner radius is given in dp, converted to pixels
 * once in the constructor, and also written into the disk cache key.
 */
package aio.yftx.library.util;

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

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the image to the view (center crop) and rounds its corners; the radius is in dp.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final int DEFAULT_RADIUS = 4;

    private final float radius;

    public RoundedCornersTransformation(Context context) {
        this(context, DEFAULT_RADIUS);
    }

    public RoundedCornersTransformation(Context context, int radius) {
        // Uses the system display density, so 4 dp at density 3 becomes a 12 px radius.
        this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        // Reuses a pooled bitmap of the cropped size when Glide has one and creates a new bitmap
        // otherwise.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader fills the rounded rectangle with the cropped pixels, and the area outside the
        // corners stays empty.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Putting the radius in the key keeps results with different radii from sharing a cached
        // image.
        messageDigest.update(("RoundedCornersTransformation" + radius).getBytes(StandardCharsets.UTF_8));
    }
}
