package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.TeachersShowClassFlipsActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import net.pellato.android.duxue.module.mine.upgrabclass.PreviewActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.PublishVideo;
import net.pellato.android.duxue.module.mine.upgrabclass.RecorderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * Class videos: recording, previewing, publishing and drafts; watching, praise, favourites and a
 * teacher's own videos (issue 24).
 */
public class VideoJobsTest extends AppTest {

    private static final String TEACHER = "13800000001";

    /** J53: a teacher records a class video, previews it and publishes it; the upload reaches the stand-in. */
    @Test
    public void teacherRecordsPreviewsAndPublishesVideo() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openVideos(TEACHER, "teacher123");
        record();
        top(PreviewActivity.class);
        click(R.id.config_use);
        top(PublishVideo.class);
        waitFor("the classes", () -> texts(top().getWindow().getDecorView()).contains("Grade 3 Class 2"), 5000);
        System.out.println(screen());
        type(R.id.video_introduce, "Fractions with paper strips");
        click(R.id.publish_video);
        follow(3000);
        System.out.println(screen());
        System.out.println(StandInServer.rows("flips"));
    }

    /** Logs in and opens the home category "Class videos" until its grid settles. */
    private void openVideos(String user, String password) {
        login(user, password);
        clickItem(R.id.gv_home_categories, "Class videos");
        top(TeachersShowClassFlipsActivity.class);
        follow(1000);
        System.out.println(screen());
    }

    /** Records a take of four seconds from the file the recorder's stand-in reads. */
    private void record() throws Exception {
        File source = File.createTempFile("lesson", ".mp4");
        Files.write(source.toPath(), "a recorded lesson".getBytes("UTF-8"));
        System.setProperty("recorder.video", source.getPath());
        click(R.id.iv_paiShe);
        top(RecorderActivity.class);
        click(R.id.tv_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(R.id.tv_record);
        System.out.println(screen());
        click(R.id.tv_record_next);
    }

    /** The device's active network: Wi-Fi or mobile data. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }
}
