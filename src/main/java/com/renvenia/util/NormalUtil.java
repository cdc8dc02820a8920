package com.renvenia.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.renvenia.application.MyApplication;

import java.sql.SQLException;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.module.main.MainActivity;

/**
 * Session helpers over Common, toasts, the new-message broadcast and the tab badges of
 * MainActivity (counted from the local database: unread incoming chat messages, unread
 * notifications of the current class, unread class-audit notifications).
 */
public class NormalUtil {
    private static final String TAG = NormalUtil.class.getSimpleName();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The id of the current class as a string. Its callers use it as class_id (local queries,
     * class requests, the class picker), so it is the class, not the user.
     */
    public static String getCurrentUserId() {
        return String.valueOf(Common.getInstance().getCurrentClassId());
    }

    public static String getClassId() {
        return getCurrentUserId();
    }

    public static String getCurrentClassId() {
        return getCurrentUserId();
    }

    public static List<SchoolClass> getSchoolClasses() {
        return Common.getInstance().getSchoolClasses();
    }

    /** The stored login flag (Common.isLogin asks this, so it must not ask Common.isLogin). */
    public static boolean isLoggedIn() {
        return Common.getInstance().isLoggedIn();
    }

    public static SharedPreferences getPreferences() {
        return PreferencesUtil.getPreferences();
    }

    /** Tells the chat list that messages changed; the message rides along when there is one. */
    public static void broadcastNewMessage(ChatMessage message) {
        Intent intent = new Intent("new_message_received");
        if (message != null) {
            intent.putExtra("chat_message", message);
        }
        MyApplication.getInstance().sendBroadcast(intent);
    }

    public static void showToast(final Context context, final String text, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration > Toast.LENGTH_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToastById(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    public static void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    /** Whether this app's process is the one in the foreground. */
    public static boolean isTopActivityInApp() {
        ActivityManager manager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(MyApplication.getInstance().getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * Cancels the status-bar notification with the given id (none for null or -1) and shows the
     * number of unread incoming chat messages on the chat tab.
     */
    public static void updateWechatMessageBadge(Integer notifyId) {
        if (notifyId != null && notifyId != -1) {
            cancelNotification(notifyId);
        }
        long count = 0;
        try {
            Dao<ChatMessage, ?> dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
            count = dao.queryBuilder().where()
                    .eq("body_app_id", AppConfig.getInstance().getClientId()).and()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                    .eq("from_me", false).and()
                    .eq("delivery_status", 0).and()
                    .eq("disable", false).countOf();
        } catch (SQLException e) {
            LogUtil.error(TAG, "updateWechatMessageBadge: ", e);
        }
        showBadge(0, count);
    }

    /** Unread notifications of the current class, audits aside, on the home tab. */
    public static void updateFootPrintBadge() {
        showBadge(1, countNotifications(Common.getInstance().getCurrentClassId(), false));
    }

    /** Unread student and teacher audit notifications of all classes, on the mine tab. */
    public static void updateMineBadge() {
        long count = 0;
        List<SchoolClass> classes = getSchoolClasses();
        if (classes != null) {
            for (SchoolClass schoolClass : classes) {
                count += countNotifications(schoolClass.getId(), true);
            }
        }
        showBadge(2, count);
    }

    public static void updateMessagesBadge() {
        updateWechatMessageBadge(-1);
        updateFootPrintBadge();
        updateMineBadge();
    }

    @SuppressWarnings("unchecked")
    private static long countNotifications(int classId, boolean audits) {
        try {
            Dao dao = DatabaseHelper.getInstance().getDao(Notification.class);
            Where where = dao.queryBuilder().where();
            where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(where.eq("class_id", classId), where.eq("class_id", 0)),
                    where.eq("read_status", false),
                    audits ? where.in("type", "teacher_audit", "student_audit")
                            : where.notIn("type", "teacher_audit", "student_audit"));
            return where.countOf();
        } catch (SQLException e) {
            LogUtil.error(TAG, "countNotifications: ", e);
            return 0;
        }
    }

    /** Badge 0 chat, 1 home, 2 mine; hidden at zero, "99+" above 99. */
    private static void showBadge(final int which, final long count) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity main = MyApplication.mainActivity;
                if (main == null) {
                    return;
                }
                TextView badge = which == 0 ? main.wechatBadge : which == 1 ? main.footprintBadge : main.mineBadge;
                if (badge == null) {
                    return;
                }
                badge.setText(count > 99 ? "99+" : String.valueOf(count));
                badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
