package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.renvenia.AppTest;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.AdviseActivity;
import com.renvenia.ui.activity.SettingsActivity;
import com.renvenia.util.MD5Util;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.module.home.mechine.MachineLoginActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.language.ChooseLanguageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Settings and language, feedback, log-out (and the forced log-outs) and the sign-in on a school
 * terminal by QR code. Another device of the same user and the school's
 * terminal act through the stand-in's own API, as they would outside this app.
 */
public class SettingsJobsTest extends AppTest {

    /** The four switches and the upload network, changed in the settings, survive a restart. */
    @Test
    public void settingsPersistAcrossRestart() throws Exception {
        login("13900000001", "parent123");
        settings();
        for (int box : SWITCHES) {
            assertTrue(this.<CheckBox>view(box).isChecked());
            view(box).performClick();
        }
        click(R.id.rl_upvideo_net);
        tapInPopup(R.id.wifi_mobile);
        assertEquals(string(R.string.internet_wifi), text(R.id.tv_upvideo_nettype));

        restart();
        waitFor("home", () -> top() instanceof MainActivity, 10000);
        settings();
        for (int box : SWITCHES) {
            assertFalse(this.<CheckBox>view(box).isChecked());
        }
        assertEquals(string(R.string.internet_wifi), text(R.id.tv_upvideo_nettype));
        assertFalse(Common.getInstance().isNewMessageNotification() || Common.getInstance().isNotificationSound()
                || Common.getInstance().isNotificationVibrate());
    }

    /** English is chosen and saved: the screens speak English, after a restart too; then Chinese again. */
    @Test
    public void languageSwitchShowsEnglishAndBack() throws Exception {
        login("13900000001", "parent123");
        assertTrue(screen(), showsText("我的"));
        chooseLanguage("English");
        waitFor("the main screen in English", () -> top() instanceof MainActivity && showsText("Me"), 10000);

        restart();
        waitFor("home in English", () -> top() instanceof MainActivity && showsText("Me"), 10000);
        settings();
        assertTrue(screen(), showsText("Settings") && showsText("Language") && showsText("English"));
        chooseLanguage("简体中文");
        waitFor("the main screen in Chinese", () -> top() instanceof MainActivity && showsText("我的"), 10000);
    }

    /** The rule: a language picked but not saved is not applied. */
    @Test
    public void languageNotSavedIsNotApplied() {
        login("13900000001", "parent123");
        settings();
        click(R.id.rl_more_lang);
        top(ChooseLanguageActivity.class);
        clickItem(R.id.lv, "English");
        back();
        top(SettingsActivity.class);
        assertEquals(string(R.string.to_system), text(R.id.tv_more_lang));
        assertTrue(screen(), showsText("多语言"));
    }

