/*
 * Touch listener that hides the face panel and the soft keyboard and switches the face button back
 * to the theme's face icon. It returns false, so the touch is not consumed and the touched view
 * still handles it as usual.
 */
package net.pellato.android.duxue.module.home.circle;

import android.view.MotionEvent;
import android.view.View;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ViewUtils;

class ClassCircleActivity$20 implements View.OnTouchListener {
    final ClassCircleActivity activity;

    ClassCircleActivity$20(ClassCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.activity.faceInputLayout.setVisibility(View.GONE);
        ViewUtils.hideKeyboard(this.activity.commentEditText);
        this.activity.commentFaceButton.setImageResource(ThemeUtils.resolveThemeAttr(this.activity, R.attr.chatFaceIcon).resourceId);
        return false;
    }
}
