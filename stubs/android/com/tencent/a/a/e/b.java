// Stand-in for the obfuscated WeChat open SDK PayReq (a billing stand-in: it is never sent anywhere).
package com.tencent.a.a.e;

public class b {

    /** appId */
    public String c_3;
    /** partnerId */
    public String d;
    /** prepayId */
    public String e;
    /** nonceStr */
    public String f;
    /** timeStamp */
    public String g;
    /** packageValue */
    public String h;
    /** sign */
    public String i;
    /** extData */
    public String j;
}
