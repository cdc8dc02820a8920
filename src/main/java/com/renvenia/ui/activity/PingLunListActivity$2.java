/*
 * Pull-to-refresh handler. When the adapter exists, it resets the adapter to page 1 and reloads
 * the comments for footprints.get(0), using the view, layout and holder the adapter last stored.
 */
package com.renvenia.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;

class PingLunListActivity$2 implements SwipeRefreshLayout.OnRefreshListener {

    final PingLunListActivity activity;

    PingLunListActivity$2(PingLunListActivity pingluncontainer) {
        this.activity = pingluncontainer;
    }

    @Override
    public void onRefresh() {
        if (activity.adapter != null)
        {
            activity.adapter.page = 1;
            activity.adapter.loadComments(activity.adapter.currentView, activity.footprints.get(0), activity.adapter.currentLayout, activity.adapter.currentHolder);
        }
    }
}
