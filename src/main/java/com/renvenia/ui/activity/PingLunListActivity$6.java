/*
 * Copy action in the dialog shown for the user's own comment. It copies the comment text through
 * TextUtil, using the activity as context, shows a confirmation toast and cancels the dialog.
 */
package com.renvenia.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.TextUtil;

import net.pellato.android.duxue.entity.bean.Footprint;

class PingLunListActivity$6
        implements android.view.View.OnClickListener {

    final PingLunListActivity activity;
    /**
     * The comment and the dialog are captured when the dialog is built, so each button acts on the
     * comment that opened it.
     */
    final Footprint.Comment comment;
    final Dialog dialog;

    PingLunListActivity$6(PingLunListActivity pingluncontainer,
                       Footprint.Comment comment1, Dialog dialog1) {
        activity = pingluncontainer;
        comment = comment1;
        dialog = dialog1;
    }

    @Override
    public void onClick(View v) {
        TextUtil.copy(comment.getDetail(), activity);
        Toast.makeText(MyApplication.getInstance(), R.string.copy_done, Toast.LENGTH_SHORT).show();
        dialog.cancel();
    }
}
