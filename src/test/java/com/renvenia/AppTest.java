package com.renvenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.ui.view.date.TimePicker;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.launch.SplashActivity;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs the app as Android would, against the backend stand-in: the stand-in starts with a fresh
 * store, the app goes through MyApplication and SplashActivity, and the activity each screen starts
 * is followed. Screens are driven through their own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Activities the app opened and has not finished, the top last. */
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start(80);
    }

    @After
    public void stopApp() throws Exception {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        resetStatics();
        StandInServer.stop();
    }

    /** The app's start: SplashActivity, then whatever it opens within the time given. */
    protected Activity start() {
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return follow(5000);
    }

    /**
     * The app's start, then its login form with the given account, until MainActivity shows the
     * home categories.
     */
    protected net.pellato.android.duxue.module.main.MainActivity login(String user, String password) {
        start();
        click(R.id.btn_login);
        type(R.id.username, user);
        type(R.id.password, password);
        click(R.id.login_btn);
        waitFor("the home categories", () -> top() instanceof net.pellato.android.duxue.module.main.MainActivity
                && ((android.widget.GridView) view(R.id.gv_home_categories)).getCount() > 0, 20000);
        return top(net.pellato.android.duxue.module.main.MainActivity.class);
    }

    /**
     * A restart of the app's process: every screen closes, what lives in memory is lost, what was
     * stored stays, and the app starts again.
     */
    protected Activity restart() throws Exception {
        stopAll();
        resetStatics();
        RuntimeEnvironment.getApplication().onCreate();
        return start();
    }

    protected <A extends Activity> A open(Intent intent) {
        return open(intent, -1);
    }

    @SuppressWarnings("unchecked")
    private <A extends Activity> A open(Intent intent, int requestCode) {
        Class<A> type;
        try {
            type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        requestCodes.add(requestCode);
        changed = true;
        idle(50);
        return controller.get();
    }

    /** The screen on top. */
    protected Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    protected <A extends Activity> A top(Class<A> type) {
        Activity top = top();
        if (!type.isInstance(top)) {
            throw new AssertionError("on top: " + top.getClass().getSimpleName() + ", not " + type.getSimpleName()
                    + "\n" + screen());
        }
        return (A) top;
    }

    /**
     * Runs the app for up to the given time, following each activity the top screen starts and
     * each finish (handing a result to the screen that asked for it), until the screens settle.
     */
    protected Activity follow(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (!step()) {
                if (printScreens && changed && !stack.isEmpty()) {
                    changed = false;
                    System.out.println(screen());
                }
                continue;
            }
            end = Math.max(end, System.currentTimeMillis() + 300);
        }
        return stack.isEmpty() ? null : top();
    }

    /** Runs until the condition holds, following screens; fails with the screen after the time given. */
    protected void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + millis + " ms for " + what + "\n" + screen());
            }
            idle(20);
            step();
        }
    }

    /** Follows one start or finish of the top screen; true if something changed. */
    private boolean step() {
        if (stack.isEmpty()) {
            return false;
        }
        Activity top = top();
        ShadowActivity shadow = shadowOf(top);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.intent.getComponent() == null) {
            outside.add(started.intent);
            return true;
        }
        if (started != null) {
            open(started.intent, started.requestCode);
            return true;
        }
        if (fromApp != null && fromApp.getComponent() != null) {
            open(fromApp, -1);
            return true;
        }
        if (fromApp != null) {
            outside.add(fromApp);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                finishAt(i);
                return true;
            }
        }
        return false;
    }

    /** Intents for other apps (a viewer, a chooser, the installer) that the app started, oldest first. */
    protected final List<Intent> outside = new ArrayList<>();
    /** The request code each screen of the stack was started with (-1: none). */
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Whether the top screen changed since the screen was last printed. */
    private boolean changed;
    /** Prints each screen the app settles on (the start command). */
    protected boolean printScreens;

    private void finishAt(int i) {
        ActivityController<? extends Activity> done = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        changed = true;
        ShadowActivity shadow = shadowOf(done.get());
        done.pause().stop().destroy();
        if (i == stack.size() && !stack.isEmpty()) {
            Activity under = top();
            if (requestCode >= 0) {
                shadowOf(under).receiveResult(done.get().getIntent(), shadow.getResultCode(),
                        shadow.getResultIntent());
            }
            stack.get(stack.size() - 1).resume();
        }
        idle(20);
    }

    /** Back, as the key: the top screen handles it (and may finish). */
    protected void back() {
        top().onBackPressed();
        follow(500);
    }

    private void stopAll() {
        while (!stack.isEmpty()) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        requestCodes.clear();
    }

    /** Lets the main looper run for the given (fake and real) time. */
    protected void idle(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = null;
        if (dialog != null && dialog.isShowing()) {
            v = dialog.findViewById(id);
        }
        if (v == null) {
            v = top().findViewById(id);
        }
        if (v == null) {
            throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                    + " on " + top().getClass().getSimpleName());
        }
        return (V) v;
    }

    protected void type(int id, String text) {
        EditText edit = view(id);
        edit.setText(text);
    }

    /** Taps the view and follows what it opens. */
    protected void click(int id) {
        click(view(id));
    }

    /** Taps the view and follows what it opens. */
    protected void click(View v) {
        if (!v.performClick()) {
            throw new AssertionError("nothing handles a tap on " + v);
        }
        follow(300);
    }

    /** Taps the row of a list or grid that shows the given text. */
    protected void clickItem(int listId, String text) {
        AdapterView<?> list = view(listId);
        idle(50);
        clickItem(list, text);
    }

    /** Taps the row of the list or grid that shows the given text. */
    protected void clickItem(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                follow(300);
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list) + "\n" + screen());
    }

    /** The texts of the visible text views under the view, in layout order, rows of lists included. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                out.add(s.toString().trim());
            }
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount() && i < 30; i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** What the top screen shows: its class, title bar and texts, an open dialog and the last toast. */
    protected String screen() {
        if (stack.isEmpty()) {
            return "(no screen)";
        }
        Activity top = top();
        StringBuilder b = new StringBuilder("== ").append(top.getClass().getSimpleName());
        View title = top.findViewById(R.id.tv_top_bar_title);
        if (title instanceof TextView && ((TextView) title).getText().length() > 0) {
            b.append(": ").append(((TextView) title).getText());
        }
        b.append("\n").append(String.join(" | ", texts(top.getWindow().getDecorView())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            b.append("\n[dialog] ").append(String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            b.append("\n[toast] ").append(ShadowToast.getTextOfLatestToast());
        }
        return b.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Forgets what the app keeps in static fields, as the end of its process would: its
     * singletons, the shared state on MyApplication, the request queue, the database helper, the
     * image loader and the chat session.
     */
    protected static void resetStatics() throws Exception {
        com.easemob.chat.EMChatManager.getInstance().logout(null);
        for (String listeners : new String[]{"connectionListeners", "messageListeners"}) {
            Field f = com.easemob.chat.EMChatManager.class.getDeclaredField(listeners);
            f.setAccessible(true);
            ((List<?>) f.get(com.easemob.chat.EMChatManager.getInstance())).clear();
        }
        Field queue = net.pellato.android.duxue.common.util.volley.VolleyUtil.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((com.android.volley.RequestQueue) queue.get(null)).stop();
        }
        net.pellato.android.duxue.common.util.database.DatabaseHelper.getInstance().close();
        ImageLoader.getInstance().destroy();
        if (MyApplication.getInstance() != null && MyApplication.getInstance().getJobManager() != null) {
            MyApplication.getInstance().getJobManager().stop();
        }
        // Each static field the app writes, back to the value its declaration gives.
        Object[][] fields = {
                {MyApplication.class, "instance", null}, {MyApplication.class, "mainActivity", null},
                {MyApplication.class, "stateCode", 0}, {MyApplication.class, "currentTab", 0},
                {MyApplication.class, "pendingTab", 0}, {MyApplication.class, "sessionCount", 0},
                {MyApplication.class, "pendingCount", 0}, {MyApplication.class, "unreadCount", 0},
                {MyApplication.class, "isLoginChecked", false}, {MyApplication.class, "isNotifyEnabled", false},
                {MyApplication.class, "isSoundEnabled", true}, {MyApplication.class, "isUpdating", false},
                {MyApplication.class, "currentUser", null},
                {net.pellato.android.duxue.config.AppConfig.class, "instance", null},
                {net.pellato.android.duxue.common.util.database.DatabaseHelper.class, "instance", null},
                {net.pellato.android.duxue.common.util.volley.VolleyUtil.class, "requestQueue", null},
                {net.pellato.android.duxue.common.util.volley.VolleyUtil.class, "imageLoader", null},
                {net.pellato.android.duxue.common.util.asynchttp.FileTransferClient.class, "instance", null},
                {net.pellato.android.duxue.common.Common.class, "instance", null},
                {net.pellato.android.duxue.common.Common.class, "schoolClasses", null},
                {net.pellato.android.duxue.common.Common.class, "currentClass", null},
                {net.pellato.android.duxue.common.Common.class, "currentUser", null},
                {net.pellato.android.duxue.common.Common.class, "loginAtOtherPlatform", false},
                {net.pellato.android.duxue.common.Common.class, "initialized", false},
                {net.pellato.android.duxue.common.applib.controller.HXSDKHelper.class, "instance", null},
                {net.pellato.android.duxue.common.widget.ProgressDialog.class, "instance", null},
                {net.pellato.android.duxue.common.widget.ProgressHorizontalDialog.class, "instance", null},
                {net.pellato.android.duxue.module.chat.ContactsActivity.class, "instance", null},
                {net.pellato.android.duxue.module.chat.ContactsActivity.class, "teacherContacts", new ArrayList<>()},
                {net.pellato.android.duxue.module.chat.ContactsActivity.class, "studentContacts", new ArrayList<>()},
                {net.pellato.android.duxue.module.chat.ContactsActivity.class, "groupContacts", new ArrayList<>()},
                {net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity.class, "teacherContacts", new ArrayList<>()},
                {net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity.class, "studentContacts", new ArrayList<>()},
                {net.pellato.android.duxue.module.mine.upgrabclass.PreviewActivity.class, "instance", null},
                {net.pellato.android.duxue.module.home.leave.LeaveForType.SelectSymptomTypeActivity.class, "instance", null},
                {net.pellato.android.duxue.module.home.leave.LeaveForType.AskForLeaveTotalTypeActivity.class, "instance", null},
                {net.pellato.android.duxue.module.launch.ChooseCityActivity.class, "instance", null},
                {net.pellato.android.duxue.module.main.MainActivity.class, "tabHost", null},
                {net.pellato.android.duxue.module.home.exercise.IntelligenceShoesActivity.class, "locusVisible", false},
                {net.pellato.android.duxue.module.home.leave.LeavesStatisticsFragment.class, "weekOffset", 0},
                {com.renvenia.ui.activity.ArticlesListActivity.class, "isGroupedMode", false},
                {com.renvenia.ui.activity.WebViewActivity.class, "imageHtmlList", new ArrayList<String>()},
                {com.renvenia.ui.fragment.FragmentOnline.class, "enabled", true},
                {com.renvenia.util.NotificationUtil.class, "notificationManager", null},
                {com.renvenia.widget.AppUpdateDialog.class, "notificationManager", null},
                {com.renvenia.widget.AppUpdateDialog.class, "downloadProgress", 0},
                {com.renvenia.widget.AppUpdateDialog.class, "notificationBuilder", null},
                {com.renvenia.widget.AppUpdateDialog.class, "dialogShown", false},
                {com.renvenia.floatwindow.MyWindowManager.class, "noticeWindow", null},
                {de.greenrobot.event.EventBus.class, "defaultInstance", null}};
        for (Object[] f : fields) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, f[2]);
        }
    }

    // ---- helpers the job tests share

    /** The app's string of the resource. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The text the text view shows. */
    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Whether the top screen (its texts, an open dialog, the last toast) shows the text anywhere. */
    protected boolean shows(String text) {
        return screen().contains(text);
    }

    /** Whether a text view of the top screen shows exactly this text. */
    protected boolean showsText(String text) {
        return texts(top().getWindow().getDecorView()).contains(text);
    }

    /** Taps a view a person can see, and follows what it opens. */
    protected void tap(int id) {
        assertTrue("not shown: " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id)
                + "\n" + screen(), view(id).isShown());
        click(id);
    }

    /** Taps the positive button of the alert dialog shown last. */
    protected void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(300);
    }

    /** Taps the view of the popup window shown last. */
    protected void tapInPopup(int id) {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        assertTrue(window.getContentView().findViewById(id).performClick());
        follow(300);
    }

    /** The Mine tab of the main screen. */
    protected void mineTab() {
        MainActivity.tabHost.setCurrentTab(2);
        follow(500);
    }

    /** The row of the list or grid (as its adapter makes it) that shows the text. */
    protected View rowOf(AdapterView<?> list, String text) {
        return list.getAdapter().getView(positionOf(list, text), null, list);
    }

    /** The position in the list or grid of the row that shows the text. */
    protected int positionOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + texts(list) + "\n" + screen());
    }

    /** Holds a finger on the row of the list that shows the text. */
    protected void longPress(int listId, String text) {
        longPress((AdapterView<?>) view(listId), text);
    }

    protected void longPress(AdapterView<?> list, String text) {
        int i = positionOf(list, text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i,
                list.getAdapter().getItemId(i));
        follow(300);
    }

    /** Taps the row at the position of a list or grid (rows that show only pictures) and follows what it opens. */
    protected void clickItemAt(int listId, int position) {
        AdapterView<?> list = view(listId);
        idle(50);
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        follow(500);
    }

    /** Opens the date and time dialog of the field, turns its wheels to the time (minutes in tens) and confirms. */
    protected void pickTime(int field, Calendar time) {
        click(field);
        DatePicker date = view(R.id.datePicker);
        date.getYearPicker().setValue(time.get(Calendar.YEAR));
        date.getMonthPicker().setValue(time.get(Calendar.MONTH));
        date.getDayPicker().setValue(time.get(Calendar.DAY_OF_MONTH));
        TimePicker clock = view(R.id.timePicker);
        clock.getHourPicker().setValue(time.get(Calendar.HOUR_OF_DAY));
        clock.getMinPicker().setValue(time.get(Calendar.MINUTE) / 10);
        click(R.id.confirmBtn);
    }

    /** From the start screen: the login form with the account. */
    protected void logIn(String user, String password) {
        tap(R.id.btn_login);
        type(R.id.username, user);
        type(R.id.password, password);
        tap(R.id.login_btn);
    }

    /**
     * Another user on this device: signs out as the settings screen does (the chat, then the
     * session), restarts the app and logs in until the home categories show.
     */
    protected void switchUser(String user, String password) throws Exception {
        HXSDKHelper.getInstance().logout(true, null);
        Common.logout(true);
        restart();
        logIn(user, password);
        waitFor("the home categories", () -> top() instanceof MainActivity
                && ((AdapterView<?>) view(R.id.gv_home_categories)).getCount() > 0, 20000);
    }

    /**
     * Another user through the screens: back to the home screen, Mine, settings, log out until the
     * start screen shows, then the login form until a new home screen shows its categories.
     */
    protected void switchUserThroughSettings(String user, String password) {
        while (!(top() instanceof MainActivity)) {
            back();
        }
        Activity before = top();
        mineTab();
        click(R.id.rl_setting);
        click(R.id.tv_logout);
        waitFor("the start screen", () -> top() instanceof RegisterActivity, 10000);
        logIn(user, password);
        waitFor("the home", () -> top() instanceof MainActivity && top() != before, 20000);
        MainActivity.tabHost.setCurrentTab(0);
        waitFor("the home categories", () -> top().findViewById(R.id.gv_home_categories) != null
                && ((AdapterView<?>) top().findViewById(R.id.gv_home_categories)).getCount() > 0, 5000);
    }

    /** A picture file on the device's storage: a JPEG in DCIM. */
    protected static File picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A picture in the device's gallery: a JPEG in DCIM and its row in the media store. */
    protected File galleryPicture(String name) throws Exception {
        File file = picture(name);
        addToGallery(file);
        return file;
    }

    /** The device's media store in this test, once a picture is added. */
    private MediaStoreRows mediaStore;

    /** Adds the picture file to the device's media store; returns its content URI, as a gallery hands it out. */
    protected Uri addToGallery(File picture) {
        if (mediaStore == null) {
            mediaStore = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        }
        mediaStore.paths.add(picture.getPath());
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaStore.paths.size());
    }

    /** A content provider of the device that only answers queries (the media store, the contacts). */
    public abstract static class QueryOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The device's media store as the album and a picked picture's URI read it: the pictures added,
     * newest first (as the album asks); a URI that ends in a number names that picture alone.
     */
    public static class MediaStoreRows extends QueryOnlyProvider {
        final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            String last = uri.getLastPathSegment();
            for (int i = paths.size() - 1; i >= 0; i--) {
                if (!last.matches("\\d+") || Integer.parseInt(last) == i + 1) {
                    cursor.addRow(new Object[]{paths.get(i)});
                }
            }
            return cursor;
        }
    }

    /**
     * A PNG of a QR code (zxing) that holds the text; a blank picture for null. zxing misses about
     * one in twenty of the codes it draws itself, so the code is drawn at the first error
     * correction level whose picture zxing reads back, as the app's scanner reads it.
     */
    protected static File qrCodePicture(String text) throws Exception {
        int[] pixels = pixels(new BitMatrix(300));
        for (int level = 0; text != null && level < ErrorCorrectionLevel.values().length; level++) {
            pixels = pixels(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.values()[level])));
            if (readsBack(pixels)) {
                break;
            }
        }
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 300, 300, pixels, 0, 300);
        File file = File.createTempFile("qrcode", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file;
    }

    private static int[] pixels(BitMatrix matrix) {
        int[] pixels = new int[300 * 300];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = matrix.get(i % 300, i / 300) ? 0xff000000 : 0xffffffff;
        }
        return pixels;
    }

    private static boolean readsBack(int[] pixels) {
        try {
            new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }

    /** On the QR scanner: taps the album, and picks the picture in the gallery the chooser offers. */
    protected void pickPictureOnScanner(File picture) {
        Uri picked = addToGallery(picture);
        Activity scanner = top(QRCodeActivity.class);
        assertTrue(view(R.id.tv_top_bar_right).performClick());
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        follow(300);
    }

    /** Hands the picture back, as a gallery app would, for the top screen's request to another app. */
    protected void pickPictureFor(Intent asked, File picture) {
        shadowOf(top()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** In the album: the first pictures (the newest), then done. */
    protected void pickFromAlbum(int count) {
        top(XiangCeActivity.class);
        for (int i = 0; i < count; i++) {
            clickItemAt(R.id.gv_photos, i);
        }
        click(R.id.tv_top_bar_right);
    }

    /** On a form's picture grid: its last cell ("add"), "from the album", the first pictures, done. */
    protected void addFromAlbum(int count) {
        clickItemAt(R.id.gv_pictures, ((AdapterView<?>) view(R.id.gv_pictures)).getCount() - 1);
        click(R.id.tv_choice_1);
        pickFromAlbum(count);
    }

    /** What the stand-in answers a GET of the path and query, asked with the signed-in user's token. */
    protected static JsonObject getFromStandIn(String pathAndQuery) throws Exception {
        return getFromStandIn(pathAndQuery, Common.getInstance().getAccessToken());
    }

    /** What the stand-in answers a GET of the path and query, asked with the token when one is given. */
    protected static JsonObject getFromStandIn(String pathAndQuery, String token) throws Exception {
        String url = "http://www.school-app.example/" + pathAndQuery
                + (token == null ? "" : (pathAndQuery.contains("?") ? "&" : "?") + "access_token=" + token);
        try (InputStream in = new URL(url).openStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A form POST to the stand-in, as the school's staff or another device send it outside this app; fails on an error. */
    protected static JsonObject postToStandIn(String path, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/" + path + ".honggu").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject o = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertFalse(path + ": " + o, o.has("error"));
            return o;
        }
    }

    /** Sends a message through the chat relay, as another user's device or the school's server would. */
    protected static void relay(String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.school-app.example/im/send").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The unread notifications of this type stored on the device. */
    protected static long unreadNotifications(String type) {
        try {
            return DatabaseHelper.getInstance().getDao(Notification.class).queryBuilder().where()
                    .eq("type", type).and().eq("read_status", false).countOf();
        } catch (SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The bytes the stand-in serves at the URL; null if it answers other than 200. */
    protected static byte[] download(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The start of today, in seconds. */
    protected static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The newest row of the stand-in's table whose field shows the value; null if none. */
    protected static JsonObject storedRow(String table, String field, String value) {
        JsonObject found = null;
        for (JsonObject row : StandInServer.rows(table)) {
            if (row.has(field) && value.equals(row.get(field).getAsString())) {
                found = row;
            }
        }
        return found;
    }

    /** The newest row of the stand-in's table whose field shows the value; fails if there is none. */
    protected static JsonObject existingRow(String table, String field, String value) {
        JsonObject found = storedRow(table, field, value);
        assertFalse("no " + table + " row with " + field + " " + value + ": " + StandInServer.rows(table), found == null);
        return found;
    }
}
