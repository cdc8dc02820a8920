package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import net.pellato.android.duxue.module.common.BrowserActivity;

/**
 * Link in chat and class-circle text: a web address opens in the app's BrowserActivity, any
 * other link (a phone number from Linkify) goes to the system. Drawn in the given colour.
 */
public class OpenBrowserSpan extends ClickableSpan {

    private Context context;
    private String url;
    private int color;
    private boolean underline;

    public OpenBrowserSpan(Context context, String url, int color, boolean underline) {
        this.context = context;
        this.url = url;
        this.color = color;
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        Intent intent;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
