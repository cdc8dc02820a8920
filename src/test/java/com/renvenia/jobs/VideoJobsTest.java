package com.renvenia.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.TeachersShowClassFlipsActivity;
import com.renvenia.ui.activity.TeachersShowMyDraftsActivity;
import com.renvenia.ui.activity.TeachersShowTeacherFlipsActivity;
import com.renvenia.ui.activity.TeachersShowTeacherFlipsDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.PreviewActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.PublishVideo;
import net.pellato.android.duxue.module.mine.upgrabclass.RecorderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

/**
 * Class videos: recording, previewing, publishing and drafts; watching, praise, favourites and a
 * teacher's own videos.
 */
public class VideoJobsTest extends AppTest {

    private static final String TEACHER = "13800000001";
    private static final String CARRY = "How to carry in addition";
    private static final String CLOCK = "Reading a clock";
    private static final String SHAPES = "Shapes around us";
    private static final byte[] TAKE = "a recorded lesson: fractions with paper strips".getBytes();

    /** A teacher records a class video, previews it and publishes it; the upload reaches the stand-in. */
    @Test
    public void teacherRecordsPreviewsAndPublishesVideo() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openVideos(TEACHER, "teacher123");
        record();
        click(R.id.config_use);
        waitFor("the other classes", () -> "Grade 3 Class 2".equals(text(R.id.chosed_clazz)), 5000);
        assertEquals("Grade 3 Class 1", text(R.id.tv_current_class));
        type(R.id.video_introduce, "Fractions with paper strips");
        click(R.id.publish_video);
        top(TeachersShowTeacherFlipsActivity.class);
        waitFor("the new video", () -> texts(view(R.id.lmlv_class_flips)).contains("Fractions with paper strips"), 5000);

