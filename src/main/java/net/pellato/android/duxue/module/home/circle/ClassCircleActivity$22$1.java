/*
 * Runnable posted by the face button listener that makes the face panel visible once its delay has
 * passed.
 */
package net.pellato.android.duxue.module.home.circle;

import android.view.View;

class ClassCircleActivity$22$1 implements Runnable {
    final ClassCircleActivity$22 listener;

    ClassCircleActivity$22$1(ClassCircleActivity$22 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.activity.faceInputLayout.setVisibility(View.VISIBLE);
    }
}
