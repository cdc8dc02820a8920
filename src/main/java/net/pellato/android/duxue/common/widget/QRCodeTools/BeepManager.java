/*
 * Plays a short tone and vibrates after a successful scan. updatePrefs() sets both flags from the
 * current ringer mode and the VIBRATE permission, creating the tone generator the first time a
 * beep is allowed; the constructor calls it once. playBeepSoundAndVibrate() acts on those flags,
 * and close() releases the generator. All three public methods are synchronized on the instance,
 * so the flags and generator are never swapped mid-call.
 */
package net.pellato.android.duxue.common.widget.QRCodeTools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps (unless the phone is silenced) and vibrates (when allowed) after a successful scan.
 */
public final class BeepManager {

    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean playBeep;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
        updatePrefs();
    }

    public synchronized void updatePrefs() {
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A null audio service counts as normal mode, so the beep stays on; silent and vibrate
        // ringer modes turn it off.
        playBeep = audioService == null || audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        vibrate = activity.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
        // Once created, the generator is kept even if a later call turns playBeep off; only
        // close() releases it.
        if (playBeep && toneGenerator == null) {
            // Points the hardware volume keys at the music stream, the same stream the tone plays
            // on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            try {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            } catch (RuntimeException e) {
                // no audio output: stay silent
                toneGenerator = null;
            }
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        if (playBeep && toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
