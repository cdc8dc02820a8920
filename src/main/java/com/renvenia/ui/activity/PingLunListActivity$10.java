/*
 * Touch listener attached to the comment input when a reply starts. It returns false, so the input
 * still handles every touch normally.
 */
package com.renvenia.ui.activity;

import android.view.MotionEvent;
import android.view.View;

class PingLunListActivity$10 implements android.view.View.OnTouchListener {

    final PingLunListActivity activity;

    PingLunListActivity$10(PingLunListActivity pingluncontainer) {
        this.activity = pingluncontainer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
