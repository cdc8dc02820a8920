// Stand-in for the old WeChat SDK's IWXAPI (not served by any registry; sharing to WeChat is not rebuilt).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    boolean isWXAppInstalled();
}
