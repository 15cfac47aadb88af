// Stand-in for the obfuscated Glide entry class (Glide): hands each call on to the real Glide 4.9.0.
package com.a.a;

import android.app.Activity;
import android.content.Context;

import com.bumptech.glide.Glide;

public class c_2 {

    private final Glide glide;

    private c_2(Glide glide) {
        this.glide = glide;
    }

    /** Glide.get(Context) */
    public static c_2 a(Context context) {
        return new c_2(Glide.get(context));
    }

    /** Glide.with(Activity) */
    public static k a(Activity activity) {
        return new k(Glide.with(activity));
    }

    /** Glide.with(Context) */
    public static k b(Context context) {
        return new k(Glide.with(context));
    }

    /** clearMemory(), on the main thread */
    public void f() {
        glide.clearMemory();
    }

    /** clearDiskCache(), off the main thread */
    public void g() {
        glide.clearDiskCache();
    }
}
