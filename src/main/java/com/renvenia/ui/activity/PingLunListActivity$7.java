/*
 * Delete action in the own-comment dialog. It asks the activity to send the delete request for the
 * captured comment and then closes the dialog straight away. It does not wait for the reply, which
 * PingLunListActivity$11 handles.
 */
package com.renvenia.ui.activity;

import android.app.Dialog;
import android.view.View;

import net.pellato.android.duxue.entity.bean.Footprint;

class PingLunListActivity$7
        implements android.view.View.OnClickListener {

    final PingLunListActivity activity;
    final Footprint.Comment comment;
    final Dialog dialog;

    PingLunListActivity$7(PingLunListActivity pingluncontainer,
                       Footprint.Comment comment1, Dialog dialog1) {
        activity = pingluncontainer;
        comment = comment1;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        activity.deleteComment(comment);
        dialog.cancel();
    }
}
