/*
 * Click handler for the mine fragment that hands its host activity to the collections list
 * screen's own start helper, which does the launch.
 */
package com.renvenia.ui.fragment;

import android.view.View;

import com.renvenia.ui.activity.MyCollectionsListActivity;

class MineFragment$3 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$3(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      MyCollectionsListActivity.start(this.fragment.getActivity());
   }
}
