/*
 * Robolectric tests that drive the app through its screens as logged-in parents and teachers. They
 * cover the home grid and class switch, the banner that advances only on the home tab, the update
 * offer with its download, install, skip and forced paths, the About page, the device header sent
 * with requests, and chat and push notifications. Server data is seeded through StandInServer
 * before login, because the home data and the update offer are fetched as login finishes. The
 * helpers at the end read the shadow NotificationManager, fire a notification's PendingIntent as a
 * tap would, and step the main looper by hand while the update downloads.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.AboutCompanyActivity;
import com.renvenia.ui.activity.SettingsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.widget.BannerViewPager;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.InterfaceRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.module.classes.homework.ShowHomeworkActivity;
import net.pellato.android.duxue.module.home.exercise.FenceActivity;
import net.pellato.android.duxue.module.home.leave.TodayLeavesActivity;
import net.pellato.android.duxue.module.launch.register.teacher.ApplyRecordActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The home screen, the app's update and About, and the chat and push notifications.
 */
public class HomeJobsTest extends AppTest {

    /** A teacher of two classes logs in, sees the home, has contacts synced, and switches class. */
    @Test
    public void teacherSeesHomeSyncsContactsAndSwitchesClass() {
        // The teacher account has classes 101 and 102; the returned MainActivity is kept so that
        // its homeResponse field can show when the home reloads.
        MainActivity main = login("13800000001", "teacher123");
        System.out.println(screen());
        // The home grid is built per role: this teacher gets "Sent notices" but not "Smart shoes".
        List<String> home = texts(view(R.id.gv_home_categories));
        assertTrue(home.toString(), home.contains("Sent notices"));
        assertFalse(home.toString(), home.contains("Smart shoes"));
        assertEquals(0, ((BannerViewPager) view(R.id.vp_home_banner)).getCurrentItem());
        // Contacts for each class are synced in the background after login, so the test waits up
        // to 10 s until the Contact table holds rows for both class ids.
        waitFor("contacts of both classes", () -> contacts(101) > 0 && contacts(102) > 0, 10000);
        assertEquals("Ms. Wang", Common.getInstance().getCurrentUser().getScreenName());

        assertEquals("Grade 3 Class 1", texts(view(R.id.tv_home_class)).get(0));
        // The reload replaces homeResponse with a new object, so the identity check at the wait
        // below detects it without comparing contents.
        AppShowAppHomeResponse before = main.homeResponse;
        click(R.id.tv_home_class);
        // The class switcher is a PopupWindow; the shadow application keeps the latest one shown,
        // which gives access to its list.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_filter_list);
        // Position 1 is the second class; position 0 would pick the class already current and
        // leave nothing to reload.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor("the home reloaded", () -> main.homeResponse != before, 10000);
        assertEquals("Grade 3 Class 2", texts(view(R.id.tv_home_class)).get(0));
        assertEquals(102, Common.getInstance().getCurrentClassId());
        // Picking a class must also close the popup.
        assertFalse(popup.isShowing());
    }

    /** A banner of three adverts moves on while the home tab shows, not behind another tab, and again once back. */
    @Test
    public void bannerMovesOnOnlyWhileTheHomeTabShows() {
        // The school row starts with one advert; appending its first advert twice gives the three
        // adverts the banner needs, and the row is changed before login so the home loaded at
        // login carries them.
        JsonArray adverts = existingRow("schools", "id", "1").getAsJsonArray("adverts");
        adverts.add(adverts.get(0));
        adverts.add(adverts.get(0));
        login("13900000001", "parent123");
        BannerViewPager banner = view(R.id.vp_home_banner);
        // Tab 2 is a tab other than home; 300 ms let the switch settle before the current item is
        // noted.
        MainActivity.selectTab(2);
        follow(300);
        int shown = banner.getCurrentItem();
        // 4500 ms behind another tab must leave the banner where it was.
        idle(4500);
        assertEquals(shown, banner.getCurrentItem());
        MainActivity.selectTab(0);
        follow(300);
        // Back on the home tab, 2500 ms are expected to move the banner exactly one item on.
        idle(2500);
        assertEquals(shown + 1, banner.getCurrentItem());
    }

    /** The stand-in names version 1.1; the app offers it, downloads it with progress, hands it to the installer. */
    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // Seeded random bytes make a 200 KiB file whose exact content is compared with the
        // downloaded file at the end.
        byte[] apk = new byte[200 * 1024];
        new Random(7).nextBytes(apk);
        // Version code 2 is above the installed 1 checked in the device-header test; the fourth
        // argument is 0 here and 1 in the forced-update test.
        StandInServer.release(2, "1.1", "Faster start", 0, apk);
        // External storage is marked mounted before login so that the download has somewhere to be
        // written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13900000001", "parent123");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println(screen());
        assertTrue(offer.isShowing());
        // The dialog shows its version label with "V1.1", then the changelog after a newline.
        assertTrue(texts(offer.getWindow().getDecorView()).toString().contains("版本号: V1.1\nFaster start"));

