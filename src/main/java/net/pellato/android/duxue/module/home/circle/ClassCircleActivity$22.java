/*
 * Toggles comment input between the face panel and the keyboard, and sets the button icon to the
 * keyboard icon while the panel is open and to the face icon otherwise.
 */
package net.pellato.android.duxue.module.home.circle;

import android.view.View;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ViewUtils;

/**
 * 表情
 */
class ClassCircleActivity$22 implements View.OnClickListener {
    final ClassCircleActivity activity;

    ClassCircleActivity$22(ClassCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (this.activity.faceInputLayout.getVisibility() == View.GONE) {
            ViewUtils.hideKeyboard(this.activity.commentEditText);
            // The panel is shown 100 ms after the keyboard hide request rather than at once,
            // through the posted ClassCircleActivity$22$1 runnable.
            this.activity.commentEditText.postDelayed(new ClassCircleActivity$22$1(this), 100);
            this.activity.commentFaceButton.setImageResource(ThemeUtils.resolveThemeAttr(this.activity, R.attr.chatKeyboardIcon).resourceId);
            return;
        }
        // Panel already visible: hide it and the keyboard and restore the face icon.
        this.activity.faceInputLayout.setVisibility(View.GONE);
        ViewUtils.hideKeyboard(this.activity.commentEditText);
        this.activity.commentFaceButton.setImageResource(ThemeUtils.resolveThemeAttr(this.activity, R.attr.chatFaceIcon).resourceId);
    }
}
