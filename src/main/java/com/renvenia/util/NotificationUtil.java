/*
 * Turns incoming chat messages, group membership events and server status events into Android
 * status-bar notifications that open MainActivity. The show methods build an Intent with extras,
 * pick an id with getNotifyId and pass both to postNotification, which builds the notification,
 * throttles its sound and vibration, and posts it. dispatchChatNotification and both status
 * methods first look in Common's push-notification map for a "type/id" key; when the key is
 * present they remove it and post nothing, so each key suppresses one local notification. Group
 * membership events also edit the local ORMLite tables and refresh open screens, and teacher
 * approval events reload the user's classes over the network.
 */
package com.renvenia.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.UsersClassesRequest;
import net.pellato.android.duxue.entity.response.UsersClassesResponse;
import net.pellato.android.duxue.module.main.MainActivity;

public class NotificationUtil {
    private static final String TAG = NotificationUtil.class.getSimpleName();
    /**
     * Set on the first call to getNotificationManager and reused after that; postNotification
     * looks up its own manager instead.
     */
    private static NotificationManager notificationManager = null;

    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MyApplication.getInstance().getSystemService(
                    Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Routes a message by type. "chat" and "groupchat" go to their show methods unless the push
     * map already holds the key type/id, e.g. "chat/42" for a chat message with id 42; in that
     * case the key is removed and nothing is shown. Any other non-empty type is ignored, and an
     * empty or null type is only logged.
     */
    public static void dispatchChatNotification(ChatMessage message, Contact contact) {
        if (TextUtils.isEmpty(message.getType())) {
            LogUtil.e(TAG, "startNotifications: TextUtils.isEmpty(chatMessage.getType())");
        } else if (message.getType().equals("chat")) {
            if (Common.getInstance().getPushNotifications()
                    .containsKey("chat" + "/" + message.getId())) {
                Common.getInstance().getPushNotifications()
                        .remove("chat" + "/" + message.getId());
            } else {
                showChatNotification(message, contact);
            }
        } else if (message.getType().equals("groupchat")) {
            if (Common.getInstance().getPushNotifications()
                    .containsKey("groupchat" + "/" + message.getId())) {
                Common.getInstance().getPushNotifications()
                        .remove("groupchat" + "/" + message.getId());
            } else {
                showGroupChatNotification(message, contact);
            }
        }
    }

    /**
     * Shows a one-to-one chat notification titled with the sender's nickname. The notify id comes
     * from the contact id, so each contact has one slot: a newer message from the same contact
     * replaces the older notification, while messages from different contacts stack. This method
     * does not check the push map; that check happens only in dispatchChatNotification.
     */
    public static void showChatNotification(ChatMessage message, Contact contact) {
        String contentText = getMessagePreview(message);
        // stateCode is a shared static on the application. It is set before posting, so it changes
        // even if the user never taps the notification.
        MyApplication.stateCode = 1;
        Intent intent = new Intent();
        intent.putExtra("notification_type", "chat");
        intent.setClass(MyApplication.getInstance(), MainActivity.class);
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP removes
        // activities stacked above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Ids are passed as strings, so the receiving side has to parse them back into numbers.
        intent.putExtra("notification_from", String.valueOf(contact.getId()));
        intent.putExtra("class_id", String.valueOf(contact.getClassId()));
        int notifyId = getNotifyId("chat", contact.getId());
        postNotification(intent, message.getBodyNickName(), contentText, notifyId);

    }

    /**
     * Shows a group message under the room name. The mute check uses the message's unique id,
     * while notification_from and the notify id use the contact's room uuid and id. Each group
     * gets its own slot under the "groupchat" base, e.g. contact id 7 gives 12376581 + 7 =
     * 12376588.
     */
    public static void showGroupChatNotification(ChatMessage message, Contact contact) {
        // body type 4 never raises a notification
        if (message.getBodyType() == 4
                || !Common.getInstance().isRoomNotificationEnabled(message.getUniqueId())) {
            return;
        }
        String contentText = getMessagePreview(message);
        MyApplication.stateCode = 1;
        Intent intent = new Intent();
        intent.putExtra("notification_type",
                "groupchat");
        intent.setClass(MyApplication.getInstance(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notification_from", String.valueOf(contact.getRoomUuid()));
        intent.putExtra("class_id", String.valueOf(contact.getClassId()));
        int notifyId = getNotifyId("groupchat", contact.getId());
        postNotification(intent, contact.getRoomName(), contentText, notifyId);
    }

    /**
     * Handles a group membership event for the given room contact. A null contact returns at once,
     * and notification.getMethod() must be non-null. "delete" and "disband" clean local storage
     * and refresh the UI, then go on to the posting step. "quit" and "add" only refresh and then
     * return. Any other method reaches the posting step with empty text.
     */
    public static void showGroupStatusNotification(Notification notification, Contact contact) {
        Logger.d("startGroupStatusNotification", new Object[0]);
        String contentText = "";
        if (contact == null) {
            return;
        }
        MyApplication.stateCode = 1;
        Intent intent = new Intent();
        intent.putExtra("notification_type", "groupchat");
        intent.setClass(MyApplication.getInstance(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("class_id", String.valueOf(contact.getClassId()));
        // Placeholder name used only in the delete and disband texts when the room has no name.
        String name = "未命名群组";
        if (!TextUtils.isEmpty(contact.getRoomName())) {
            name = contact.getRoomName();
        }
        LogUtil.e(TAG, "收到聊天通知: " + notification.getMethod());
        if (notification.getMethod().equals("delete")) {
            contentText = "您已经被管理员从" + name + "群组移出";
            try {
                Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                Dao chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                // The contact row for the room is deleted. Every query is limited to the client id
                // and the current user, so rows belonging to other users or app ids are untouched.
                DeleteBuilder deleteBuilder = contactDao.deleteBuilder();
                deleteBuilder.where()
                        .eq("app_id", AppConfig.getInstance().getClientId())
                        .and()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("room_uuid", contact.getRoomUuid());
                deleteBuilder.delete();
                UpdateBuilder updateBuilder = chatMessageDao.updateBuilder();
                updateBuilder.where()
                        .eq("body_app_id",
                                AppConfig.getInstance().getClientId())
                        .and()
                        .eq("unique_id", contact.getRoomUuid())
                        .and()
                        .eq("current_user_id",
                                Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("disable", false);
                // Only rows with disable false are matched and set to true. Removal keeps the
                // room's messages in the table rather than deleting them.
                updateBuilder.updateColumnValue("disable", true);
                updateBuilder.update();
            } catch (SQLException localSQLException1) {
            }
            // The badge update is keyed by the same id that this room's chat notifications use.
            NormalUtil.updateWechatMessageBadge(Integer.valueOf(
                    getNotifyId("groupchat", contact.getId())));
            NormalUtil.broadcastNewMessage(null);
            clearActiveChat(contact.getId());
            // Closes the group chat screen only when it is showing this same contact.
            if ((MyApplication.getInstance().groupChatActivity != null)
                    && (MyApplication.getInstance().groupChatActivity.getContactId() == contact.getId())) {
                MyApplication.getInstance().groupChatActivity.finish();
            }
        } else if (notification.getMethod().equals("disband")) {
            contentText = "您所在的群组" + name + "已解散";
            try {
                Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                Dao chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                DeleteBuilder deleteBuilder = contactDao.deleteBuilder();
                deleteBuilder.where()
                        .eq("app_id", AppConfig.getInstance().getClientId())
                        .and()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("room_uuid", contact.getRoomUuid());
                deleteBuilder.delete();
                // Disbanding deletes the room's messages outright, unlike "delete" above, which
                // only disables them.
                DeleteBuilder deleteBuilder1 = chatMessageDao.deleteBuilder();
                deleteBuilder1.where()
                        .eq("body_app_id",
                                AppConfig.getInstance().getClientId())
                        .and()
                        .eq("current_user_id",
                                Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("unique_id", contact.getRoomUuid());
                deleteBuilder1.delete();
            } catch (SQLException localSQLException2) {
            }
            NormalUtil.updateWechatMessageBadge(Integer.valueOf(
                    getNotifyId("groupchat", contact.getId())));
            NormalUtil.updateWechatMessageBadge(null);
            NormalUtil.broadcastNewMessage(null);
            clearActiveChat(contact.getId());
            if ((MyApplication.getInstance().groupChatActivity != null)
                    && (MyApplication.getInstance().groupChatActivity.getContactId() == contact.getId())) {
                MyApplication.getInstance().groupChatActivity.finish();
            }
        } else {
            // "quit" and "add" return here, so no notification is posted for them; only the
            // broadcast and the contact list reload happen.
            if (notification.getMethod().equals("quit")) {
                contentText = "群成员退出" + contact.getRoomName();
                intent.putExtra("notification_from", String.valueOf(contact.getRoomUuid()));
                NormalUtil.broadcastNewMessage(null);
                clearActiveChat(contact.getId());
                return;
            }
            if (notification.getMethod().equals("add")) {
                contentText = "您已被管理员加入" + contact.getRoomName() + "群组";
                intent.putExtra("notification_from", String.valueOf(contact.getRoomUuid()));
                NormalUtil.broadcastNewMessage(null);
                clearActiveChat(contact.getId());
                return;
            }
        }
        // Reached by delete, disband and unrecognised methods. Posting depends on the new-message
        // setting and then on the push map, keyed by notification type and id. The title is the
        // raw room name, not the fallback name.
        if (Common.getInstance().isNewMessageNotification()) {
            if (Common.getInstance().getPushNotifications()
                    .containsKey(notification.getType() + "/" + notification.getId())) {
                Common.getInstance().getPushNotifications()
                        .remove(notification.getType() + "/" + notification.getId());
            } else {
                // Uses the room's groupchat id, so this replaces any chat notification still shown
                // for the same room.
                int notifyId = getNotifyId("groupchat", contact.getId());
                String title = contact.getRoomName();
                postNotification(intent, title, contentText, notifyId);
            }
        }
    }

    /**
     * Posts a notification for a server status event such as an audit, homework or device alert. A
     * matching type/id key in the push map is consumed and nothing is shown. Otherwise the switch
     * sets extras and stateCode per type, and unlisted types return without posting.
     */
    public static void showStatusNotification(Notification notification) {
        Logger.d("startStatusNotification: type: " + notification.getType()
                + ", title: " + notification.getTitle()
                + ", content: " + notification.getDescription(), new Object[0]);
        if (Common.getInstance().getPushNotifications()
                .containsKey(notification.getType() + "/" + notification.getId())) {
            Common.getInstance().getPushNotifications()
                    .remove(notification.getType() + "/" + notification.getId());
            LogUtil.e(TAG, "startStatusNotification: return");
        } else {
            Intent intent = new Intent();
            String type = notification.getType();
            intent.putExtra("notification_type", type);

            // relate_id is attached only for positive ids, so a missing extra means the id was
            // zero or negative.
            if (notification.getRelateId() > 0) {
                intent.putExtra("relate_id", notification.getRelateId());
            }
            intent.setClass(MyApplication.getInstance(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // With identity 0, every type other than chat and groupchat gets the default base
            // 912376581. All status notifications therefore share one slot, and each new one
            // replaces the last.
            int notifyId = getNotifyId(type, 0);
            switch (type) {
                case "student_audit":
                case "teacher_audit":
                    // class_id is put as an int for audit, leave-message, teacher result and
                    // device events, but as a String for class_message and homework. Readers of
                    // the extra must handle both types.
                    if (notification.getClassId() > 0) {
                        intent.putExtra("class_id", notification.getClassId());
                    }
                    // Audit events are the only status type that sets stateCode 2.
                    MyApplication.stateCode = 2;
                    break;

                case "class_message":
                    //校讯通
                    if (notification.getClassId() > 0) {
                        intent.putExtra("class_id",
                                String.valueOf(notification.getClassId()));
                    }
                    MyApplication.stateCode = 0;
                    break;
                case "homework":
                    if (notification.getClassId() > 0) {
                        intent.putExtra("class_id",
                                String.valueOf(notification.getClassId()));
                    }
                    MyApplication.stateCode = 0;
                    break;
                case "school_news":
                    //校园新闻
                    MyApplication.stateCode = 0;
                    break;
                case "student_leave_message":
                    //留言
                    if (notification.getClassId() > 0) {
                        intent.putExtra("class_id",
                                notification.getClassId());
                    }
                    MyApplication.stateCode = 0;
                    break;

                case "teacher_pass":
                    Logger.d("type.equals(Notification.TYPE_TEACHER_PASS)", new Object[0]);
                    //教师申请加入班级成功
                    if (notification.getClassId() > 0) {
                        intent.putExtra("class_id",
                                notification.getClassId());
                    }

                    MyApplication.stateCode = 0;
                    // Reloads classes with error toasts off, so a failed reload shows the user
                    // nothing.
                    refreshUsersClasses(false);
                    break;
                case "teacher_nay":
                    //教师申请加入班级失败
                    if (notification.getClassId() > 0) {
                        intent.putExtra("class_id",
                                notification.getClassId());
                    }

                    MyApplication.stateCode = 0;
                    refreshUsersClasses(false);
                    break;
                case "low_battery":
                case "range_in":
                case "range_out":
                    if (notification.getClassId() > 0) {
                        intent.putExtra("class_id",
                                notification.getClassId());
                    }

                    MyApplication.stateCode = 0;
                    break;
                case "signin":
                    // Sign-in events are not shown to a current user whose type is 1;
                    // getCurrentUser() must be non-null here.
                    if (Common.getInstance().getCurrentUser().getType() == 1) {
                        return;
                    }
                    MyApplication.stateCode = 0;
                    break;
                default:
                    return;
            }
            postNotification(intent, notification.getTitle(), notification.getDescription(), notifyId);
        }
    }


    //刷新班级
    public static void refreshUsersClasses(final boolean showErrorToast) {
        // Requests the user's classes with caching off. On success it stores the result in Common
        // and makes the first class current when the list is non-empty. onCache calls an empty
        // handler, so cached responses change nothing. On error a toast appears only when
        // showErrorToast is true, and the server's text from a CustomError is preferred over the
        // default message. onFinish2 dismisses the shared ProgressDialog whether or not this call
        // showed it.
        UsersClassesRequest request = new UsersClassesRequest(
                new ResponseListener<UsersClassesResponse>() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(UsersClassesResponse usersClassesResponse) {
                        onClassesEmpty(usersClassesResponse);
                    }

                    @Override
                    public void onSuccess(UsersClassesResponse usersClassesResponse) {
                        storeUsersClasses(usersClassesResponse);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (showErrorToast) {
                            String errorMessage = "获取新班级失败，请退出帐号后重新登录";
                            if (error instanceof CustomError) {
                                CustomError newError = (CustomError) error;
                                // Every nested level may be null. The server text is used only
                                // when all levels exist and the text is non-empty; otherwise the
                                // default message is shown below.
                                if (newError != null && newError.getResponse() != null &&
                                        newError.getResponse().getError() != null &&
                                        !TextUtils.isEmpty(newError.getResponse().getError().getError())) {
                                    errorMessage = newError.getResponse().getError().getError();
                                    Toast.makeText(MyApplication.getInstance(),
                                            errorMessage, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            Toast.makeText(MyApplication.getInstance(),
                                    errorMessage,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    public void storeUsersClasses(UsersClassesResponse response) {
                        if (response != null && response.getClasses() != null) {
                            Common.getInstance().setSchoolClasses(response);
                            // An empty class list is still stored, but the current class is left
                            // unchanged in that case.
                            if (!response.getClasses().isEmpty()) {
                                Common.getInstance().setCurrentClass(response.getClasses().get(0));
                            }
                        }
                    }

                    public void onClassesEmpty(UsersClassesResponse response) {
                    }
                }
        );
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Builds the notification body text. Body types 0, 4 and 5 show the content as is, types 1 to
     * 3 show bracketed placeholders for image, voice and location, and any other type shows an
     * unknown-type placeholder.
     */
    public static String getMessagePreview(ChatMessage message) {
        switch (message.getBodyType()) {
            case 0:
            case 4:
            case 5:
                return message.getBodyContent();
            case 1:
                return "[图片]";
            case 2:
                return "[语音]";
            case 3:
                return "[位置]";
            default:
                return "[未知类型]";
        }
    }

    /**
     * Fills a platform Notification directly, using the same sound, vibration and light rules that
     * postNotification applies to its builder-made notification.
     */
    public static void configureNotification(Context context,
                                             android.app.Notification notification,
                                             String title, String text,
                                             PendingIntent intent) {
        notification.setLatestEventInfo(context, title, text, intent);
        // This is an assignment, not an OR, so any flags already set are replaced;
        // FLAG_SHOW_LIGHTS is added later.
        notification.flags = android.app.Notification.FLAG_AUTO_CANCEL;

        long now = System.currentTimeMillis();
        // The sound throttle is shared with postNotification through the time stored in Common. An
        // alert is audible only if at least 5000 ms have passed since that time, and only audible
        // alerts update it. For alerts at 0 s, 3 s and 6 s: the first sounds, the second is silent
        // because 3000 < 5000, and the third sounds because 6000 >= 5000.
        boolean enabledSound = now - Common.getInstance().getLastLoginTime() >= 5000L;
        if (enabledSound) {
            Common.getInstance().setLastLoginTime(now);
        }

        if (enabledSound) {
            if (Common.getInstance().isNotificationSound()) {
                notification.defaults |= android.app.Notification.DEFAULT_SOUND;
            }
            if (Common.getInstance().isNotificationVibrate()) {
                // Android reads this pattern as wait 100 ms, vibrate 200 ms, pause 300 ms, vibrate
                // 200 ms.
                notification.vibrate = new long[]{
                        100L, 200L, 300L, 200L
                };
            }
        } else {
            // Inside the throttle window the notification is posted with no sound and no
            // vibration.
            notification.sound = null;
            notification.vibrate = null;
        }

        notification.defaults |= android.app.Notification.DEFAULT_LIGHTS;
        // This is the same value as 0xff00ff00 in postNotification; the LED blinks 300 ms on and
        // 1000 ms off.
        notification.ledARGB = -16711936;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;
    }

    /**
     * Reloads the contacts screen when it is open and does nothing otherwise.
     */
    private static void clearActiveChat(int roomUuiId) {
        if (Common.getInstance().getContactsActivity() == null) {
            return;
        }
        Common.getInstance().getContactsActivity().reloadContacts();
    }

    /**
     * Returns a per-type base plus identity: "chat" and "groupchat" each have their own base, and
     * every other type shares one. For example, ("chat", 5) gives 112376581 + 5 = 112376586. The
     * sum is computed as a long; if it would reach Integer.MAX_VALUE or more, the bare base is
     * returned, so very large identities all map to one id.
     */
    public static int getNotifyId(String type, int identity) {
        int start = 0;
        switch (type) {
            case "chat":
                start = 112376581;
                break;
            case "groupchat":
                start = 12376581;
                break;
            default:
                start = 912376581;
                break;
        }
        long id = (long) start + identity;
        if (id < Integer.MAX_VALUE) {
            start = start + identity;
        }
        return start;
    }

    /**
     * Builds the notification with big-text style, auto-cancel on tap and a small icon resolved
     * from the theme's launcherIcon attribute. It applies the same 5000 ms sound throttle as
     * configureNotification. Posting with a notifyId already in use replaces that notification.
     */
    public static void postNotification(Intent intent, String title, String contentText, int notifyId) {
        LogUtil.e(TAG, "notifyNotification: notifyId: " + notifyId
                + ", pid: " + android.os.Process.myPid()
                + ", title: " + title
                + ", content: " + contentText);
        // Extras do not tell PendingIntents apart, so the notify id is the request code. Each
        // shown notification keeps its own PendingIntent, and FLAG_UPDATE_CURRENT only refreshes
        // the extras of the notification being replaced.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getInstance(), notifyId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(contentText);
        android.app.Notification n = new NotificationCompat.Builder(MyApplication.getInstance()).setSmallIcon(ThemeUtils.resolveThemeAttr(MyApplication.getInstance(), R.attr.launcherIcon).resourceId)
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(contentText)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setStyle(textStyle)
                .setAutoCancel(true)
                .build();

        long now = System.currentTimeMillis();
        // Only an audible call moves the stored time; a throttled call leaves it unchanged. The
        // window therefore counts from the last audible alert, not from the last posted one.
        boolean enabledSound = now - Common.getInstance().getLastLoginTime() >= 5000L;
        if (enabledSound) {
            Common.getInstance().setLastLoginTime(now);
        }

        if (enabledSound) {
            if (Common.getInstance().isNotificationSound() && enabledSound) {
                n.defaults |= android.app.Notification.DEFAULT_SOUND;
            }
            if (Common.getInstance().isNotificationVibrate() && enabledSound) {
                n.vibrate = new long[]{100, 200, 300, 200};
            }
        } else {
            // Sound and vibration are cleared and DEFAULT_SOUND is not added, so a throttled
            // notification makes no sound.
            n.sound = null;
            n.vibrate = null;
        }

        n.ledARGB = 0xff00ff00;//设置灯光，
        // FLAG_SHOW_LIGHTS below is needed for this colour and the 300 ms on / 1000 ms off blink
        // to be used.
        n.ledOnMS = 300;
        n.ledOffMS = 1000;
        n.flags |= android.app.Notification.FLAG_SHOW_LIGHTS;


        NotificationManager nm = (NotificationManager) MyApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, n);//设定通知
    }
}
