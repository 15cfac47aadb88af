// Stand-in for the obfuscated Glide RequestOptions: the real RequestOptions under the obfuscated member names.
package com.a.a.g;

import com.a.a.c.b.h;
import com.bumptech.glide.request.RequestOptions;

public class e extends RequestOptions {

    /** placeholderOf(int) */
    public static e a(int resourceId) {
        return new e().c(resourceId);
    }

    /** errorOf(int) */
    public static e b(int resourceId) {
        return new e().d(resourceId);
    }

    /** fitCenterTransform() */
    public static e a() {
        return new e().j();
    }

    /** centerCropTransform() */
    public static e b() {
        return new e().h();
    }

    /** circleCropTransform() */
    public static e c() {
        return new e().l();
    }

    /** diskCacheStrategyOf(DiskCacheStrategy) */
    public static e a(h strategy) {
        return new e().b(strategy);
    }

    /** bitmapTransform(Transformation) */
    public static e a(com.a.a.c.d.a.e transformation) {
        return new e().b(transformation);
    }

    /** placeholder(int) */
    public e c(int resourceId) {
        placeholder(resourceId);
        return this;
    }

    /** error(int) */
    public e d(int resourceId) {
        error(resourceId);
        return this;
    }

    /** centerCrop() */
    public e h() {
        centerCrop();
        return this;
    }

    /** fitCenter() */
    public e j() {
        fitCenter();
        return this;
    }

    /** circleCrop() */
    public e l() {
        circleCrop();
        return this;
    }

    /** transform(Transformation) */
    public e b(com.a.a.c.d.a.e transformation) {
        transform(transformation);
        return this;
    }

    /** diskCacheStrategy(DiskCacheStrategy) */
    public e b(h strategy) {
        diskCacheStrategy(strategy.strategy);
        return this;
    }

    /** skipMemoryCache(boolean) */
    public e b(boolean skip) {
        skipMemoryCache(skip);
        return this;
    }
}
