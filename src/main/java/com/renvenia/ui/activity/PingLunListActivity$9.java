/*
 * Receiver passed to showSoftInput when a reply starts. It is built with a null handler, and its
 * empty onReceiveResult ignores the keyboard's result code.
 */
package com.renvenia.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class PingLunListActivity$9 extends ResultReceiver {

    final PingLunListActivity activity;

    PingLunListActivity$9(PingLunListActivity pingluncontainer, Handler handler) {
        super(handler);
        this.activity = pingluncontainer;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }
}
