/*
 * Shows a short toast saying the chosen day has no track; the activity posts it when a replay
 * starts with no points.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.widget.Toast;

import com.renvenia.russula.R;

class NoPathRunnable implements Runnable {
    final IntelligenceShoesActivity activity;

    NoPathRunnable(IntelligenceShoesActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        Toast.makeText(activity, R.string.this_day_no_path, Toast.LENGTH_SHORT).show();
    }
}
