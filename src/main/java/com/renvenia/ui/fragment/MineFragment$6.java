/*
 * Click handler for the mine fragment that opens the growth file screen for the signed-in user,
 * sending that user's id and screen name as extras.
 */
package com.renvenia.ui.fragment;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;

class MineFragment$6 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$6(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(this.fragment.getActivity(), GrowthFileActivity.class);
      intent.putExtra("student_id", Common.getInstance().getCurrentUserId());
      // getScreenName is called straight on the shared Common instance's current user, so a user
      // must be set before this click.
      intent.putExtra("student_name", Common.getInstance().getCurrentUser().getScreenName());
      this.fragment.startActivity(intent);
   }
}
