// Stand-in for the Umeng social SDK's SocializeConfig (not served by any registry; sharing and sign-in are not rebuilt).
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /** No sign-in platform is set up, so no request code has a handler. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