    /** An empty suggestion is refused; a written one reaches the school and the screen closes. */
    @Test
    public void parentSendsFeedback() {
        login("13900000001", "parent123");
        settings();
        click(R.id.rl_suggestion);
        top(AdviseActivity.class);
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_input_your_suggest), toast());
        assertTrue(StandInServer.rows("ideas").isEmpty());

        type(R.id.content, "Please open the library on Saturdays.");
        click(R.id.tv_top_bar_right);
        waitFor("the thanks", () -> top() instanceof SettingsActivity, 10000);
        assertEquals(string(R.string.submit_success_thank_you), toast());
        JsonObject idea = StandInServer.rows("ideas").get(0);
        assertEquals(2001, idea.get("uid").getAsInt());
        assertEquals("Please open the library on Saturdays.", idea.get("detail").getAsString());
    }

    /** The rule: the suggestion keeps at most 140 characters, and says so. */
    @Test
    public void feedbackIsCappedAt140Characters() {
        login("13900000001", "parent123");
        settings();
        click(R.id.rl_suggestion);
        type(R.id.content, "x".repeat(150));
        follow(100);
        assertEquals(140, text(R.id.content).length());
        assertEquals(string(R.string.max_word_140), toast());
        click(R.id.tv_top_bar_right);
        waitFor("the thanks", () -> top() instanceof SettingsActivity, 10000);
        assertEquals(140, StandInServer.rows("ideas").get(0).get("detail").getAsString().length());
    }

    /**
     * Logging out cancels the user's jobs, logs the chat out, ends the session on the server
     * and brings back the start screen, also after a restart.
     */
    @Test
    public void logoutEndsSessionAndReturnsToStart() throws Exception {
        login("13900000001", "parent123");
        waitFor("the chat login", () -> "2001".equals(EMChatManager.getInstance().getCurrentUser()), 10000);
        String token = Common.getInstance().getAccessToken();
        WaitingJob job = new WaitingJob("2001");
        MyApplication.getInstance().getJobManager().addJob(job);
        settings();
        click(R.id.tv_logout);
        waitFor("the start screen", () -> top() instanceof RegisterActivity, 10000);
        waitFor("the user's jobs cancelled", job::isCancelled, 5000);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertFalse(Common.getInstance().isLogin());
        waitFor("the session ended", () -> errorCode("users/show_me", token) == 30001, 5000);

        restart();
        top(RegisterActivity.class);
    }

    /**
     * The forced log-out: the same account signs in on another device; the next request of this
     * one is answered 21314, and the app logs out and leads to the login screen.
     */
    @Test
    public void signInElsewhereForcesLogout() throws Exception {
        login("13900000001", "parent123");
        waitFor("the chat login", () -> EMChatManager.getInstance().getCurrentUser() != null, 10000);
        WaitingJob job = new WaitingJob("2001");
        MyApplication.getInstance().getJobManager().addJob(job);
        signInElsewhere("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Class notices");
        waitFor("the conflict dialog", () -> shows(string(R.string.connect_conflict)), 10000);
        assertTrue(job.isCancelled());
        assertFalse(Common.getInstance().isLogin());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        confirmDialog();
        top(LoginActivity.class);

        restart();
        top(RegisterActivity.class);
    }

    /**
     * The chat conflict: the same account's chat logs in elsewhere; the relay tells this session
     * so, and the app shows the conflict and leads to the login screen.
     */
    @Test
    public void chatLoginElsewhereShowsConflict() throws Exception {
        login("13900000001", "parent123");
        waitFor("the chat login", () -> EMChatManager.getInstance().isConnected(), 10000);
        getFromStandIn("im/poll?user=2001&session=other-phone&login=1", null);
        waitFor("the conflict dialog", () -> shows(string(R.string.connect_conflict)), 10000);
        assertNull(EMChatManager.getInstance().getCurrentUser());
        confirmDialog();
        top(LoginActivity.class);
    }

    /**
     * A parent scans the sign-in code a school terminal shows, confirms, and the terminal
     * learns who signed in.
     */
    @Test
    public void parentSignsInOnTerminalByQrCode() throws Exception {
        JsonObject terminal = getFromStandIn("wap/use_qrcode", null).getAsJsonObject("terminal_signin");
        login("13900000001", "parent123");
        scan(terminal.get("qrcode").getAsString());
        top(MachineLoginActivity.class);
        assertEquals(View.VISIBLE, view(R.id.ll_login).getVisibility());
        click(R.id.tv_login);
        waitFor("the confirmation", () -> top() instanceof MainActivity, 10000);
        assertEquals(string(R.string.check_success), toast());
        JsonObject signedIn = getFromStandIn("wap/use_qrcode?scene_id=" + terminal.get("scene_id").getAsString(), null)
                .getAsJsonObject("terminal_signin");
        assertEquals(2001, signedIn.get("uid").getAsInt());
    }

    /**
     * The rules: a code already used is refused with the server's reason and the screen stays;
     * a code that is no terminal's sign-in is only shown.
     */
    @Test
    public void usedSignInCodeIsRefusedAndOtherCodesAreShown() throws Exception {
        JsonObject terminal = getFromStandIn("wap/use_qrcode", null).getAsJsonObject("terminal_signin");
        login("13900000001", "parent123");
        scan(terminal.get("qrcode").getAsString());
        click(R.id.tv_login);
        waitFor("the confirmation", () -> top() instanceof MainActivity, 10000);
        scan(terminal.get("qrcode").getAsString());
        click(R.id.tv_login);
        waitFor("the refusal", () -> "This sign-in code has been used".equals(toast()), 10000);
        top(MachineLoginActivity.class);
        back();

        scan("Sunshine Primary School library, shelf 12");
        top(MachineLoginActivity.class);
        assertEquals(View.GONE, view(R.id.ll_login).getVisibility());
        assertEquals("Sunshine Primary School library, shelf 12", text(R.id.tv_qr_code));
    }

    // ---- helpers

    private static final int[] SWITCHES = {R.id.cb_wifi_autoplay, R.id.totalNotificationsCheckBox,
            R.id.cb_notification_sound, R.id.cb_notification_vibrate};

    /** The Mine tab, then its settings row. */
    private void settings() {
        mineTab();
        click(R.id.rl_setting);
        top(SettingsActivity.class);
    }

    /** From the main screen: settings, language, the row with the label, save. */
    private void chooseLanguage(String label) {
        if (!(top() instanceof SettingsActivity)) {
            settings();
        }
        click(R.id.rl_more_lang);
        top(ChooseLanguageActivity.class);
        clickItem(R.id.lv, label);
        click(R.id.tv_top_bar_save);
    }

    private void confirmDialog() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        follow(500);
    }

    /**
     * From the home screen: "Sign in on a terminal", then the scanner's album with a picture of a
     * QR code holding the text.
     */
    private void scan(String text) throws Exception {
        clickItem(R.id.gv_home_categories, "Sign in on a terminal");
        pickPictureOnScanner(qrCodePicture(text));
        waitFor("the scanned code", () -> top() instanceof MachineLoginActivity, 10000);
    }

    /** A job of the user that waits a minute before it runs. */
    static class WaitingJob extends Job {
        WaitingJob(String userId) {
            super(new Params(1).addTags(userId).delayInMs(60000));
        }

        @Override
        public void onAdded() {
        }

        @Override
        public void onRun() {
        }

        @Override
        protected void onCancel() {
        }
    }

    /** The same account signs in on another phone, with the app's sign-in request. */
    private static void signInElsewhere(String user, String password) throws Exception {
        String key = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("keys").get("signin").getAsString();
        JsonObject o = postToStandIn("app/user_signin", "username", AesCrypt.encrypt(key, user),
                "password", AesCrypt.encrypt(key, MD5Util.toMd5(user + password)), "school_level", "2", "come_from", "android");
        assertTrue(o.toString(), o.has("access_token"));
    }

    /** The error code the stand-in answers to a GET with the token (0: none). */
    private static int errorCode(String path, String token) {
        try {
            JsonObject reply = getFromStandIn(path, token);
            return reply.has("error") ? reply.getAsJsonObject("error").get("error_code").getAsInt() : 0;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
