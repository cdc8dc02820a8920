/*
 * Routes incoming chat SDK messages into the local ORMLite database, system notifications and app
 * broadcasts. receiveTextMessage moves the work to the main looper and then picks a path by
 * message type. A text or command message whose "body" attribute carries JSON becomes a
 * ChatMessage through convertMessage and is filed against its conversation contact by
 * updateContactWithMessage. An "em_apns_ext" payload, or a command from sender "1", goes to
 * storeNotification instead. When no usable contact row exists, the message is stored with
 * delivery status 4, and getContactInfo fetches the contact over Volley; its success callback
 * saves the contact and releases the held rows.
 */
package com.renvenia.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.renvenia.application.MyApplication;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.j256.ormlite.dao.Dao;
import com.orhanobut.logger.Logger;
import com.qiniu.android.R;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.RoomRoomMembersRequest;
import net.pellato.android.duxue.entity.request.RoomShowRoomUuidRequest;
import net.pellato.android.duxue.entity.request.UsersShowRequest;
import net.pellato.android.duxue.entity.request.UsersShowUserRequest;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so the handlers share no instance state; they read the current user and
 * client ids from the Common and AppConfig singletons.
 */
public class FragmentOnline {

    /**
     * Also used as the Volley tag for requests queued by requestContactInfo and
     * updateGroupMembers, so those requests share one tag.
     */
    static final String logTag = FragmentOnline.class.getSimpleName();
    public static boolean enabled = true;

    public static void loginOnlineTalk2() {
        LogUtil.e(logTag, "loginOnlineTalk()");
    }

