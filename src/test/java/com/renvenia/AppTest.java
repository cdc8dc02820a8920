package com.renvenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.pellato.android.duxue.module.launch.SplashActivity;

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
        View v = view(id);
        if (!v.performClick()) {
            throw new AssertionError("nothing handles a tap on " + v);
        }
        follow(300);
    }

    /** Taps the row of a list or grid that shows the given text. */
    protected void clickItem(int listId, String text) {
        AdapterView<?> list = view(listId);
        idle(50);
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
}
