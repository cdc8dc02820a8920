/*
 * Click handler for the mine fragment that opens the album list screen, using the fragment's host
 * activity as the launch context.
 */
package com.renvenia.ui.fragment;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

class MineFragment$2 implements View.OnClickListener {
   final MineFragment fragment;

   MineFragment$2(MineFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v) {
      Intent intent = new Intent(this.fragment.getActivity(), AlbumListActivity.class);
      this.fragment.startActivity(intent);
   }
}
