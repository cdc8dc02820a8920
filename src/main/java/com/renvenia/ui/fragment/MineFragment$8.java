/*
 * Click handler for the mine fragment that opens the park manager mail screen, passing the current
 * user's id from the shared Common instance under the user_id key.
 */
package com.renvenia.ui.fragment;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.mine.parkmanager.ParkManagerMailActivity;

class MineFragment$8 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$8(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(this.fragment.getActivity(), ParkManagerMailActivity.class);
      intent.putExtra("user_id", Common.getInstance().getCurrentUserId());
      this.fragment.startActivity(intent);
   }
}
