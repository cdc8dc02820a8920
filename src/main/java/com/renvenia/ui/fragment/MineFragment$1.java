/*
 * Click handler for the mine fragment that opens the personal info screen, using the fragment's
 * host activity as the launch context.
 */
package com.renvenia.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.renvenia.ui.activity.PersonInfoActivity;

class MineFragment$1 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$1(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent minePersonIntent = new Intent(this.fragment.getActivity(), PersonInfoActivity.class);
      this.fragment.startActivity(minePersonIntent);
   }
}
