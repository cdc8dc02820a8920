package net.pellato.android.duxue.common.widget;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

/**
 * Base of the app's swipe-to-reveal lists. Rows are built by the swipe library's hooks
 * (getSwipeLayoutResourceId, generateView, fillValues); the buttons a row reveals report to the
 * one OnDeleteListener: onDelete (delete), onEdit (edit/update), onOpen (open the item).
 */
public abstract class MyBaseSwipeAdapter extends BaseSwipeAdapter {

    protected OnDeleteListener deleteListener;

    public void setOnDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    /**
     * Closes the row that is swiped open (at most one in the default single mode).
     */
    public void closeOpenItem() {
        closeAllItems();
    }

    public interface OnDeleteListener {
        void onDelete(int position);

        void onEdit(int position);

        void onOpen(int position);
    }
}
