package net.pellato.android.duxue.common.widget;

import android.app.Activity;

/**
 * The one modal "please wait" dialog of the app. show() opens it over the given Activity (or
 * changes its text), dismiss() closes it; both may be called in any order and after the
 * Activity has gone.
 */
public class ProgressDialog {

    private static ProgressDialog instance;

    private android.app.ProgressDialog dialog;
    private Activity owner;

    public static synchronized ProgressDialog getInstance() {
        if (instance == null) {
            instance = new ProgressDialog();
        }
        return instance;
    }

    public void show(Activity activity, int messageId) {
        show(activity, activity.getString(messageId), true);
    }

    public void show(Activity activity, int messageId, boolean cancelable) {
        show(activity, activity.getString(messageId), cancelable);
    }

    public void show(Activity activity, String message) {
        show(activity, message, true);
    }

    public void show(Activity activity, String message, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (dialog != null && owner != activity) {
            dismiss();
        }
        if (dialog == null) {
            dialog = new android.app.ProgressDialog(activity);
            dialog.setCanceledOnTouchOutside(false);
            owner = activity;
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showProgress(Activity activity, int messageId) {
        show(activity, messageId);
    }

    public void showDialog(Activity activity, int messageId) {
        show(activity, messageId);
    }

    public void dismiss() {
        close(dialog, owner);
        dialog = null;
        owner = null;
    }

    /** Closes the dialog if it still shows over its Activity (also the download dialog's). */
    static void close(android.app.ProgressDialog dialog, Activity owner) {
        if (dialog != null) {
            try {
                if (dialog.isShowing() && owner != null && !owner.isDestroyed()) {
                    dialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // the window went with its Activity
            }
        }
    }

    public void dismissProgress() {
        dismiss();
    }

    public void dismissDialog() {
        dismiss();
    }

    public void hideProgress() {
        dismiss();
    }
}
