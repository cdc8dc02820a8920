/*
 * Accumulates styled text in one SpannableStringBuilder. Each append notes the builder length
 * first, so the new piece runs from that offset to the new end, and only that range gets the size
 * and colour spans. Clickable pieces also get a ClickableSpan that forwards taps to the given
 * listener. applyTo hands the builder to a TextView and installs the movement method that makes
 * those spans respond.
 */
package net.pellato.android.duxue.common.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Builds a text piece by piece, each with its size in pixels and its colour; clickable pieces
 * call their listener. applyTo shows it in a TextView.
 */
public class TextViewParser {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    public void appendText(String text, int sizePx, int color) {
        // Offset where the new piece begins; after "ab" has been appended, the next piece starts
        // at 2.
        int start = builder.length();
        builder.append(text);
        style(start, sizePx, color);
    }

    public void appendClickableText(String text, int sizePx, final int color, final View.OnClickListener listener) {
        int start = builder.length();
        builder.append(text);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from being pulled into this span.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Replaces the link colour and underline that ClickableSpan would otherwise draw.
                paint.setColor(color);
                paint.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style(start, sizePx, color);
    }

    public void applyTo(TextView textView) {
        textView.setText(builder);
        // Without a LinkMovementMethod the TextView does not pass taps to ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void style(int start, int sizePx, int color) {
        builder.setSpan(new AbsoluteSizeSpan(sizePx), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
