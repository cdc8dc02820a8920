/*
 * Resets each pager page to neutral rotation, scale, pivot and translation, then runs the subclass
 * effect and an optional extra hook, in that order for every position update, so subclasses always
 * start from the same values.
 */
package com.renvenia.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        applyBaseTransform(page,position);
        applyTransform(page, position);
        applyExtraTransform(page, position);
    }

    protected abstract void applyTransform(View page, float position);

    protected boolean isHorizontalFixed() {
        return false;
    }

    protected void applyExtraTransform(View page, float position) {

    }

    protected boolean isAlphaEnabled() {
        return true;
    }

    protected void applyBaseTransform(View page, float position) {
        int width = page.getWidth();
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);

        // Unless fixed, -width*position cancels the pager's own offset so the page stays put; e.g.
        // width 1080 at position 0.5 gives -540.
        page.setTranslationX(isHorizontalFixed() ? 0f : -width * position);

        if (isAlphaEnabled()) {
            page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        }else{
            page.setAlpha(1);
        }
    }

}
