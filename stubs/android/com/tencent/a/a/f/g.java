// Stand-in for the obfuscated WeChat open SDK WXAPIFactory: a billing stand-in that reports WeChat as not installed and sends no payment.
package com.tencent.a.a.f;

import android.content.Context;

import com.tencent.a.a.e.b;

public class g {

    /** createWXAPI(Context, String) */
    public static d a(Context context, String appId) {
        return new d() {
            @Override
            public boolean a(String appId) {
                return false;
            }

            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(b req) {
                return false;
            }
        };
    }
}
