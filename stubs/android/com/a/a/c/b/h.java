// Stand-in for the obfuscated Glide DiskCacheStrategy: each constant wraps the real one.
package com.a.a.c.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class h {

    /** DiskCacheStrategy.NONE */
    public static final h b = new h(DiskCacheStrategy.NONE);
    /** DiskCacheStrategy.RESOURCE */
    public static final h d = new h(DiskCacheStrategy.RESOURCE);

    public final DiskCacheStrategy strategy;

    private h(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
