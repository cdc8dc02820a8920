/*
 * Listener set on the content list for when its last item comes into view. Its callback is empty,
 * so reaching the end loads nothing.
 */
package com.renvenia.ui.activity;

import net.pellato.android.duxue.common.widget.LoadMoreListView;

class PingLunListActivity$3 implements LoadMoreListView.OnLastItemVisibleListener {

    final PingLunListActivity activity;

    PingLunListActivity$3(PingLunListActivity pingluncontainer) {
        this.activity = pingluncontainer;
    }

    @Override
    public void onLastItemVisible() {
    }
}
