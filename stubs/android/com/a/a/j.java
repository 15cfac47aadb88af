// Stand-in for the obfuscated Glide RequestBuilder: hands each call on to the real one.
package com.a.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

public class j {

    private RequestBuilder<Drawable> builder;

    j(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    /** apply(RequestOptions) */
    public j a(com.a.a.g.e options) {
        builder = builder.apply(options);
        return this;
    }

    /** into(ImageView) */
    public void a(ImageView view) {
        builder.into(view);
    }
}
