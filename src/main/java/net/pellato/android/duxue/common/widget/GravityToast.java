/*
 * Shows a Toast placed by the given gravity with no x or y offset. The resource-id overload
 * resolves the string and delegates to the String form.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast placed at the given gravity (Gravity.CENTER, Gravity.BOTTOM ...).
 */
public class GravityToast {

    public static void show(Context context, int messageId, int duration, int gravity) {
        show(context, context.getString(messageId), duration, gravity);
    }

    public static void show(Context context, String message, int duration, int gravity) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
