/*
 * Confirm button of the delete dialog: it closes the dialog first, then passes the list position
 * and footprint captured at construction to the activity's deleteFootprint, unchanged.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.Dialog;
import android.view.View;

import net.pellato.android.duxue.entity.bean.Footprint;

/**
 * 对话框——删除
 */
class ClassCircleActivity$13 implements View.OnClickListener {
    final ClassCircleActivity activity;
    final Dialog dialog;
    final Footprint footprint;
    final int position;

    ClassCircleActivity$13(ClassCircleActivity activity, Dialog dialog, int position, Footprint footprint) {
        this.activity = activity;
        this.dialog = dialog;
        this.position = position;
        this.footprint = footprint;
    }

    @Override
    public void onClick(View v) {
        this.dialog.cancel();
        this.activity.deleteFootprint(this.position, this.footprint);
    }
}
