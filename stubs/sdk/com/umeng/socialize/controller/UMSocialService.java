// Stand-in for the Umeng social SDK's UMSocialService (not served by any registry; sharing and sign-in are not rebuilt).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

public interface UMSocialService {

    SocializeConfig getConfig();
}
