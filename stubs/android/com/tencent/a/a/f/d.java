// Stand-in for the obfuscated WeChat open SDK IWXAPI (a billing stand-in).
package com.tencent.a.a.f;

import com.tencent.a.a.e.b;

public interface d {

    /** registerApp(String) */
    boolean a(String appId);

    /** isWXAppInstalled() */
    boolean a();

    /** sendReq(BaseReq) */
    boolean a(b req);
}
