/*
 * Item-click listener set on the content list. Its callback ignores the click, so tapping a row
 * does nothing here.
 */
package com.renvenia.ui.activity;

import android.view.View;
import android.widget.AdapterView;

class PingLunListActivity$4 implements AdapterView.OnItemClickListener {

    final PingLunListActivity activity;

    PingLunListActivity$4(PingLunListActivity pingluncontainer) {
        this.activity = pingluncontainer;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
    }
}
