/*
 * Switches the comment box between the emoji panel and the soft keyboard when the face button is
 * tapped.
 */
package com.renvenia.ui.activity;

import android.view.View;

import com.renvenia.russula.R;
import com.renvenia.util.SoftKeyboard;

class PingLunListActivity$5 implements android.view.View.OnClickListener {

    final PingLunListActivity activity;

    PingLunListActivity$5(PingLunListActivity pingluncontainer) {
        this.activity = pingluncontainer;
    }

    @Override
    public void onClick(View v) {
        // A GONE panel means typing is the current mode. That branch hides the keyboard, shows the
        // panel and swaps the button icon, so the next tap runs the reverse branch and brings the
        // keyboard back.
        if (activity.faceInputLayout.getVisibility() == View.GONE)
        {
            SoftKeyboard.hideKeyboard(activity.commentInput);
            activity.faceInputLayout.setVisibility(View.VISIBLE);
            activity.faceButton.setBackgroundResource(R.drawable.jianpan);
        } else
        {
            SoftKeyboard.showKeyboard(activity.commentInput);
            activity.faceInputLayout.setVisibility(View.GONE);
            activity.faceButton.setBackgroundResource(R.drawable.biaoqing);
        }
    }
}
