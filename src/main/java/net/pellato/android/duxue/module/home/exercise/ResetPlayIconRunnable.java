/*
 * Restores the play icon on the activity's play button; it is posted to the UI thread when a
 * replay stops or is rewound.
 */
package net.pellato.android.duxue.module.home.exercise;

import com.renvenia.russula.R;

class ResetPlayIconRunnable implements Runnable {
    final IntelligenceShoesActivity activity;

    ResetPlayIconRunnable(IntelligenceShoesActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.playButton.setImageResource(R.drawable.icon_play_locushome);
    }
}
