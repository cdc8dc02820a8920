// Device stand-in: Robolectric has no camera or microphone, so a take (started and stopped on the screen) stores a copy
// of the video file that the system property "recorder.video" names.
package net.pellato.android.duxue.module.mine.upgrabclass;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.RecordData;
import net.pellato.android.duxue.module.mine.upgrabclass.videorecorder.RecorderParameters;
import net.pellato.android.duxue.module.mine.upgrabclass.videorecorder.SavedFrames;
import net.pellato.android.duxue.module.mine.upgrabclass.videorecorder.Util;

/**
 * Times a take between start and stop taps, stores it as a video file with a JPEG cover, and hands
 * both to PreviewActivity. A RecordData session, taken from the "data" extra or made new, collects
 * the takes. Its list holds durations, videoStrs holds video paths at the same indices, and
 * deletePaths holds the files to delete when the session is dropped. Only the current take, held
 * in videoPath and imagePath, can be retaken here; starting a new take discards it first.
 */
public class RecorderActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RecorderActivity.class.getSimpleName();
    private static final String SOURCE_PROPERTY = "recorder.video";
    /**
     * Takes shorter than 3000 ms are rejected, and takes stop on their own at 180000 ms (3
     * minutes). That is also the progress bar's maximum, so progress is counted in milliseconds.
     */
    private static final long MIN_RECORD_TIME = 3000;
    private static final long MAX_RECORD_TIME = 180000;

    /**
     * Supplies the file extension used for saved takes.
     */
    private final RecorderParameters parameters = new RecorderParameters();
    /**
     * Created with the activity, so ticker runs on the main thread and may touch views.
     */
    private final Handler handler = new Handler();

    private ProgressBar progressBar;
    private TextView timeText;
    private TextView recordButton;
    private View retakeButton;
    private View nextButton;

    private RecordData data;
    private boolean recording = false;
    /**
     * Length of the current take in ms, capped at MAX_RECORD_TIME; it is sent to the preview as
     * video_time.
     */
    private long takeTime = 0;
    /**
     * The current take's video and cover paths are set together in stopRecording and cleared
     * together in discardTake; null means there is no take.
     */
    private String videoPath;
    private String imagePath;

    /**
     * Polls every 100 ms while recording, measuring from the session's first time. For example, at
     * 61,250 ms it shows 01:01; at 180,000 ms or later it ends the take itself.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - data.getFirstTime();
            showTime(elapsed);
            if (elapsed >= MAX_RECORD_TIME) {
                stopRecording();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_recorder);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.pb_record);
        progressBar.setMax((int) MAX_RECORD_TIME);
        timeText = (TextView) findViewById(R.id.tv_record_time);
        recordButton = (TextView) findViewById(R.id.tv_record);
        recordButton.setOnClickListener(this);
        retakeButton = findViewById(R.id.tv_record_retake);
        retakeButton.setOnClickListener(this);
        nextButton = findViewById(R.id.tv_record_next);
        nextButton.setOnClickListener(this);

        // Back from the preview the earlier session comes along, so its files are deleted later.
        data = (RecordData) getIntent().getSerializableExtra("data");
        if (data == null) {
            data = new RecordData();
        }
        // Missing lists are replaced by empty ones, so later adds and lookups need no null checks.
        if (data.getDeletePaths() == null) {
            data.setDeletePaths(new LinkedList<String>());
        }
        if (data.getVideoStrs() == null) {
            data.setVideoStrs(new LinkedList<String>());
        }
        if (data.getList() == null) {
            data.setList(new LinkedList<Integer>());
        }
        // The label shows the source file's name, or the no-camera text when the property is unset
        // or names no existing file.
        File source = getSource();
        ((TextView) findViewById(R.id.tv_recorder_source)).setText(source != null ? source.getName() : getString(R.string.recorder_no_camera));
        showTime(0);
        updateButtons();
    }

    private File getSource() {
        String path = System.getProperty(SOURCE_PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return new File(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_record:
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.tv_record_retake:
                discardTake();
                break;
            case R.id.tv_record_next:
                openPreview();
                break;
        }
    }

    private void startRecording() {
        // The source is checked again at start, since getSource rereads the property and the file
        // each time.
        if (getSource() == null) {
            Toast.makeText(MyApplication.getInstance(), R.string.recorder_no_camera, Toast.LENGTH_SHORT).show();
            return;
        }
        // Starting over drops the current take and its files before the clock restarts.
        discardTake();
        recording = true;
        data.setFirstTime(SystemClock.elapsedRealtime());
        handler.post(ticker);
        updateButtons();
    }

    private void stopRecording() {
        handler.removeCallbacks(ticker);
        recording = false;
        // A stop before 3000 ms saves nothing; startRecording has already discarded the previous
        // take, so retake and next stay disabled.
        long elapsed = SystemClock.elapsedRealtime() - data.getFirstTime();
        if (elapsed < MIN_RECORD_TIME) {
            Toast.makeText(MyApplication.getInstance(), R.string.recorder_too_short, Toast.LENGTH_SHORT).show();
            showTime(0);
            updateButtons();
            return;
        }
        // One timestamp names both files, VID_<ms>.<ext> and IMG_<ms>.jpg, so a video and its
        // cover share a suffix.
        long now = System.currentTimeMillis();
        File video = FileUtils.getFile("video", "VID_" + now + "." + parameters.getFileExtension());
        try {
            copy(getSource(), video);
        } catch (IOException e) {
            LogUtil.error(TAG, "take not saved", e);
            Toast.makeText(MyApplication.getInstance(), R.string.recorder_save_failed, Toast.LENGTH_SHORT).show();
            updateButtons();
            return;
        }
        videoPath = video.getPath();
        // The ticker can fire a little past the limit, e.g. at 180,060 ms, so the stored time is
        // capped at 180,000.
        takeTime = Math.min(elapsed, MAX_RECORD_TIME);
        imagePath = saveCover(video, now);
        // The session total is set to this take alone. The duration and path are appended at the
        // same index of list and videoStrs, and the path is also queued in deletePaths.
        data.setTotalTime(takeTime);
        data.getList().add((int) takeTime);
        data.getVideoStrs().add(videoPath);
        data.getDeletePaths().add(videoPath);
        showTime(takeTime);
        updateButtons();
    }

    /**
     * The first frame of the take is its cover; without a decoder (no codec on the machine) the
     * cover is a plain dark square.
     */
    private String saveCover(File video, long timestamp) {
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video.getPath());
            frame = retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            LogUtil.debug(TAG, "no frame: " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.DKGRAY);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90; the bytes are wrapped in a SavedFrames with the take's timestamp and
        // written to IMG_<timestamp>.jpg.
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        SavedFrames cover = new SavedFrames(out.toByteArray(), timestamp);
        cover.setDataLength(cover.getFrameData().length);
        cover.setPath(FileUtils.getFile("video", "IMG_" + timestamp + ".jpg").getPath());
        // A failed write is only logged; the path is returned anyway.
        try {
            OutputStream os = new FileOutputStream(cover.getPath());
            os.write(cover.getFrameData());
            os.close();
        } catch (IOException e) {
            LogUtil.error(TAG, "cover not saved", e);
        }
        return cover.getPath();
    }

    private void discardTake() {
        if (recording) {
            handler.removeCallbacks(ticker);
            recording = false;
        }
        if (videoPath != null) {
            new File(videoPath).delete();
            // imagePath is non-null here because stopRecording sets it together with videoPath.
            new File(imagePath).delete();
            // The same index is removed from videoStrs and list to keep the two in step; earlier
            // session takes are left untouched.
            int index = data.getVideoStrs().indexOf(videoPath);
            if (index >= 0) {
                data.getVideoStrs().remove(index);
                data.getList().remove(index);
            }
            data.getDeletePaths().remove(videoPath);
            videoPath = null;
            imagePath = null;
        }
        showTime(0);
        updateButtons();
    }

    private void openPreview() {
        // Does nothing until a take has been saved.
        if (videoPath == null) {
            return;
        }
        Intent intent = new Intent(this, PreviewActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("image_path", imagePath);
        intent.putExtra("video_time", takeTime);
        // The kept video is the last of the delete paths; the preview deletes all the others.
        intent.putExtra("data", data);
        startActivity(intent);
        // finish() removes the recorder from the back stack once the preview starts.
        finish();
    }

    private void showTime(long millis) {
        progressBar.setProgress((int) millis);
        long seconds = millis / 1000;
        // For example, 75,400 ms gives 75 s and the text 01:15; fractions of a second are dropped.
        timeText.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
    }

    private void updateButtons() {
        recordButton.setText(recording ? R.string.recorder_stop : R.string.recorder_start);
        // Retake and next need a saved take and no recording in progress.
        retakeButton.setEnabled(!recording && videoPath != null);
        nextButton.setEnabled(!recording && videoPath != null);
    }

    /**
     * super.onBackPressed is not called; the activity leaves only through the finish() below,
     * after cleanup.
     */
    @Override
    public void onBackPressed() {
        handler.removeCallbacks(ticker);
        // Leaving the recorder drops the whole session, earlier takes included.
        Util.deleteFiles(this, new ArrayList<>(data.getDeletePaths()));
        // Covers are never queued in deletePaths, so the current take's cover is removed here.
        if (imagePath != null) {
            new File(imagePath).delete();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the ticker so it does not keep posting and updating views after the activity is
        // gone.
        handler.removeCallbacks(ticker);
        super.onDestroy();
    }

    /**
     * Copies in 8 KB chunks until read returns -1, closing the streams in the finally block.
     */
    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
