/*
 * Click handler for the mine fragment that opens the teacher flips screen with a plain intent and
 * no extras, started through the fragment.
 */
package com.renvenia.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.renvenia.ui.activity.TeachersShowTeacherFlipsActivity;

class MineFragment$4 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$4(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(this.fragment.getActivity(), TeachersShowTeacherFlipsActivity.class);
      this.fragment.startActivity(intent);
   }
}
