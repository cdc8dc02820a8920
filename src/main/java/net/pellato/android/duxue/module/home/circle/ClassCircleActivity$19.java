/*
 * ResultReceiver bound to the given Handler whose onReceiveResult is empty, so any result sent to
 * it is ignored; the activity reference is kept but not used here.
 */
package net.pellato.android.duxue.module.home.circle;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class ClassCircleActivity$19 extends ResultReceiver {
    final ClassCircleActivity activity;

    ClassCircleActivity$19(ClassCircleActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }
}
