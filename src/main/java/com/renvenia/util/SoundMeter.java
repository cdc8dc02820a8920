/*
 * Records microphone audio to an AMR-NB file in the "chat" folder and reports the loudness of that
 * audio. startRecording creates the recorder only while none exists, and the recorder is kept even
 * when prepare or start throws. stopRecording must therefore run before any new recording can
 * start, including after a failed start.
 */
package com.renvenia.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.orhanobut.logger.Logger;

import java.io.IOException;

import net.pellato.android.duxue.common.util.FileUtils;

public class SoundMeter {

    private static final double SMOOTHING_FACTOR = 0.6;
    private static final String TAG = SoundMeter.class.getSimpleName();
    private MediaRecorder recorder = null;
    private double amplitude = 0;

    public void startRecording(String path) {
        // Without mounted external storage the call returns silently and nothing is recorded.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(FileUtils.getFile("chat",path).getPath());
            try {
                recorder.prepare();
                recorder.start();
                // Resetting here makes smoothing for a new recording start from 0.
                amplitude = 0;
            } catch (IllegalStateException e) {
                Toast.makeText(MyApplication.getInstance(), "录制声音失败", Toast.LENGTH_SHORT).show();
                Logger.e(e, "mRecorder.start();");
            } catch (IOException e) {
                Toast.makeText(MyApplication.getInstance(), "录制声音失败", Toast.LENGTH_SHORT).show();
                Logger.e(e, "mRecorder.start();");
            } catch (Exception e) {
                Toast.makeText(MyApplication.getInstance(), "录制声音失败", Toast.LENGTH_SHORT).show();
                Logger.e(e, "mRecorder.start();");
            }
        }
    }

    public void stopRecording() {
        if (recorder != null) {
            try {
                // Any exception from stop is caught, so release still runs and the field is
                // cleared.
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    public void pauseRecording() {
        if (recorder != null) {
            // MediaRecorder.pause and resume exist only from API level 24.
            recorder.pause();
        }
    }

    public void resumeRecording() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    public double getRawAmplitude() {
        // getMaxAmplitude returns the peak since its previous call, so each call resets the
        // reading; for example, 5400 gives 2.0.
        return recorder != null ? (recorder.getMaxAmplitude() / 2700.0) : 0;

    }

    // exponential smoothing of the raw amplitude
    public double getSmoothedAmplitude() {
        double rawAmplitude = getRawAmplitude();
        // With factor 0.6, a previous value of 1.0 and a raw reading of 2.0 give 0.6*2.0 + 0.4*1.0
        // = 1.6.
        amplitude = SMOOTHING_FACTOR * rawAmplitude + (1 - SMOOTHING_FACTOR) * amplitude;
        return amplitude;
    }

}