        JsonObject flip = flip("Fractions with paper strips");
        assertEquals("[101,102]", flip.get("class_ids").toString());
        assertEquals(1, flip.get("is_share").getAsInt());
        String url = flip.getAsJsonObject("attach").get("url").getAsString();
        waitFor("the upload", () -> download(url) != null, 10000);
        assertArrayEquals(TAKE, download(url));
        waitFor("the draft dropped after the upload", () -> "[]".equals(PreferencesUtil.getString("video_draft_1001")), 5000);
    }

    /** The teacher keeps the recording as a draft and publishes the draft later from the drafts box. */
    @Test
    public void teacherKeepsDraftAndPublishesItLater() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openVideos(TEACHER, "teacher123");
        record();
        click(R.id.tv_save_draft);
        top(TeachersShowMyDraftsActivity.class);
        assertTrue(texts(view(R.id.lmlv_my_drafts)).contains("0分4秒"));
        back();

        menu(R.id.tv_draft);
        clickItem(R.id.lmlv_my_drafts, "0分4秒");
        top(PublishVideo.class);
        waitFor("the other classes", () -> "Grade 3 Class 2".equals(text(R.id.chosed_clazz)), 5000);
        type(R.id.video_introduce, "Telling the time, part one");
        click(R.id.publish_video);
        top(TeachersShowMyDraftsActivity.class);
        waitFor("the upload", () -> flip("Telling the time, part one") != null
                && download(flip("Telling the time, part one").getAsJsonObject("attach").get("url").getAsString()) != null, 10000);
        back();
        menu(R.id.tv_draft);
        assertFalse(texts(view(R.id.lmlv_my_drafts)).contains("0分4秒"));
    }

    /** A parent watches a class video, praises it, takes the praise back and adds it to favourites. */
    @Test
    public void parentWatchesPraisesAndFavouritesVideo() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        openVideos("13900000001", "parent123");
        clickItem(R.id.gridview, CARRY);
        top(TeachersShowTeacherFlipsDetailActivity.class);
        waitFor("the video", () -> CARRY.equals(text(R.id.tv_detail)), 5000);
        assertEquals("Ms. Wang", text(R.id.tv_realname));
        VideoView player = view(R.id.videoview);
        assertFalse(ShadowVideoView.START == shadowOf(player).getCurrentVideoState());
        click(R.id.previre_play);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertEquals("placeholder video", new String(download(shadowOf(player).getVideoURIString()), "UTF-8"));

        click(R.id.rl_btn_praise);
        waitFor("the praise", () -> "1".equals(text(R.id.tv_praise)), 5000);
        assertEquals(1, praises(1601));
        click(R.id.rl_btn_praise);
        waitFor("the praise taken back", () -> "0".equals(text(R.id.tv_praise)), 5000);
        assertEquals(0, praises(1601));
        click(R.id.rl_btn_collect);
        waitFor("the favourite", () -> "已收藏".equals(text(R.id.tv_collect)), 5000);
        assertTrue(StandInServer.rows("favorites").stream().anyMatch(f -> "class_flip".equals(f.get("type").getAsString())
                && f.get("relate_id").getAsInt() == 1601 && f.get("uid").getAsInt() == 2001));
    }

    /** On Wi-Fi a video starts by itself when its page opens (on mobile data it waits for a tap, as above). */
    @Test
    public void videoPlaysByItselfOnWifi() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openVideos("13900000001", "parent123");
        clickItem(R.id.gridview, SHAPES);
        waitFor("the video", () -> SHAPES.equals(text(R.id.tv_detail)), 5000);
        VideoView player = view(R.id.videoview);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        assertTrue(shadowOf(player).getVideoURIString().endsWith("files/flip/shapes.mp4"));
        assertEquals(View.GONE, view(R.id.previre_play).getVisibility());
    }

    /**
     * A teacher deletes one of her videos from this class only (it stays in the other class), then
     * several at once.
     */
    @Test
    public void teacherDeletesOneAndSeveralOwnVideos() throws Exception {
        openOwnVideos();
        rowOf(view(R.id.lmlv_class_flips), CLOCK).findViewById(R.id.delete).performClick();
        follow(300);
        click(R.id.tv_choice_1);
        waitFor("the video gone", () -> !texts(view(R.id.lmlv_class_flips)).contains(CLOCK), 5000);
        assertEquals("[102]", flip(CLOCK).get("class_ids").toString());

        assertEquals(View.VISIBLE, view(R.id.tv_top_bar_right).getVisibility());
        assertEquals("编辑", text(R.id.tv_top_bar_right));
        click(R.id.tv_top_bar_right);
        clickItem(R.id.lmlv_class_flips, SHAPES);
        clickItem(R.id.lmlv_class_flips, CARRY);
        assertEquals("已选择2个", text(R.id.tv_select_count));
        click(R.id.iv_delete);
        answerYes();
        waitFor("the videos gone", () -> texts(view(R.id.lmlv_class_flips)).isEmpty(), 5000);
        assertNull(flip(SHAPES));
        assertNull(flip(CARRY));
    }

    /**
     * With the Wi-Fi-only setting (the default) publishing on mobile data asks first, and a cancel sends
     * nothing; once Settings allows mobile data it publishes at once, after an introduction of at least
     * five characters.
     */
    @Test
    public void publishingOnMobileDataFollowsWifiOnlySetting() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        openVideos(TEACHER, "teacher123");
        record();
        click(R.id.config_use);
        type(R.id.video_introduce, "Counting in fives");
        click(R.id.publish_video);
        assertEquals("当前不是WiFi网络，确定继续上传吗？", text(R.id.tv_content));
        click(R.id.tv_left);
        follow(1000);
        assertNull(flip("Counting in fives"));
        top(PublishVideo.class).onBackPressed();
        click(R.id.tv_right);
        while (!(top() instanceof MainActivity)) {
            back();
        }
        mineTab();
        click(R.id.rl_setting);
        click(R.id.rl_upvideo_net);
        tapInPopup(R.id.wifi_mobile);
        back();
        MainActivity.tabHost.setCurrentTab(0);
        follow(500);

        clickItem(R.id.gv_home_categories, "Class videos");
        record();
        click(R.id.config_use);
        type(R.id.video_introduce, "Five");
        click(R.id.publish_video);
        assertEquals("内容至少五个字", toast());
        type(R.id.video_introduce, "Counting in fives");
        click(R.id.publish_video);
        top(TeachersShowTeacherFlipsActivity.class);
        assertTrue(flip("Counting in fives") != null);
    }

    /**
     * When the upload fails the class doesn't see the video, and it stays in the drafts box marked as a
     * failed upload.
     */
    @Test
    public void failedUploadKeepsVideoAsFailedDraft() throws Exception {
        // the upload host answers nowhere: its listener moves off the address the SDK's hosts point at
        System.setProperty("standin.qiniu.address", "127.0.0.3");
        try {
            StandInServer.start(80);
        } finally {
            System.clearProperty("standin.qiniu.address");
        }
        network(ConnectivityManager.TYPE_WIFI);
        openVideos(TEACHER, "teacher123");
        record();
        click(R.id.config_use);
        type(R.id.video_introduce, "Fractions with paper strips");
        click(R.id.publish_video);
        top(TeachersShowTeacherFlipsActivity.class);
        waitFor("the failed upload", () -> PreferencesUtil.getString("video_draft_1001").contains("\"type\":1"), 15000);
        back();
        back();
        clickItem(R.id.gv_home_categories, "Class videos");
        waitFor("the class's videos", () -> texts(view(R.id.gridview)).contains(CARRY), 5000);
        assertFalse(texts(view(R.id.gridview)).contains("Fractions with paper strips"));
        menu(R.id.tv_draft);
        List<String> drafts = texts(view(R.id.lmlv_my_drafts));
        assertTrue(drafts.toString(), drafts.contains("0分4秒") && drafts.contains("上传失败"));
    }

    /** A favourite added on a video's page shows in the teacher's own list when she comes back. */
    @Test
    public void favouriteShowsInOwnVideosOnReturn() throws Exception {
        openOwnVideos();
        clickItem(R.id.lmlv_class_flips, SHAPES);
        waitFor("the video", () -> SHAPES.equals(text(R.id.tv_detail)), 5000);
        click(R.id.rl_btn_collect);
        waitFor("the favourite", () -> "已收藏".equals(text(R.id.tv_collect)), 5000);
        click(R.id.iv_top_bar_back);
        top(TeachersShowTeacherFlipsActivity.class);
        assertTrue(texts(rowOf(view(R.id.lmlv_class_flips), SHAPES)).contains("赞 0 · 收藏 1"));
    }

    /** Logs in and opens the home category "Class videos" until its grid settles. */
    private void openVideos(String user, String password) {
        login(user, password);
        clickItem(R.id.gv_home_categories, "Class videos");
        top(TeachersShowClassFlipsActivity.class);
        waitFor("the class's videos", () -> texts(view(R.id.gridview)).contains(CARRY), 5000);
    }

    /** Logs in as the teacher and opens her own videos from the Mine tab. */
    private void openOwnVideos() {
        login(TEACHER, "teacher123");
        mineTab();
        click(R.id.rl_class_room);
        top(TeachersShowTeacherFlipsActivity.class);
        waitFor("her videos", () -> texts(view(R.id.lmlv_class_flips)).contains(CLOCK), 5000);
    }

    /** Records a take of four seconds (the recorder's stand-in copies the file it names) and opens its preview. */
    private void record() throws Exception {
        File source = File.createTempFile("lesson", ".mp4");
        Files.write(source.toPath(), TAKE);
        System.setProperty("recorder.video", source.getPath());
        click(R.id.iv_paiShe);
        top(RecorderActivity.class);
        click(R.id.tv_record);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        click(R.id.tv_record);
        click(R.id.tv_record_next);
        top(PreviewActivity.class);
    }

    /** Taps an item of the class videos' "more" menu. */
    private void menu(int item) {
        click(R.id.tv_top_bar_right);
        tapInPopup(item);
    }

    /** The device's active network: Wi-Fi or mobile data. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /** The stand-in's video with the introduction; null if none. */
    private static JsonObject flip(String detail) {
        return storedRow("flips", "detail", detail);
    }

    private static long praises(int flipId) {
        return StandInServer.rows("praises").stream().filter(p -> "flip".equals(p.get("relate_type").getAsString())
                && p.get("relate_id").getAsInt() == flipId).count();
    }
}
