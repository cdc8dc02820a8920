/*
 * The only state is the static noticeWindow, which is set after the view is added and cleared when
 * it is removed, so at most one notice shows at a time. showWindow builds the whole layout in
 * code, then adds it with overlay parameters. The OK listener removes the view and then writes the
 * preference.
 */
package com.renvenia.floatwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;

/**
 * Floating notice window (an overlay above the app's screens, so it needs only the application
 * Context) telling the user that the account was signed in elsewhere and this device was signed
 * out. OK closes it and clears the "isWindowShouldBeVisable" flag that Common sets.
 */
public class MyWindowManager {

    private static View noticeWindow;

    public static void showWindow(Context context) {
        // A second call while a notice is showing does nothing, so repeated sign-out events do not
        // stack windows.
        if (noticeWindow != null) {
            return;
        }
        // Falls back to the given context when getApplicationContext returns null.
        final Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        float density = appContext.getResources().getDisplayMetrics().density;
        // 16 dp in pixels, e.g. density 2.0 gives 32 px of padding on each side.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(appContext);
        titleView.setText(R.string.hint);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        layout.addView(titleView);
        TextView messageView = new TextView(appContext);
        messageView.setText(R.string.login_at_other_platform);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, padding, 0, padding);
        layout.addView(messageView);
        Button okButton = new Button(appContext);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeWindow(windowManager);
                // commit writes the preference synchronously, after the window is already gone.
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                        .putBoolean("isWindowShouldBeVisable", false).commit();
            }
        });
        layout.addView(okButton);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY, while older releases use
        // TYPE_PHONE; both kinds need the overlay permission for addView to succeed.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Without FLAG_NOT_FOCUSABLE the window takes focus, and whatever lies behind it is dimmed
        // by dimAmount.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        // 80% of the screen width, e.g. 1080 px gives 864 px.
        params.width = (int) (appContext.getResources().getDisplayMetrics().widthPixels * 0.8f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(layout, params);
        // Set only after addView returns, so if addView throws the field stays null and a later
        // call can try again.
        noticeWindow = layout;
    }

    private static void removeWindow(WindowManager windowManager) {
        if (noticeWindow != null) {
            windowManager.removeView(noticeWindow);
            // Clearing the field lets the next showWindow build a new window.
            noticeWindow = null;
        }
    }
}
