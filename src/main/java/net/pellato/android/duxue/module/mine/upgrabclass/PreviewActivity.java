/*
 * Previews a just-recorded video in a square TextureView and lets the user go back to
 * RecorderActivity, continue to PublishVideo, or save the clip as a draft. The MediaPlayer is
 * created in onCreate, prepared against a new Surface each time the texture becomes available,
 * paused in onStop and released in onDestroy. The prepared flag guards start and stop. Drafts are
 * kept per user as one JSON list in preferences under "video_draft_" plus the current user id, and
 * the intent's "data" extra is either passed on or used to delete recorded files.
 */
package net.pellato.android.duxue.module.mine.upgrabclass;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.TeachersShowMyDraftsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.RecordData;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;
import net.pellato.android.duxue.module.mine.upgrabclass.videorecorder.Util;

public class PreviewActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener, View.OnClickListener {

    /**
     * Set in onCreate to the most recently created instance; cleared in onDestroy if it still refers to that activity.
     */
    public static PreviewActivity instance = null;
    /**
     * Created once in onCreate, then reset and re-prepared in prepareSurface whenever a new
     * surface arrives. Released only in onDestroy, so no other method may use it after that.
     */
    private MediaPlayer mediaPlayer;
    private ImageButton cancelButton;
    private TextView useButton;
    private TextureView previewView;
    private ImageView playButton;
    private Surface surface;
    /**
     * True only after prepareSurface finishes without an exception. It gates start in the play
     * click and stop in returnToRecorder.
     */
    private boolean prepared;

    private String videoPath;
    private long videoTime;
    private String imagePath;
    /**
     * Null until loadDrafts runs; saveDraft calls it before adding.
     */
    private List<VideoDraft> drafts;

    JsonUtil<VideoDraft> draftJson = new JsonUtil<VideoDraft>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffmpeg_preview);
        instance = this;
        cancelButton = (ImageButton) findViewById(R.id.play_cancel);
        cancelButton.setOnClickListener(this);
        useButton = (TextView) findViewById(R.id.config_use);
        useButton.setOnClickListener(this);

        // Both width and height of the container are set to the screen width to make a square
        // area, so a 1080-pixel-wide screen gives a 1080 by 1080 preview.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        previewView = (TextureView) findViewById(R.id.preview_video);
        RelativeLayout videoPlayView = (RelativeLayout) findViewById(R.id.preview_video_parent);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) videoPlayView.getLayoutParams();
        linearParams.width = displayMetrics.widthPixels;
        linearParams.height = displayMetrics.widthPixels;
        videoPlayView.setLayoutParams(linearParams);
        previewView.setSurfaceTextureListener(this);
        previewView.setOnClickListener(this);
        videoPath = getIntent().getStringExtra("video_path");
        imagePath = getIntent().getStringExtra("image_path");
        videoTime = getIntent().getLongExtra("video_time", 0);
        playButton = (ImageView) findViewById(R.id.previre_play);
        playButton.setOnClickListener(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);

        findViewById(R.id.tv_save_draft).setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        // Pausing rather than stopping keeps the player prepared, and showing the play button lets
        // the user resume after returning.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void prepareSurface(Surface surface) {
        prepared = false;
        try {
            // Reset returns the player to idle so it can be set up again for a new surface.
            // Prepare is synchronous, and seekTo(0) puts it at the first frame. On any exception
            // the error is logged and prepared stays false, so the play button then does nothing.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(false);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            prepared = true;
        } catch (Exception e) {
            Log.e("PreviewActivity", "Cannot prepare video", e);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept in a field so onSurfaceTextureDestroyed can release it.
        surface = new Surface(surfaceTexture);
        prepareSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // Returning true tells TextureView to release the SurfaceTexture after this callback.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.play_cancel:
                returnToRecorder();
                break;
            case R.id.config_use:
                // The draft is marked as shared and the original "data" extra is forwarded. This
                // activity is not finished here, so it stays on the back stack.
                Intent intent = new Intent(this, PublishVideo.class);
                VideoDraft videoDraft = new VideoDraft();
                videoDraft.setImagePath(imagePath);
                videoDraft.setVideoPath(videoPath);
                videoDraft.setVideotime(videoTime);
                videoDraft.setIsShare(true);
                intent.putExtra("video_draft", videoDraft);
                intent.putExtra("data", getIntent().getSerializableExtra("data"));
                startActivity(intent);
                break;
            case R.id.preview_video:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.previre_play:
                // Start happens only on a prepared, idle player, but the button is hidden either
                // way.
                if (prepared && !mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                playButton.setVisibility(View.GONE);
                break;
            case R.id.tv_save_draft:
                saveDraft();
                break;
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft() {
        // The draft gets empty strings for three text fields and the current time in milliseconds
        // as its timestamp.
        VideoDraft videoDraft = new VideoDraft(videoTime, "", "", imagePath, videoPath, System.currentTimeMillis(), "");

        loadDrafts();

        // The leftover recorded files are deleted first. The kept video is then handed to the
        // media scanner so it shows in the device's media store.
        deleteRecordedFiles();
        scanFile(videoPath);

        drafts.add(videoDraft);
        // The whole list is re-serialized and written back under the per-user key, replacing the
        // stored value, before the drafts screen opens and this activity finishes.
        PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJson.toJson(drafts));
        startActivity(new Intent(this, TeachersShowMyDraftsActivity.class));
        finish();
    }

    /**
     * 返回到视频录制
     */
    private void returnToRecorder() {
        // MediaPlayer.stop is only valid once the player is prepared, so an unprepared player is
        // left alone.
        if (prepared) {
            mediaPlayer.stop();
        }
        Intent intent = new Intent(this, RecorderActivity.class);
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        startActivity(intent);
        finish();
    }

    public void loadDrafts() {
        String draftListJson = PreferencesUtil.getString("video_draft_" + Common.getInstance().getCurrentUserId());
        // A missing preference yields an empty list, so the first saved draft starts a new list.
        if (draftListJson != null) {
            drafts = draftJson.parseList(draftListJson, VideoDraft.class.getName());
        } else {
            drafts = new ArrayList<VideoDraft>();
        }
    }

    private void deleteRecordedFiles() {
        RecordData data = (RecordData) getIntent().getSerializableExtra("data");
        // The last entry is removed from the list itself before the remaining paths are copied
        // into a new ArrayList and deleted, so the file it names is kept.
        data.getDeletePaths().removeLast();
        Util.deleteFiles(PreviewActivity.this, new ArrayList(data.getDeletePaths()));
    }

    private void scanFile(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(path));
        scanIntent.setData(uri);
        sendBroadcast(scanIntent);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the recorder with the same "data" extra instead of simply closing this
        // screen.
        returnToRecorder();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback does not loop, so the play button is shown again to allow replaying.
        playButton.setVisibility(View.VISIBLE);
    }
}