    /**
     * Handles one incoming message. The work is posted to the main looper, so database writes,
     * broadcasts and notifications happen on the UI thread, not on the caller's thread. Messages
     * whose getChatType() name is "error" are only logged.
     */
    public static void receiveTextMessage(Context context, final EMMessage message) {
        // A null message, or a message without a type, is dropped without any log entry.
        if (message != null && message.getType() != null) {
            LogUtil.e(FragmentOnline.class.getSimpleName(), "receiveTextMessage: " +
                    "type: " + message.getChatType() + ", body: " + message.getBody() +
                    ", xml: ");
            // The type name is lowercased, so the enum constant TXT becomes "txt" for the checks
            // inside the runnable.
            String type = message.getType().name().toLowerCase();
            Logger.d("type: " + type);
            String chatTypeString = message.getChatType().name().toLowerCase();
            // Captured before posting so the runnable can use it. An id of exactly "1" sends
            // command messages to storeNotification rather than the chat path.
            String sender = message.getFrom();
            // Only a chat type whose lowercased name is "error" skips the posted work and reaches
            // the error log below.
            if (!chatTypeString.equals("error")) {
                // A new Handler is made on each call. The runnable runs after receiveTextMessage
                // has returned, so a caller cannot expect the database, broadcasts or
                // notifications to be updated when the call comes back.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The two-argument overload returns the given default, so a missing
                        // attribute yields an empty string here. convertMessage uses the
                        // one-argument form and catches EaseMobException instead.
                        String text = message.getStringAttribute("body", "");
                        String extData = message.getStringAttribute("em_apns_ext", "");
                        if (type.equalsIgnoreCase("txt")) {
                            // A non-empty "body" JSON takes the chat path. Otherwise a non-empty
                            // ext payload is treated as a notification, and a text message with
                            // neither is dropped.
                            if (!TextUtils.isEmpty(text)) {
                                updateContactWithMessage(message);
                            } else if (!TextUtils.isEmpty(extData)) {
                                // The cast relies on a "txt" message carrying a TextMessageBody.
                                TextMessageBody messageBody = (TextMessageBody) message.getBody();
                                String message2 = messageBody.getMessage().toString();
                                // replace removes every occurrence of the prefix. "txt:Hello"
                                // becomes "Hello", while a body of just "txt:" becomes empty and
                                // is only logged.
                                message2 = message2.replace("txt:", "");
                                if (!TextUtils.isEmpty(message2)) {
                                    storeNotification(message2, extData);
                                } else {
                                    LogUtil.e(logTag, "TextUtils.isEmpty(message.getBody())");
                                }
                            }
                        } else if (type.equalsIgnoreCase("cmd")) {
                            // The command's action string becomes the notification description,
                            // and the "body" attribute is passed as its JSON payload. An empty
                            // "body" fails the JSONObject parse in storeNotification, which then
                            // returns without storing anything.
                            CmdMessageBody body = (CmdMessageBody) message.getBody();
                            String extData2 = message.getStringAttribute("body", "");
                            if (sender.equals("1")) {
                                FragmentOnline.storeNotification(body.action, extData2);
                            } else {
                                // Command messages from other senders are converted from their
                                // "body" JSON like text messages.
                                FragmentOnline.updateContactWithMessage(message);
                            }
                        }
                    }
                });
            } else {
                // An error code of 0 is not logged.
                if (message.getError() != 0) {
                    LogUtil.e(logTag, message.getError() + "");
                }
            }
        }
    }

    /**
     * Converts one message and files it against its conversation contact. A found contact gets its
     * avatar, @-me flag, latest message and time updated; then the notification check, the message
     * store and the broadcasts run. A missing contact leads to a held message and a contact fetch.
     * For group messages with a numeric sender, the sender's own contact row is also checked
     * afterwards.
     */
    private static void updateContactWithMessage(EMMessage easemobMessage) {
        ChatMessage message = convertMessage(easemobMessage);
        // convertMessage returns null for a missing "body", bad JSON or an anonymous group sender,
        // and nothing is stored in those cases.
        if (message == null) {
            return;
        }
        // Private chats match contact_id against the unique id, which is the peer's user id.
        // Groups match room_uuid against the room uuid, so a group message for room "abc" queries
        // room_uuid = "abc".
        String columnName = "contact_id";
        if (message.getType().equals("groupchat")) {
            columnName = "room_uuid";
        }
        Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
        try {
            // Scoped by current user, client app id and the message's class id. queryForFirst
            // yields the first match or null, so any duplicate rows after the first are ignored.
            Contact contact = (Contact) contactDao.queryBuilder().where()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                    .eq("app_id", AppConfig.getInstance().getClientId()).and()
                    .eq("class_id", message.getBodyClassId()).and()
                    .eq(columnName, message.getUniqueId()).queryForFirst();
            Logger.d("contact == null: %s", contact == null);
            // A group contact with an empty easemob id is handled like a missing contact and falls
            // through to the held-message branch.
            if (contact != null && !(message.getType().equals("groupchat") && TextUtils.isEmpty(contact.getEasemobId()))) {
                if (message.getType().equals("groupchat")) {
                    if (TextUtils.isEmpty(contact.getEasemobId())) {
                        message.setDeliveryStatus(4);
                        getContactInfo(message);
                        storeChatMessage(message);
                    }
                }
                if (message.getType().equals("groupchat")) {
                    // For group messages of body type 4, the message takes the contact's class and
                    // app ids before it is stored below, and the room's member list is requested
                    // again.
                    if (message.getBodyType() == 4) {
                        message.setBodyClassId(contact.getClassId());
                        message.setBodyAppId(contact.getAppId());
                        updateGroupMembers(contact.getId());
                    }
                }
                // The avatar changes only for incoming messages that carry a profile, and only
                // when the contact already has a non-empty small avatar that differs. A contact
                // with no avatar object or an empty small URL is left without one. The change is
                // saved by the update below.
                if (!message.isFromMe()) {
                    if (!TextUtils.isEmpty(message.getBodyProfile())) {
                        if (contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getSmall())) {
                            if (!contact.getAvatar().getSmall().equals(message.getBodyProfile())) {
                                contact.getAvatar().setSmall(message.getBodyProfile());
                            }
                        }
                    }
                }
                if (message.getType().equals("groupchat")) {
                    // isAtMe was set by convertMessage when the current user's id appears in the
                    // body uids.
                    if (message.isAtMe()) {
                        contact.setNewAtMe(true);
                    }
                }
                // The contact keeps the newest message and its local receipt time, so contact
                // lists can order by the latest activity.
                contact.setRecentChatMessage(message);
                contact.setDateTime(message.getRealTime());
                contactDao.update(contact);
                // The notification decision is made before the message is stored. storeChatMessage
                // then sends the typed new-message broadcast, and the badge refresh and general
                // broadcast follow.
                checkNotificationSetting(message, contact);
                storeChatMessage(message);
                NormalUtil.updateWechatMessageBadge(-1);
                NormalUtil.broadcastNewMessage(message);
            } else {
                // Status 4 marks the message as held. getContactInfo's success callback queries
                // for rows with status 4 under the same unique id, resets them to 0 and sends
                // their notifications then.
                message.setDeliveryStatus(4);
                getContactInfo(message);
                storeChatMessage(message);
            }
        } catch (SQLException e) {
            // A database failure is only logged, and the group sender lookup below still runs.
            LogUtil.error(logTag, "updateContactWithMessage: ", e);
        }
        // Only group messages with a positive contactId reach here. A parsed sender id of zero or
        // below also skips the lookup.
        if (message.getType().equals("groupchat") && message.getContactId() > 0) {
            try {
                // Uses the same user, app and class scoping as the conversation lookup, but
                // matches contact_id against the sender's id. The class id may already have been
                // replaced from the room contact above.
                Contact contact = (Contact) contactDao.queryBuilder().where()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                        .eq("app_id", AppConfig.getInstance().getClientId()).and()
                        .eq("class_id", message.getBodyClassId()).and()
                        .eq("contact_id", message.getContactId()).queryForFirst();
                if (contact == null) {
                    // An unknown sender is fetched and saved. Unlike getContactInfo, this path
                    // releases no held messages.
                    requestContactInfo(message);
                } else {
                    if (!TextUtils.isEmpty(message.getBodyProfile())) {
                        // Unlike the room avatar check above, this update runs whenever the
                        // profile differs from the stored small URL, including when that URL is
                        // null, as long as an avatar object exists. The update is written at once.
                        if (contact.getAvatar() != null && !message.getBodyProfile().equals(contact.getAvatar().getSmall())) {
                            contact.getAvatar().setSmall(message.getBodyProfile());
                            contactDao.update(contact);
                        }
                    }
                }
            } catch (SQLException e) {

            }
        }
    }

    /**
     * Request full contact info, then save to database.
     */
    private static void requestContactInfo(final ChatMessage message) {
        // Looks the user up by uuid when the body carries one. Otherwise it uses the numeric
        // contact id, converted to a string.
        if (!TextUtils.isEmpty(message.getBodyUuid())) {
            UsersShowUserRequest request = new UsersShowUserRequest(
                    message.getBodyUuid(), new ResponseListener<Contact>() {
                @Override
                public void onStart() {
                }
                @Override
                public void onCache(Contact contact) {
                    onContactReceived(contact);
                }
                @Override
                public void onError(VolleyError error) {
                }
                @Override
                public void onFinish2() {
                }
                @Override
                public void onSuccess(Contact contact) {
                    saveContact(contact);
                }
                public void onContactReceived(Contact contact) {
                }
                public void saveContact(Contact contact) {
                    // The ids come from the triggering message, so the saved row matches the user,
                    // app and class scoping used by the contact queries in
                    // updateContactWithMessage.
                    contact.setCurrentUserId(message.getCurrentUserId());
                    contact.setClassId(message.getBodyClassId());
                    contact.setAppId(message.getBodyAppId());
                    ContactDao.save(contact);
                    Intent intent = new Intent();
                    // Sent without a receiver permission, unlike the chat-message broadcast in
                    // broadcastNewMessageIntent2.
                    intent.setAction("contacts_updated");
                    MyApplication.getInstance().sendBroadcast(intent);
                }
            });
            // With caching off, Volley does not store this response.
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, logTag);
        } else {
            // Fallback when no uuid is present. The id comes from the group sender parsed in
            // convertMessage.
            UsersShowRequest request = new UsersShowRequest(String.valueOf(message.getContactId()),
                    new ResponseListener<Contact>() {

                        @Override
                        public void onStart() {
                        }
                        @Override
                        public void onCache(Contact contact) {
                            onContactReceived(contact);
                        }
                        @Override
                        public void onError(VolleyError error) {
                        }
                        @Override
                        public void onFinish2() {
                        }
                        @Override
                        public void onSuccess(Contact contact) {
                            saveContact(contact);
                        }
                        public void onContactReceived(Contact contact) {
                        }
                        public void saveContact(Contact contact) {
                            contact.setCurrentUserId(message.getCurrentUserId());
                            contact.setClassId(message.getBodyClassId());
                            contact.setAppId(message.getBodyAppId());
                            ContactDao.save(contact);
                            Intent intent = new Intent();
                            intent.setAction("contacts_updated");
                            MyApplication.getInstance().sendBroadcast(intent);
                        }
                    });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, logTag);
        }
    }

    /**
     * Request full contact info, then save to database.
     */
    public static void getContactInfo(final ChatMessage message) {
        // Handles only "chat" and "groupchat". Each request is tagged "GET_USER_INFO_" plus the
        // conversation key, so several held messages from one unknown peer queue requests under
        // the same tag. The first success cancels the rest and releases every held message in one
        // pass.
        if (message.getType().equals("chat")) {
            if (!TextUtils.isEmpty(message.getBodyUuid())) {
                UsersShowUserRequest request = new UsersShowUserRequest(
                        message.getBodyUuid(), new ResponseListener<Contact>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onCache(Contact contact) {
                        onContactReceived(contact);
                    }
                    @Override
                    public void onError(VolleyError error) {
                    }
                    @Override
                    public void onFinish2() {
                    }
                    @Override
                    public void onSuccess(Contact contact) {
                        saveContactAndSync(contact);
                    }
                    public void onContactReceived(Contact contact) {
                    }
                    public void saveContactAndSync(Contact contact) {
                        // Cancels the other requests still queued for this uuid, so the save and
                        // release below do not run again for each one.
                        VolleyUtil.cancelRequests("GET_USER_INFO_" + message.getBodyUuid());
                        contact.setCurrentUserId(message.getCurrentUserId());
                        contact.setClassId(message.getBodyClassId());
                        contact.setAppId(message.getBodyAppId());
                        ContactDao.save(contact);
                        Intent intent2 = new Intent();
                        intent2.setAction("contacts_updated");
                        MyApplication.getInstance().sendBroadcast(intent2);
                        try {
                            Dao chatMessageDAO = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                            // Held rows for this conversation, oldest first by real_time, so the
                            // last row in the list is the newest. The triggering message is among
                            // them when it was stored with status 4.
                            List<ChatMessage> messages = chatMessageDAO.queryBuilder()
                                    .orderBy("real_time", true).where()
                                    .eq("body_app_id", message.getBodyAppId()).and()
                                    .eq("current_user_id", message.getCurrentUserId()).and()
                                    .eq("unique_id", message.getUniqueId()).and()
                                    .eq("delivery_status", 4)
                                    .query();
                            if (messages.size() > 0) {
                                // Each held row is reset to status 0, saved and checked for a
                                // notification. The contact takes only the last, newest row as its
                                // recent message. With three held messages received at 10:00,
                                // 10:01 and 10:02, three notification checks run, and the contact
                                // shows the 10:02 message.
                                for (int i = 0; i < messages.size(); i++) {
                                    // Shadows the captured triggering message for the rest of the
                                    // loop body.
                                    ChatMessage message = messages.get(i);
                                    message.setDeliveryStatus(0);
                                    chatMessageDAO.update(message);
                                    checkNotificationSetting(message, contact);
                                    if (i == (messages.size() - 1)) {
                                        contact.setRecentChatMessage(message);
                                        contact.setDateTime(message.getRealTime());
                                        DatabaseHelper.getInstance().getDao(Contact.class).update(contact);
                                    }
                                }
                                // The badge refresh and general broadcast run once per batch, with
                                // null instead of a particular message.
                                NormalUtil.updateWechatMessageBadge(-1);
                                NormalUtil.broadcastNewMessage(null);
                            }
                        } catch (SQLException e) {
                            LogUtil.error(logTag, "getContactInfo: ", e);
                        }
                    }
                });
                request.setShouldCache(false);
                VolleyUtil.addRequest(request, "GET_USER_INFO_" + message.getBodyUuid());
            } else {
                // Without a uuid, the unique id is used as the user key. For received private
                // messages it is the sender's id.
                UsersShowRequest request = new UsersShowRequest(
                        message.getUniqueId(), new ResponseListener<Contact>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onCache(Contact contact) {
                        onContactReceived(contact);
                    }
                    @Override
                    public void onError(VolleyError error) {
                    }
                    @Override
                    public void onFinish2() {
                    }
                    @Override
                    public void onSuccess(Contact contact) {
                        saveContactAndSync(contact);
                    }
                    public void onContactReceived(Contact contact) {
                    }
                    public void saveContactAndSync(Contact contact) {
                        VolleyUtil.cancelRequests("GET_USER_INFO_" + message.getUniqueId());
                        contact.setCurrentUserId(message.getCurrentUserId());
                        contact.setClassId(message.getBodyClassId());
                        contact.setAppId(message.getBodyAppId());
                        ContactDao.save(contact);
                        Intent intent2 = new Intent();
                        intent2.setAction("contacts_updated");
                        MyApplication.getInstance().sendBroadcast(intent2);
                        try {
                            Dao chatMessageDAO = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                            List<ChatMessage> messages = chatMessageDAO.queryBuilder()
                                    .orderBy("real_time", true).where()
                                    .eq("body_app_id", message.getBodyAppId()).and()
                                    .eq("current_user_id", message.getCurrentUserId()).and()
                                    .eq("unique_id", message.getUniqueId()).and()
                                    .eq("delivery_status", 4)
                                    .query();
                            if (messages.size() > 0) {
                                for (int i = 0; i < messages.size(); i++) {
                                    ChatMessage message = messages.get(i);
                                    message.setDeliveryStatus(0);
                                    chatMessageDAO.update(message);
                                    checkNotificationSetting(message, contact);
                                    if (i == (messages.size() - 1)) {
                                        contact.setRecentChatMessage(message);
                                        contact.setDateTime(message.getRealTime());
                                        DatabaseHelper.getInstance().getDao(Contact.class).update(contact);
                                    }
                                }
                                NormalUtil.updateWechatMessageBadge(-1);
                                NormalUtil.broadcastNewMessage(null);
                            }
                        } catch (SQLException e) {
                            LogUtil.error(logTag, "getContactInfo: ", e);
                        }
                    }
                });
                request.setShouldCache(false);
                VolleyUtil.addRequest(request, "GET_USER_INFO_" + message.getUniqueId());
            }
        } else if (message.getType().equals("groupchat")) {
            // Groups are looked up by room uuid, which convertMessage stores as the unique id.
            LogUtil.e(logTag, "getContactInfo: TYPE_GROUP_CHAT: " + message.getUniqueId());
            RoomShowRoomUuidRequest request = new RoomShowRoomUuidRequest(
                    message.getUniqueId(), new ResponseListener<RoomShowRoomUuidResponse>() {
                @Override
                public void onStart() {
                }
                @Override
                public void onCache(RoomShowRoomUuidResponse response) {
                    onRoomReceived(response);
                }
                @Override
                public void onError(VolleyError error) {
                }
                @Override
                public void onFinish2() {
                }
                @Override
                public void onSuccess(RoomShowRoomUuidResponse response) {
                    saveRoomContact(response);
                }
                public void onRoomReceived(RoomShowRoomUuidResponse response) {
                }
                public void saveRoomContact(RoomShowRoomUuidResponse response) {
                    // Shares the "GET_USER_INFO_" prefix with the private branches, keyed here by
                    // room uuid.
                    VolleyUtil.cancelRequests("GET_USER_INFO_" + message.getUniqueId());
                    // Unlike the private branches, the contact keeps the user, class and app ids
                    // that the response gave it. Only the @-me flag is carried over from the
                    // message.
                    Contact contact = response.getContact();
                    if (message.isAtMe()) {
                        contact.setNewAtMe(true);
                    }
                    ContactDao.save(contact);
                    Intent intent2 = new Intent();
                    intent2.setAction("contacts_updated");
                    MyApplication.getInstance().sendBroadcast(intent2);
                    // For body type 4, the message takes the room's class and app ids and is
                    // written back. This happens before the held-row query, so that query's
                    // body_app_id filter uses the room's app id.
                    if (message.getBodyType() == 4) {
                        Dao chatMessageDAO = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        message.setBodyClassId(response.getContact().getClassId());
                        message.setBodyAppId(response.getContact().getAppId());
                        try {
                            chatMessageDAO.update(message);
                        } catch (SQLException e) {
                            LogUtil.error(logTag, "saveRoomContact: ", e);
                        }
                    }
                    try {
                        // Same release pass as in the private branches: reset held rows to 0,
                        // check notifications, and set the newest row as the room's recent
                        // message.
                        Dao chatMessageDAO = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        List<ChatMessage> messages = chatMessageDAO.queryBuilder()
                                .orderBy("real_time", true).where()
                                .eq("body_app_id", message.getBodyAppId()).and()
                                .eq("current_user_id", message.getCurrentUserId()).and()
                                .eq("unique_id", message.getUniqueId()).and()
                                .eq("delivery_status", 4)
                                .query();
                        if (messages.size() > 0) {
                            for (int i = 0; i < messages.size(); i++) {
                                ChatMessage message = messages.get(i);
                                message.setDeliveryStatus(0);
                                chatMessageDAO.update(message);
                                checkNotificationSetting(message, contact);
                                if (i == (messages.size() - 1)) {
                                    contact.setRecentChatMessage(message);
                                    contact.setDateTime(message.getRealTime());
                                    DatabaseHelper.getInstance().getDao(Contact.class).update(contact);
                                }
                            }
                            NormalUtil.updateWechatMessageBadge(-1);
                            NormalUtil.broadcastNewMessage(null);
                        }
                    } catch (SQLException e) {
                        LogUtil.error(logTag, "saveRoomContact: ", e);
                    }
                }
            });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, "GET_USER_INFO_" + message.getUniqueId());
        }
    }

    /**
     * Notifies only when new-message notifications are enabled and the message is incoming. While
     * the chat status is connected with a non-empty status message, a message for the conversation
     * named by that status is not notified. With status ("chat", "42"), a private message from 42
     * is not notified, but one from 43 is.
     */
    public static void checkNotificationSetting(ChatMessage message, Contact contact) {
        Logger.d("checkNotificationSetting");
        if (Common.getInstance().isNewMessageNotification() && !message.isFromMe()) {
            if (Common.getInstance().getChatStatus().getConnected() &&
                    !TextUtils.isEmpty(Common.getInstance().getChatStatus().getStatusMessage())) {
                Common.ChatStatus chatStatus = Common.getInstance().getChatStatus();
                // Since && binds tighter than ||, this reads as two separate
                // same-type-and-same-conversation tests joined by or.
                if (chatStatus.getStatusMessage().equals("chat") &&
                        message.getType().equals("chat") &&
                        message.getUniqueId().equals(chatStatus.getStatusDetail())
                        ||
                        chatStatus.getStatusMessage().equals("groupchat") &&
                                message.getType().equals("groupchat") &&
                                message.getUniqueId().equals(chatStatus.getStatusDetail())) {

                } else {
                    NotificationUtil.dispatchChatNotification(message, contact);
                }
            } else {
                NotificationUtil.dispatchChatNotification(message, contact);
            }
        }
    }

    /**
     * Stores a converted message. An own message whose SDK id matches a stored row, newest first
     * within the current app and user, takes that row's local key and local path and gets status
     * 1. createOrUpdate then overwrites that row instead of inserting a second one. Incoming
     * messages are written as they are.
     */
    private static void storeChatMessage(ChatMessage chatMessage) {
        try {
            Dao chatMessageDAO = DatabaseHelper.getInstance().getDao(ChatMessage.class);
            boolean isUpdate = false;
            if (chatMessage.isFromMe()) {
                if (!TextUtils.isEmpty(chatMessage.getId())) {
                    ChatMessage dbChatMessage = (ChatMessage) chatMessageDAO
                            .queryBuilder().orderBy("real_time", false).where()
                            .eq("body_app_id", AppConfig.getInstance().getClientId()).and()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                            .eq("id", chatMessage.getId()).queryForFirst();
                    if (dbChatMessage != null) {
                        chatMessage.set_id(dbChatMessage.get_id());
                        // Copying the stored local path keeps the overwrite below from replacing
                        // it with the converted message's value.
                        chatMessage.setLocalPath(dbChatMessage.getLocalPath());
                        chatMessage.setDeliveryStatus(1);
                        isUpdate = true;
                    }
                }
            } else {

            }
            chatMessageDAO.createOrUpdate(chatMessage);
            LogUtil.e(logTag, "broadcastNewMessageIntent(chatMessage, isUpdate): " + isUpdate);
            // Broadcasts whether the row was an overwrite or a new insert.
            broadcastNewMessageIntent2(chatMessage, isUpdate);
        } catch (SQLException e) {
            LogUtil.error(logTag, "storeChatMessage: ", e);
        }
    }

    /**
     * Only "chat" and "groupchat" get an action. The broadcast needs the chat-message permission,
     * so only receivers holding it get the message extra.
     */
    private static void broadcastNewMessageIntent2(ChatMessage chatMessage, boolean isUpdate) {
        Intent intent = new Intent();
        intent.putExtra("chat_message", chatMessage);
        intent.putExtra("IS_UPDATE", isUpdate);
        if (chatMessage.getType().equals("chat")) {
            intent.setAction("new_chat_message_received");
        } else if (chatMessage.getType().equals("groupchat")) {
            intent.setAction("new_group_chat_message_received");
        }
        MyApplication.getInstance().sendBroadcast(intent, Constant.BROADCAST.chatMessagePermission);
    }

    /**
     * Builds a ChatMessage from the JSON in the "body" attribute. Returns null when that attribute
     * is missing or empty, when the JSON does not parse, or when a "groupchat" by getChatType().name() has
     * an empty getFrom(). Listeners and stored rows see the local receipt time as real_time, not a time
     * carried in the message.
     */
    private static ChatMessage convertMessage(EMMessage message) {
        LogUtil.e(logTag, "convertMessage");
        String body = null;
        try {
            // The one-argument overload throws when the attribute is absent, so a message without
            // "body" returns null here.
            body = message.getStringAttribute("body");
        } catch (EaseMobException e) {
            Logger.e(e, "");
            return null;
        }
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        // Group messages from an empty sender are rejected before the JSON is parsed.
        if (message.getChatType().name().toLowerCase().equals("groupchat")) {
            if (TextUtils.isEmpty(message.getFrom())) {
                return null;
            }
        }
        // A JSON parse that yields null falls through the empty branch and is returned as null.
        ChatMessage chatMessage = (ChatMessage) new JsonUtil<>().fromJson(body, ChatMessage.class.getName());
        if (chatMessage == null) {

        } else {
            String from = "";
            // Read at conversion time, so real_time is when this device handled the message.
            long timeStamp = System.currentTimeMillis();
            chatMessage.setBody(body);
            chatMessage.setType(message.getChatType().name().toLowerCase());
            // An empty getFrom() counts as the current user's own message. Otherwise the message is the
            // user's own only when getFrom() equals the current user id.
            if (TextUtils.isEmpty(message.getFrom())) {
                chatMessage.setFromMe(true);
                from = String.valueOf(Common.getInstance().getCurrentUserId());
            } else {
                if (chatMessage.getType().equals("chat")) {
                    chatMessage.setFromMe(message.getFrom().equals(
                            String.valueOf(Common.getInstance().getCurrentUserId())));
                } else if (chatMessage.getType().equals("groupchat")) {
                    chatMessage.setFromMe(message.getFrom().equals(
                            String.valueOf(Common.getInstance().getCurrentUserId())));
                    try {
                        // Group senders with a numeric getFrom() keep it as contactId. A non-numeric one
                        // leaves contactId unchanged, so the sender lookup in
                        // updateContactWithMessage is skipped.
                        chatMessage.setContactId(Integer.parseInt(message.getFrom()));
                    } catch (NumberFormatException e) {

                    }
                }
                from = message.getFrom();
            }
            // storeChatMessage matches own messages against stored rows by this SDK message id.
            chatMessage.setId(message.getMsgId());
            chatMessage.setFrom(from);
            chatMessage.setTo(message.getTo().toString());
            chatMessage.setRealTime(new Date(timeStamp));
            chatMessage.setDeliveryStatus(0);
            chatMessage.setHideRecentFlag(false);
            chatMessage.setCurrentUserId(Common.getInstance().getCurrentUserId());
            // A body app id of 0 is replaced by the configured client id parsed as an int, so a
            // client id of "12" becomes 12.
            if (chatMessage.getBodyAppId() == 0) {
                chatMessage.setBodyAppId(Integer.parseInt(AppConfig.getInstance().getClientId()));
            }
            // The unique id is the conversation key used for contact lookups and held-message
            // queries. Groups use the room uuid. Own private messages use getTo(), or getFrom() when getTo() is
            // the current user. Received private messages use getFrom().
            if (chatMessage.isFromMe()) {
                String uniqueID = "";
                if (chatMessage.getType().equals("groupchat")) {
                    uniqueID = chatMessage.getBodyRoomUuid();
                } else {
                    uniqueID = message.getTo();
                    if (uniqueID.equals(String.valueOf(Common.getInstance().getCurrentUserId()))) {
                        uniqueID = message.getFrom();
                    }
                }
                chatMessage.setUniqueId(uniqueID);
                // Own messages get status 1 and received ones 0. updateContactWithMessage can
                // later change this to 4 for held messages.
                chatMessage.setDeliveryStatus(1);
            } else {
                String uniqueId = "";
                if (chatMessage.getType().equals("groupchat")) {
                    uniqueId = chatMessage.getBodyRoomUuid();
                } else {
                    uniqueId = message.getFrom();
                }
                chatMessage.setUniqueId(uniqueId);
                chatMessage.setDeliveryStatus(0);
            }
            if ("groupchat".equals(chatMessage.getType())) {
                // Only incoming group messages are checked for mentions. Empty and non-numeric uid
                // entries are skipped, and the scan stops at the first match. With uids
                // "5,,abc,17" and current user 17, the empty entry and "abc" are skipped, and 17
                // sets the flag.
                if (!chatMessage.isFromMe()&&!TextUtils.isEmpty(chatMessage.getBodyUids())) {
                    String[] uids = chatMessage.getBodyUids().split(",");
                    for (String s : uids) {
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                int uid = Integer.parseInt(s);
                                if (uid == Common.getInstance().getCurrentUserId()) {
                                    chatMessage.setIsAtMe(true);
                                    break;
                                }
                            } catch (NumberFormatException e) {

                            }
                        }
                    }
                }
            }
        }
        return chatMessage;
    }

    /**
     * Returns the text before the first "/", lowercased with a fixed locale so the result does not
     * depend on the device language. "Room/123" gives "room", and a string without a slash is
     * returned whole, lowercased.
     */
    private static String firstSegmentLower(String url) {
        return url.split("/")[0].toLowerCase(Locale.US);
    }

    /**
     * Turns a push payload into a stored or shown notification. The extData must parse as a JSON
     * object, or the method returns after logging. Room notifications that carry a "method" save a
     * group contact and show a group notification. Room notifications without a "method" are
     * dropped. All other types are shown if enabled, stored, and followed by a badge refresh.
     */
    static void storeNotification(String message, String extData) {
        Logger.d("message: %s, custom: %s", message, extData);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(extData);
        } catch (JSONException e) {
            Logger.e(e, "");
            return;
        }
        Notification notification = new JsonUtil<Notification>()
                .fromJson(jsonObject.toString(), Notification.class.getName());
        if (notification == null) {
            Logger.d("notification == null");
        } else {
            try {
                notification.setTitle(MyApplication.getInstance().getString(R.string.app_name));
                notification.setDescription(message);
                notification.setReadStatus(false);
                notification.setContent(extData);
                if (Common.getInstance().isLogin()) {
                    // When nobody is logged in, the current user id is left as it is.
                    notification.setCurrentUserId(Common.getInstance().getCurrentUserId());
                }
                if (jsonObject.has("to_classid")) {
                    // An optional field, but a value that cannot be read as an int ends the method
                    // before anything is shown or stored.
                    notification.setClassId(jsonObject.getInt("to_classid"));
                }
            } catch (JSONException e) {
                Logger.e(e, "");
                return;
            }
            if (notification.getType().equals("room")) {
                // Room notifications are never written to the notification table.
                if (jsonObject.has("method")) {
                    notification.setMethod(jsonObject.optString("method"));
                    Contact contact;
                    try {
                        contact = new Contact();
                        // Every one of these keys must be present with a readable value. A missing
                        // one aborts before the contact is saved or any notification is shown.
                        contact.setId(jsonObject.getInt("room_id"));
                        contact.setRoomName(jsonObject.getString("room_name"));
                        contact.setCurrentUserId(Common.getInstance().getCurrentUserId());
                        contact.setAppId(jsonObject.getInt("app_id"));
                        contact.setRoomUuid(jsonObject.getString("room_uuid"));
                        contact.setClassId(jsonObject.getInt("class_id"));
                        contact.setType(3);
                        ContactDao.save(contact);
                    } catch (JSONException e) {
                        LogUtil.error(logTag, "storeNotification", e);
                        return;
                    }
                    // Shown without checking the new-message notification setting, unlike the
                    // branch below.
                    NotificationUtil.showGroupStatusNotification(notification, contact);
                }
            } else {
                if (Common.getInstance().isNewMessageNotification()) {
                    // The setting controls only the system notification. The row is stored either
                    // way.
                    NotificationUtil.showStatusNotification(notification);
                }
                try {
                    Dao notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);
                    // createOrUpdate replaces an existing row with the same ORMLite id instead of
                    // adding a duplicate.
                    notificationDao.createOrUpdate(notification);
                } catch (SQLException e) {
                    Logger.e(e, "");
                }
                // Badges are refreshed even when the store above failed.
                NormalUtil.updateFootPrintBadge();
                NormalUtil.updateMineBadge();
            }
        }
    }

    /**
     * Requests the member list of the room with the given contact id, queued under logTag.
     */
    private static void updateGroupMembers(int contactId) {
        LogUtil.e(logTag, "updateGroupMembers: " + contactId);
        RoomRoomMembersRequest request = new RoomRoomMembersRequest(
                contactId, new ResponseListener<RoomRoomMembersResponse>() {
            @Override
            public void onStart() {
            }
            @Override
            public void onCache(RoomRoomMembersResponse response) {
                onMembersReceived(response);
            }
            @Override
            public void onError(VolleyError error) {
            }
            @Override
            public void onFinish2() {
            }
            @Override
            public void onSuccess(RoomRoomMembersResponse response) {
                onMembersLoaded(response);
            }
            public void onMembersReceived(RoomRoomMembersResponse response) {
            }
            public void onMembersLoaded(RoomRoomMembersResponse response) {
            }
        });
        // Caching is on here, unlike every other request in this class.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, logTag);
    }
}
