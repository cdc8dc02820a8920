/*
 * Keeps one horizontal ProgressDialog and the Activity it belongs to as shared state. show builds
 * the dialog on first use or after a dismiss. Called with another Activity, it closes the dialog
 * and rebuilds it; otherwise it only updates the message and progress. Calls with a null or
 * finishing Activity do nothing.
 */
package net.pellato.android.duxue.common.widget;

import android.app.Activity;

/**
 * The one horizontal progress dialog for file downloads: show() opens it over the given
 * Activity, show()/updateProgress() with a percentage move the bar, dismiss() closes it.
 */
public class ProgressHorizontalDialog {

    private static ProgressHorizontalDialog instance;

    private android.app.ProgressDialog dialog;
    private Activity owner;

    public static synchronized ProgressHorizontalDialog getInstance() {
        if (instance == null) {
            instance = new ProgressHorizontalDialog();
        }
        return instance;
    }

    public void show(Activity activity, int messageId) {
        show(activity, activity.getString(messageId), 0);
    }

    /**
     * progress is measured against a max of 100, so it is a percentage; 37 fills 37% of the bar.
     */
    public void show(Activity activity, String message, int progress) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && owner != activity) {
            dismiss();
        }
        if (dialog == null) {
            dialog = new android.app.ProgressDialog(activity);
            dialog.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            // The dialog cannot be cancelled, so the back key does not hide it mid-download; only
            // dismiss closes it.
            dialog.setCancelable(false);
            owner = activity;
        }
        dialog.setMessage(message);
        dialog.setProgress(progress);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void updateProgress(Activity activity, String message, int progress) {
        show(activity, message, progress);
    }

    public void dismiss() {
        // Uses ProgressDialog's close, which skips a dialog whose Activity is destroyed. The
        // fields are cleared either way, so the next show builds a fresh dialog.
        ProgressDialog.close(dialog, owner);
        dialog = null;
        owner = null;
    }
}
