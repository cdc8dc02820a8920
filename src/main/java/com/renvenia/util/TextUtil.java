package com.renvenia.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import net.pellato.android.duxue.common.util.StringUtils;

public class TextUtil {

    /** Puts the text on the clipboard; the callers show their own toast. */
    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean isMobile(String text) {
        return StringUtils.isMobileNumber(text);
    }

    /** Plain text of an article body: tags removed, white space runs made one space. */
    public static String formatText(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
    }

    public static String formatContent(String text) {
        return formatText(text);
    }
}
