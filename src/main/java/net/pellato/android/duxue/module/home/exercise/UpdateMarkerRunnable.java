/*
 * Refreshes the replay UI on the UI thread once per segment: it collapses and reopens playMarker's
 * info window and moves the seek bar to currentIndex.
 */
package net.pellato.android.duxue.module.home.exercise;

class UpdateMarkerRunnable implements Runnable {
    final IntelligenceShoesActivity activity;

    UpdateMarkerRunnable(IntelligenceShoesActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        if (activity.playMarker != null) {
            activity.infoWindowExpanded = false;
            activity.playMarker.showInfoWindow();
            activity.timeSeekBar.setPosition(activity.currentIndex);
        }
    }
}
