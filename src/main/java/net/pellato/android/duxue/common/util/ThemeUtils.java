package net.pellato.android.duxue.common.util;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;

import com.renvenia.russula.R;

/**
 * Applies the app theme, which defines the custom attributes, and resolves those attributes.
 */
public class ThemeUtils {

    /** Called first in onCreate, before the content view is set. */
    public static void applyTheme(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }

    public static TypedValue resolveThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    public static TypedValue resolveAttribute(Context context, int attr) {
        return resolveThemeAttr(context, attr);
    }
}
