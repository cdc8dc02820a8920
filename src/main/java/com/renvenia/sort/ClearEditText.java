/*
 * Adds a tap-to-clear icon on the right of an EditText. The view registers itself as its own focus
 * and text listener: gaining focus shows the icon when there is text, losing focus hides it, and
 * each text change toggles it by length. A touch released over the icon empties the field, and
 * shake plays a short horizontal wobble.
 */
package com.renvenia.sort;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.renvenia.russula.R;

/**
 * 自定义布局,获取焦点时一个"X"响应
 *
 */
public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * 删除按钮的引用
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //删除图标
        clearDrawable =getCompoundDrawables()[2];

        // Index 2 of getCompoundDrawables is the right drawable; one set in the layout is kept,
        // otherwise a built-in resource is used.
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
        // the icon would have zero size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        //默认隐藏删除图标
        setClearIconVisible(false);
        //焦点变化监听
        setOnFocusChangeListener(this);
        //文本变化监听
        addTextChangedListener(this);
    }

    /**
     *点击右侧删除图标时清空输入框内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable is non-null only while the icon is visible, so taps are ignored when
        // it is hidden.
        if (getCompoundDrawables()[2] != null) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit band spans the icon's width just left of the right padding, e.g. width
                // 400, padding 20 and a 48 px icon clear on x between 332 and 380.
                boolean isInnerWidth = (event.getX() > (getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));

                if (isInnerWidth) {
                    setText("");
                }
            }
        }

        // The event still goes to EditText so focus and cursor handling keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
        	//显示删除图标
            setClearIconVisible(getText().length() > 0);
        } else {
        	//不显示
            setClearIconVisible(false);
        }
    }

    /**
     * 设置删除图标是否显示
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
    	
        Drawable right = visible ? clearDrawable : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearIconVisible(s.length() >0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * 设置晃动动画
     */
    public void shake() {
        this.setAnimation(createShakeAnimation(5));
    }

    /**
     * 晃动动画
     * @param counts 1秒钟晃动多少
     */
    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimationX = new TranslateAnimation(0, 10, 0, 0);
        translateAnimationX.setInterpolator(new CycleInterpolator(counts));
        translateAnimationX.setDuration(1000);
        return translateAnimationX;
    }

}
