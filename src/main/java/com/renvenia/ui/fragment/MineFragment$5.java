/*
 * Click handler for the mine fragment that opens class management, passing along whether the
 * host's guide is showing, and then closes that guide through the host's listener if one is
 * registered.
 */
package com.renvenia.ui.fragment;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;

class MineFragment$5 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$5(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(this.fragment.getActivity(), ClassManagementActivity.class);
      // The host activity is cast to MainActivity, so this handler only works while the fragment
      // sits in that activity.
      intent.putExtra("guide", ((MainActivity)this.fragment.getActivity()).isGuideShown());
      this.fragment.startActivity(intent);
      // close the guide once class management has been opened
      if(((MainActivity)this.fragment.getActivity()).getGuideCloseListener()!=null)
      	((MainActivity)this.fragment.getActivity()).getGuideCloseListener().onClose();
   }
}
