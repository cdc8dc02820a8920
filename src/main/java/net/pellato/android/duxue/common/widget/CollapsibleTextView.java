/*
 * Shows text that, when longer than two lines, can be switched between a two-line view and its
 * full length by tapping a second text view. setText and each tap clear laidOut and request a
 * layout. The next onLayout then hides the toggle for short text, or posts a runnable that applies
 * the look held in state and flips state for the next tap. The label and the line limit therefore
 * change just after the layout pass, from the view's message queue.
 */
package net.pellato.android.duxue.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenia.russula.R;

public class CollapsibleTextView extends LinearLayout implements
        View.OnClickListener {

    private static final int DEFAULT_MAX_LINES = 2;

    private static final int STATE_NO_TOGGLE = 0;
    private static final int STATE_EXPANDED = 1;
    private static final int STATE_COLLAPSED = 2;

    private TextView contentText;
    private TextView toggleView;
    private String collapseText;
    private String expandText;

    /**
     * Holds the look the next runnable applies: STATE_COLLAPSED shows two lines and STATE_EXPANDED
     * shows all of them. STATE_NO_TOGGLE matches neither branch, so the runnable does nothing.
     */
    private int state;
    /**
     * False means the next onLayout must recheck the text; onLayout sets it back to true so later
     * passes skip the work.
     */
    private boolean laidOut;


    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context paramContext,
            AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.collapseText = paramContext
                .getString(R.string.desc_shrinkup);
        this.expandText = paramContext
                .getString(R.string.desc_spread);

        View localView = inflate(paramContext,
                R.layout.collapsible_textview, this);
        localView.setPadding(0, -1, 0, 0);
        this.contentText = ((TextView) localView.findViewById(R.id.desc_tv));

        this.toggleView = ((TextView) localView.findViewById(R.id.desc_op_tv));
        this.toggleView.setOnClickListener(this);
    }

    public final void setText(CharSequence paramCharSequence,
            TextView.BufferType paramBufferType) {
        this.contentText.setText(paramCharSequence, paramBufferType);
        // 2 is STATE_COLLAPSED, so new long text starts at two lines with the expand label.
        this.state = 2;
        this.laidOut = false;

        requestLayout();
    }

    @Override
    public void onClick(View paramView) {
        // The click leaves state alone; it only makes the next layout post the runnable, which
        // flips state.
        this.laidOut = false;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
                            int paramInt3, int paramInt4) {
        super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
        if (this.laidOut)
            return;
        this.laidOut = true;
        if (this.contentText.getLineCount() <= DEFAULT_MAX_LINES) {
            this.state = STATE_NO_TOGGLE;
            // 8 is View.GONE, so the toggle takes no space when the text has two lines or fewer.
            this.toggleView.setVisibility(8);
            this.contentText.setMaxLines(DEFAULT_MAX_LINES + 1);
            return;
        }

        // Posted so the line limit and toggle change after this layout pass instead of inside it.
        post(new InnerRunnable());
    }

    class InnerRunnable implements Runnable {

        @Override
        public void run() {
            if (CollapsibleTextView.this.state == CollapsibleTextView.STATE_COLLAPSED) {
                CollapsibleTextView.this.contentText.setMaxLines(CollapsibleTextView.DEFAULT_MAX_LINES);
                CollapsibleTextView.this.toggleView.setVisibility(0);
                CollapsibleTextView.this.toggleView
                        .setText(CollapsibleTextView.this.expandText);
                CollapsibleTextView.this.state = CollapsibleTextView.STATE_EXPANDED;
            } else if (CollapsibleTextView.this.state == CollapsibleTextView.STATE_EXPANDED) {
                CollapsibleTextView.this.contentText.setMaxLines(Integer.MAX_VALUE);
                CollapsibleTextView.this.toggleView.setVisibility(0);
                CollapsibleTextView.this.toggleView
                        .setText(CollapsibleTextView.this.collapseText);
                CollapsibleTextView.this.state = CollapsibleTextView.STATE_COLLAPSED;
            }
        }
    }

}
