// Stand-in for the obfuscated Glide RequestManager: hands each call on to the real one.
package com.a.a;

import com.bumptech.glide.RequestManager;

public class k {

    private final RequestManager manager;

    k(RequestManager manager) {
        this.manager = manager;
    }

    /** load(String) */
    public j a(String url) {
        return new j(manager.load(url));
    }

    /** load(Integer), a drawable resource */
    public j a(Integer resourceId) {
        return new j(manager.load(resourceId));
    }
}
