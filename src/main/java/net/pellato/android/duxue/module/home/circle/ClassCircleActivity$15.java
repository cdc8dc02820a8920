/*
 * Popup menu action that dismisses the popup window and then asks the activity to cancel the
 * current user's praise on the footprint. The position and footprint are captured when the
 * listener is built and are passed on unchanged.
 */
package net.pellato.android.duxue.module.home.circle;

import android.view.View;
import android.widget.PopupWindow;

import net.pellato.android.duxue.entity.bean.Footprint;

class ClassCircleActivity$15 implements View.OnClickListener {
    final ClassCircleActivity activity;
    final Footprint footprint;
    final int position;
    final PopupWindow window;

    ClassCircleActivity$15(ClassCircleActivity activity, PopupWindow popupWindow, int position, Footprint footprint) {
        this.activity = activity;
        this.window = popupWindow;
        this.position = position;
        this.footprint = footprint;
    }

    @Override
    public void onClick(View v) {
        this.window.dismiss();
        this.activity.cancelPraise(this.position, this.footprint);
    }
}
