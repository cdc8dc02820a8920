/*
 * Click listener for a dialog button that only cancels the dialog; the activity reference is
 * stored but the click handler never uses it.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.Dialog;
import android.view.View;

class ClassCircleActivity$10 implements View.OnClickListener {
    final ClassCircleActivity activity;
    final Dialog dialog;

    ClassCircleActivity$10(ClassCircleActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.cancel();
    }
}