        // Accepting the offer starts the download; the looper is then stepped by the helper so
        // each progress update can be seen.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Integer> progress = new ArrayList<>();
        Intent installer = installerAfterDownload(progress);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer intent points at the saved file, whose bytes must equal the released ones.
        assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        // Only the highest progress value is checked, as updates may repeat or skip values.
        assertEquals(100, (int) Collections.max(progress));
        // Once the installer is handed the file, the progress notification polled by the helper is
        // gone.
        assertNull(notifications().getNotification(858563));
    }

    /** Settings → About shows the company entries, the app's own version and the newer one. */
    @Test
    public void aboutShowsTheCompanyEntriesAndTheNewerVersion() {
        // The 1000-byte file only has to exist; this test never downloads it.
        StandInServer.release(2, "1.1", "Faster start", 0, new byte[1000]);
        login("13900000001", "parent123");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Tab 2 holds the settings entry.
        MainActivity.selectTab(2);
        follow(300);
        click(R.id.rl_setting);
        top(SettingsActivity.class);
        click(R.id.rl_about_us);
        top(AboutCompanyActivity.class);
        ExpandableListView about = view(R.id.elv_about);
        // Group 2 is expanded so that its entries are drawn for the screen text read below.
        about.expandGroup(2);
        follow(300);
        String shown = screen();
        System.out.println(shown);
        // The app-name line ends with the installed version name, the same " 1.0" the device
        // header reports.
        assertTrue(shown, texts(view(R.id.appname)).get(0).endsWith(" v1.0"));
        assertTrue(shown, shown.contains("发现新版本 1.1"));
        assertTrue(shown, shown.contains("http://www.school.example/"));

        // Tapping flat position 1 of the About list opens the update dialog again, which must show
        // V1.1.
        about.performItemClick(about.getAdapter().getView(1, null, about), 1, 1);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("V1.1"));
    }

    /** A skipped version is not offered again after a restart. */
    @Test
    public void skippedVersionIsNotOfferedAgain() throws Exception {
        StandInServer.release(2, "1.1", "Faster start", 0, new byte[1000]);
        login("13900000001", "parent123");
        Dialog offer = ShadowDialog.getLatestDialog();
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        restart();
        // After the restart the home is ready once MainActivity is on top and its category grid
        // has items, within 20 s.
        waitFor("the home", () -> top() instanceof MainActivity
                && ((android.widget.GridView) view(R.id.gv_home_categories)).getCount() > 0, 20000);
        follow(500);
        // No new dialog was created: the latest one is still the skipped offer, and it is closed.
        assertTrue(ShadowDialog.getLatestDialog() == offer && !offer.isShowing());
    }

    /** A forced update, even one without a changelog, downloads in a dialog, which tells when the file can't be had. */
    @Test
    public void forcedUpdateDownloadsInADialogThatReportsAFailure() {
        // No changelog, forced flag 1 and no file, so the offer shows its forced notice and the
        // download is bound to fail.
        StandInServer.release(2, "1.1", null, 1, null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13900000001", "parent123");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(offer.getWindow().getDecorView()).toString(),
                texts(offer.getWindow().getDecorView()).contains("重要更新，请您先更新后再使用"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download dialog is found through the latest dialog, and its text must turn to the
        // failure message within 10 s.
        waitFor("the failed download", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("下载升级包失败"), 10000);
        // After the failure the dialog stays on screen rather than closing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The device header every request carries names this app, its version and the screen. */
    @Test
    public void requestsNameThisAppAndScreen() {
        // Only start() runs, with no login; getDeviceInfo is static and built from the app and its
        // display.
        start();
        JsonObject device = InterfaceRequest.getDeviceInfo();
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals("com.renvenia.russula", device.get("package_name").getAsString());
        // Version code 1 and name "1.0" are the installed values that the update tests' version 2,
        // "1.1" is newer than.
        assertEquals(1, device.get("version_code").getAsInt());
        assertEquals("1.0", device.get("version_name").getAsString());
        assertEquals(android.os.Build.VERSION.RELEASE, device.get("os_version").getAsString());
        assertEquals(metrics.widthPixels, device.get("screen_width").getAsInt());
        assertEquals(metrics.heightPixels, device.get("screen_height").getAsInt());
    }

    /**
     * A teacher's chat message makes the rows and a notification; its tap opens her chat, also
     * after another sender's message has notified apart.
     */
    @Test
    public void chatMessageNotifiesAndItsTapOpensTheChat() throws Exception {
        // The parent's chat user is 2001; the helper waits for the chat login and the contacts of
        // class 101.
        loginForChat("13900000001", "parent123", "2001");
        // The app's own fields travel in attributes.body as a JSON string, so quote() turns the
        // inner object into an escaped string literal.
        relay("{\"from\":\"1001\",\"to\":\"2001\",\"chat_type\":\"chat\",\"type\":\"txt\",\"text\":\"Please bring a coat\","
                + "\"attributes\":{\"body\":" + quote("{\"app_id\":\"10001\",\"class_id\":101,\"nickname\":\"Ms. Wang\","
                + "\"type\":\"0\",\"content\":\"Please bring a coat\",\"uuid\":\"t1001-7f3a9c\"}") + "}}");
        // The notification title comes from the nickname inside the body, not from the sender id.
        Notification n = notification("Please bring a coat");
        assertEquals("Ms. Wang", n.extras.getString(Notification.EXTRA_TITLE));
        // For a one-to-one chat the stored rows are keyed by the sender id; the group test keys
        // them by room_uuid instead.
        List<ChatMessage> rows = DatabaseHelper.getInstance().getDao(ChatMessage.class).queryForEq("unique_id", "1001");
        assertEquals(1, rows.size());
        assertEquals("Please bring a coat", rows.get(0).getBodyContent());
        // A second sender produces a notification of its own rather than replacing the first.
        relay("{\"from\":\"1002\",\"to\":\"2001\",\"chat_type\":\"chat\",\"type\":\"txt\",\"text\":\"Art class moved\","
                + "\"attributes\":{\"body\":" + quote("{\"app_id\":\"10001\",\"class_id\":101,\"nickname\":\"Mr. Li\","
                + "\"type\":\"0\",\"content\":\"Art class moved\",\"uuid\":\"t1002-2b8e41\"}") + "}}");
        notification("Art class moved");

        // Tapping the first notification after the second arrived checks that its intent still
        // opens the first sender's chat.
        String opened = tap(n);
        assertTrue(opened, opened.startsWith("== ChatActivity: Ms. Wang"));
    }

    /** A message to a group the device doesn't know yet is held until the group is fetched. */
    @Test
    public void groupMessageFetchesTheGroupAndItsTapOpensTheGroupChat() throws Exception {
        loginForChat("13900000001", "parent123", "2001");
        // group1701 is not yet known on the device; the body carries room_uuid to key the stored
        // messages.
        relay("{\"from\":\"1001\",\"to\":\"group1701\",\"chat_type\":\"groupchat\",\"type\":\"txt\",\"text\":\"Sports day\","
                + "\"attributes\":{\"body\":" + quote("{\"app_id\":\"10001\",\"class_id\":101,\"nickname\":\"Ms. Wang\","
                + "\"type\":\"0\",\"content\":\"Sports day on Friday\",\"room_uuid\":\"room-1701\",\"uuid\":\"t1001-7f3a9c\"}")
                + "}}");
        Notification n = notification("Sports day on Friday");
        // The title is the group's name, which can only appear once the group has been fetched.
        assertEquals("Grade 3 Class 1 parents", n.extras.getString(Notification.EXTRA_TITLE));
        List<ChatMessage> rows = DatabaseHelper.getInstance().getDao(ChatMessage.class).queryForEq("unique_id", "room-1701");
        // The held message is stored with delivery status 0.
        assertEquals(0, rows.get(0).getDeliveryStatus());

        String opened = tap(n);
        assertTrue(opened, opened.startsWith("== GroupChatActivity"));
    }

    /** Each kind of push the school sends is stored, notified, and its tap routes to its screen. */
    @Test
    public void pushesRouteToTheScreenOfTheirKind() throws Exception {
        loginForChat("13900000001", "parent123", "2001");
        // A LinkedHashMap keeps the kinds in the order listed, so push ids are given out in that
        // order.
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("school_news", SchoolNotificationsActivity.class);
        screens.put("class_message", MyNotificationsActivity.class);
        screens.put("homework", ShowHomeworkActivity.class);
        screens.put("student_leave_message", TodayLeavesActivity.class);
        screens.put("student_audit", ClassManagementActivity.class);
        screens.put("teacher_nay", ApplyRecordActivity.class);
        screens.put("range_in", FenceActivity.class);
        // Pre-incremented in the loop, so the first push gets id 901 and the last 907.
        int id = 900;
        for (Map.Entry<String, Class<? extends Activity>> kind : screens.entrySet()) {
            // Each push names its kind, the app and class 101.
            String ext = "{\"id\":" + (++id) + ",\"type\":\"" + kind.getKey() + "\",\"app_id\":10001,\"to_classid\":101}";
            String text = "News of kind " + kind.getKey();
            // school news comes as a text push with the apns ext, the others as commands from the school (user 1)
            relay("school_news".equals(kind.getKey())
                    ? "{\"from\":\"1\",\"to\":\"2001\",\"type\":\"txt\",\"text\":\"txt:" + text + "\",\"attributes\":{\"em_apns_ext\":"
                    + quote(ext) + "}}"
                    : "{\"from\":\"1\",\"to\":\"2001\",\"type\":\"cmd\",\"action\":\"" + text + "\",\"attributes\":{\"body\":"
                    + quote(ext) + "}}");
            // For school_news the relayed text carries a "txt:" prefix, yet the notification is
            // looked for by the text without it.
            Notification n = notification(text);
            // This is the app's own Notification entity, not android.app.Notification; exactly one
            // is stored per kind.
            assertEquals(1, DatabaseHelper.getInstance().getDao(net.pellato.android.duxue.entity.bean.Notification.class)
                    .queryForEq("type", kind.getKey()).size());
            // routedBy returns null when MainActivity starts nothing; the assertion message names
            // the kind that failed.
            Intent routed = routedBy(n);
            assertEquals(kind.getKey(), kind.getValue().getName(), routed == null ? null : routed.getComponent().getClassName());
        }
    }

    // ---- helpers

    /** Logs in and waits for the chat login and the contacts of class 101. */
    private void loginForChat(String user, String password, String uid) {
        // The wait covers both the chat login, with the chat user set to uid, and the contacts of
        // class 101, within 15 s.
        login(user, password);
        waitFor("the chat login and the contacts", () -> uid.equals(EMChatManager.getInstance().getCurrentUser())
                && contacts(101) > 0, 15000);
    }

    private static String quote(String s) {
        // JsonPrimitive.toString yields a quoted, escaped JSON string, e.g. {"a":1} becomes
        // "{\"a\":1}", ready to embed as a field value.
        return new com.google.gson.JsonPrimitive(s).toString();
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        // The shadow gives access to every notification posted and to lookup by id.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The status-bar notification that shows the text, once it is there. */
    private Notification notification(String text) {
        // A one-element array lets the lambda hand back the match, since it can't assign a local
        // variable.
        Notification[] found = new Notification[1];
        waitFor("a notification of " + text, () -> {
            for (Notification n : notifications().getAllNotifications()) {
                // String.valueOf turns a missing text into "null", so a notification without text
                // does not match any ordinary text.
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    found[0] = n;
                    return true;
                }
            }
            return false;
        }, 15000);
        return found[0];
    }

    /** Taps the notification: returns what the screen it opens shows, then closes the screens it opened. */
    private String tap(Notification n) throws Exception {
        // The back-stack depth before the tap marks which screens the tap opened.
        int before = stack.size();
        // Sending the PendingIntent does what the system does when the notification is tapped.
        n.contentIntent.send();
        follow(1500);
        String opened = screen();
        // Every screen above the old depth is finished, so the next tap starts from the same
        // stack.
        while (stack.size() > before) {
            top().finish();
            follow(300);
        }
        return opened;
    }

    /** Taps the notification: MainActivity opens with it; returns the intent it routes to, and closes it. */
    private Intent routedBy(Notification n) throws Exception {
        n.contentIntent.send();
        // The started intent goes to the application; it is cleared so that a later lookup does
        // not see it again.
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // MainActivity is opened with that intent, and the activity it starts in turn is the route
        // under test.
        MainActivity main = open(tapped);
        Intent routed = shadowOf(main).getNextStartedActivity();
        shadowOf(main).clearNextStartedActivities();
        // Finishing MainActivity leaves the stack as it was for the next kind of push.
        main.finish();
        follow(300);
        return routed;
    }

    /**
     * Runs the main looper one task at a time until the installer is asked to open the download,
     * noting the progress the update notification shows after each task.
     */
    private Intent installerAfterDownload(List<Integer> progress) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 20 s wall-clock limit, since the download runs off the main looper.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // peek rather than get, so the intent stays queued for anything read after it.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
                return started;
            }
            // When the looper is idle, a 5 ms sleep lets the download post more work; otherwise
            // exactly one task runs, so each progress update is caught before the next.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
            // The progress notification is read after every step; repeats are kept, as only the
            // maximum is checked.
            Notification n = notifications().getNotification(858563);
            if (n != null) {
                progress.add(n.extras.getInt(Notification.EXTRA_PROGRESS));
            }
        }
        // On timeout the error carries the progress seen and the screen text.
        throw new AssertionError("no installer intent; progress " + progress + "\n" + screen());
    }

    /** The contacts of the class stored on the device. */
    private static long contacts(int classId) {
        try {
            // SQLException is checked, so it becomes an AssertionError; this lets the count be
            // used inside waitFor lambdas.
            return DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder().where()
                    .eq("class_id", classId).countOf();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }
}
