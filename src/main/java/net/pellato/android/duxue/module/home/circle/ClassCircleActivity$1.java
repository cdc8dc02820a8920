/*
 * Swipe-to-refresh listener that restarts paging: it resets the activity's current page to 1 and
 * asks the activity to load footprints for that page.
 */
package net.pellato.android.duxue.module.home.circle;

import android.support.v4.widget.SwipeRefreshLayout;

class ClassCircleActivity$1 implements SwipeRefreshLayout.OnRefreshListener {
    final ClassCircleActivity activity;

    ClassCircleActivity$1(ClassCircleActivity activity) {
        this.activity = activity;
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        this.activity.currentPage = 1;
        activity.requestFootprints(this.activity.currentPage);
    }
}
