/*
 * Click handler for the leave statistics dialog's cancel item that dismisses the dialog without
 * calling its period listener.
 */
package com.renvenia.ui.view;

import android.view.View;

class LeaveStatisticsDialog$1 implements View.OnClickListener {
   final LeaveStatisticsDialog dialog;

   LeaveStatisticsDialog$1(LeaveStatisticsDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      this.dialog.dismiss();
   }
}
