package net.pellato.android.duxue.common.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * Sharing. The text goes out through the system share sheet; socialService is the social SDK's
 * controller, whose SSO handlers the screens hand their activity results to.
 */
public class ShareUtil {

    public static UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");

    /**
     * Shares the title (as subject) and a text of the content, the target link and the extra link
     * (a video, for example) where present. The image URL is not part of a text share.
     */
    public static void share(Activity activity, String title, String content, String imageUrl, String targetUrl, String extra) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{content, targetUrl, extra}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
