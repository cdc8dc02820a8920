/*
 * Send button for a comment: it trims the edit text and, only when something is left, passes the
 * trimmed text with the captured position, footprint and comment to the activity's postComment.
 */
package net.pellato.android.duxue.module.home.circle;

import android.view.View;

import net.pellato.android.duxue.entity.bean.Footprint;

/**
 * 发表评论——发送监听
 */
class ClassCircleActivity$21 implements View.OnClickListener {
    final ClassCircleActivity activity;
    final Footprint.Comment comment;
    final Footprint footprint;
    final int position;

    ClassCircleActivity$21(ClassCircleActivity activity, int position, Footprint footprint, Footprint.Comment comment) {
        this.activity = activity;
        this.position = position;
        this.footprint = footprint;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        // Whitespace-only input is dropped silently, with no message to the user.
        if (this.activity.commentEditText.getText().toString().trim().length() > 0) {
            this.activity.postComment(this.activity.commentEditText.getText().toString().trim(), this.position, this.footprint, this.comment);
        }
    }
}
