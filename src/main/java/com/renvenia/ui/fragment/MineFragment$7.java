/*
 * Click handler for the mine fragment that opens the health record screen, passing the current
 * user's id from the shared Common instance under the user_id key.
 */
package com.renvenia.ui.fragment;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

class MineFragment$7 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$7(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(this.fragment.getActivity(), HealthRecordActivity.class);
      intent.putExtra("user_id", Common.getInstance().getCurrentUserId());
      this.fragment.startActivity(intent);
   }
}
