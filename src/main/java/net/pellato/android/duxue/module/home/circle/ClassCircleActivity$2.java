/*
 * Load-more listener fired when the last list item becomes visible; it logs the paging state and,
 * if allowed, requests the page after the last loaded one.
 */
package net.pellato.android.duxue.module.home.circle;

import com.orhanobut.logger.Logger;

import net.pellato.android.duxue.common.widget.LoadMoreListView;

/**
 * Called when ListView has been scrolled to last item.
 */
class ClassCircleActivity$2 implements LoadMoreListView.OnLastItemVisibleListener {
    final ClassCircleActivity activity;

    ClassCircleActivity$2(ClassCircleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        Logger.d("onLastItemVisible: mIsNoMoreResult: " + this.activity.noMoreData + ", mList.size(): " + this.activity.footprints.size() + ", mIsRequesting: " + this.activity.loading, new Object[0]);
        // Requires that more data exists, that the list is not empty and that no request is in
        // flight. Setting loading to true before requesting makes later calls skip until it is
        // cleared. For example, loadedPage 2 leads to a request for page 3.
        if (!this.activity.noMoreData && this.activity.footprints.size() > 0 && !this.activity.loading) {
            this.activity.loading = true;
            this.activity.currentPage = this.activity.loadedPage + 1;
            this.activity.requestFootprints(this.activity.currentPage);
        }
    }
}
