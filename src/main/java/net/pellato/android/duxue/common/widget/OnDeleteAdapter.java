package net.pellato.android.duxue.common.widget;

/**
 * OnDeleteListener that ignores every event; screens override only the ones they handle.
 */
public class OnDeleteAdapter implements MyBaseSwipeAdapter.OnDeleteListener {

    @Override
    public void onDelete(int position) {
    }

    @Override
    public void onEdit(int position) {
    }

    @Override
    public void onOpen(int position) {
    }
}
