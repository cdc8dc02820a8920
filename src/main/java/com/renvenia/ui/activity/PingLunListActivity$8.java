/*
 * Cancel action for the own-comment dialog. It only cancels the dialog it was built with.
 */
package com.renvenia.ui.activity;

import android.app.Dialog;
import android.view.View;

class PingLunListActivity$8
        implements android.view.View.OnClickListener {

    final PingLunListActivity activity;
    final Dialog dialog;

    PingLunListActivity$8(PingLunListActivity pingluncontainer, Dialog dialog1) {
        activity = pingluncontainer;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
