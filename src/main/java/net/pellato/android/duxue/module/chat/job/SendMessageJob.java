/*
 * Sends one outgoing chat message as a persistent background job. It builds and stores the local
 * message record. When the content is not yet a web URL, it first uploads the local image or voice
 * file to Qiniu storage, then hands a text message carrying the full JSON body to the Easemob chat
 * SDK. The upload path runs from getPictureUploadConfig, which reuses a cached upload token or
 * requests a new one, into uploadPictureFile, whose completion handler puts the uploaded URL into
 * the content and calls sendMessage. Each delivery state change goes through updateStatus, which
 * sets the status on the shared mChatMessage, posts a ChatMessageEvent on the EventBus and writes
 * the record to the database.
 */
package net.pellato.android.duxue.module.chat.job;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;

import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.renvenia.application.MyApplication;
import com.renvenia.util.NotificationUtil;
import com.orhanobut.logger.Logger;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.request.RoomGetUploadConfigRequest;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.module.chat.event.ChatMessageEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageJob extends Job {

    static final String TAG = SendMessageJob.class.getSimpleName();

    /**
     * Filled from the constructor arguments or from the ChatMessage; onRun returns without sending
     * if any of them is empty.
     */
    private String mChatType, mReceiverId, mPacketId, mBody;
    /**
     * Null after the four-string constructor until onRun builds and stores it; updateStatus does
     * nothing while it is null, so no event is posted before then.
     */
    ChatMessage mChatMessage;

    /**
     * @param chatType   chat type
     * @param receiverId receiver id
     * @param packetId   packet id
     * @param body       message body
     */
    public SendMessageJob(String chatType, String receiverId, String packetId, String body) {
        // Priority 50 in group "chat", tagged with the current user id, the packet id and "chat"
        // so the job can be looked up by any of them; jobs sharing a group run one at a time in
        // queue order.
        super(new Params(50)
                .groupBy("chat")
                .addTags(String.valueOf(Common.getInstance().getCurrentUserId()), packetId, "chat")
                .delayInMs(calcDelayMs()));

        LogUtil.e(TAG, "SendMessageJob: type: " + chatType + ", receiverId: " + receiverId + ", packetId: " + packetId + ", body: " + body);

        mChatType = chatType;
        mReceiverId = receiverId;
        mPacketId = packetId;
        mBody = body;
    }

    public SendMessageJob(ChatMessage chatMessage) {
        // Priority 100 in a separate "send_message" group, tagged with the user id and the message
        // id; the record already exists, so onRun skips createChatMessage.
        super(new Params(100)
                .groupBy("send_message")
                .addTags(String.valueOf(Common.getInstance().getCurrentUserId()), chatMessage.getId())
                .delayInMs(calcDelayMs()));

        mChatMessage = chatMessage;
        mChatType = chatMessage.getType();
        mReceiverId = chatMessage.getUniqueId();
        mPacketId = chatMessage.getId();
        mBody = chatMessage.getBody();
    }

    @Override
    public void onAdded() {
        LogUtil.e(TAG, "onAdded: " + getTags());

        // A status other than 0 means the message went through a send before, so it is reset to 0
        // with an UPDATE event; otherwise an ADD event is used. With the four-string constructor
        // mChatMessage is still null here, so the ADD call posts nothing.
        if (mChatMessage != null && mChatMessage.getDeliveryStatus() != 0) {
            // 再次发送
            updateStatus(ChatMessageEvent.TYPE.UPDATE, 0);

        } else {
            // 新发送
            updateStatus(ChatMessageEvent.TYPE.ADD, 0);
        }
    }

    @Override
    public void onRun() throws Throwable {
        LogUtil.e(TAG, "onRun: " + getTags());

        // Missing data ends the job as finished, with no status change and nothing stored.
        if (TextUtils.isEmpty(mReceiverId) || TextUtils.isEmpty(mChatType)
                || TextUtils.isEmpty(mPacketId) || TextUtils.isEmpty(mBody)) {
            return;
        }

        // First run of a new message builds and saves the record; a malformed body or a database
        // error ends the job silently, leaving no record for updateStatus to report on.
        if (mChatMessage == null) {
            try {
                mChatMessage = createChatMessage(mChatType, mReceiverId, mPacketId, mBody, null);
            } catch (JSONException e) {
                LogUtil.logException(TAG, "onRun(): ", e);

                return;

            } catch (SQLException e) {
                LogUtil.logException(TAG, "onRun(): ", e);

                return;
            }
        }

        // Type 0 is sent as is. Types 1 and 2 keep a file location in content and are sent
        // directly only when it already matches a web URL. Any other type does nothing and the job
        // finishes.
        switch (mChatMessage.getBodyType()) {
            case 0:
                sendMessage();

                break;
            case 1:
                // 检查图片url是否合法，
                // 合法直接发送，
                // 不合法添加上传任务，上传文件
                if (Patterns.WEB_URL.matcher(mChatMessage.getBodyContent()).matches()) {
                    // 合法
                    sendMessage();

                } else {
                    // 不合法
                    // 上传文件
                    MyApplication.getInstance().getJobManager().addUploadTask();

                    // Registers an upload with the job manager first; removeUploadTask is called
                    // when the config request fails, the file is missing, an upload finishes
                    // without starting a retry, or the job is cancelled.
                    getPictureUploadConfig(false);
                }

                break;
            case 2:
                // 检查音频文件地址是否合法，
                // 合法直接发送，
                // 不合法添加上传任务，上传文件
                if (Patterns.WEB_URL.matcher(mChatMessage.getBodyContent()).matches()) {
                    // 合法
                    sendMessage();

                } else {
                    // 不合法
                    // 上传文件
                    MyApplication.getInstance().getJobManager().addUploadTask();

                    // Voice files follow the same path, including the config request made with the
                    // "jpg" extension.
                    getPictureUploadConfig(false);
                }

                break;
        }
    }

    @Override
    protected void onCancel() {
        LogUtil.e(TAG, "onCancel: " + getTags());

        // Marks the message failed with status 3, the failure value used throughout this class,
        // and removes an upload task from the job manager.
        updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
        MyApplication.getInstance().getJobManager().removeUploadTask();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int i, int i2) {
        // Any throwable from onRun cancels the job instead of retrying it, so onCancel runs and
        // marks the message failed.
        return RetryConstraint.CANCEL;
    }

    /* package */ final void sendMessage() {
        // Only a failure to build or queue the message is reported synchronously; the delivery
        // result arrives later through the SDK callback.
        LogUtil.e(TAG, "sendMessage: " + getTags() + ", id: " + mChatMessage.getId() + ", body: " + mChatMessage.getBody());

        try {
            EMConversation conversation = EMChatManager.getInstance().getConversation(mChatMessage.getTo());
            // Always a TXT message: its text is only the preview from NotificationUtil, while the
            // full JSON body goes in the "body" attribute.
            final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            // The SDK message gets the local record's id, so both share one id.
            message.setMsgId(mChatMessage.getId());
            // Any other chat type keeps the SDK's default chat type.
            if (mChatMessage.getType().equals("groupchat")) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            message.addBody(new TextMessageBody(NotificationUtil.getMessagePreview(mChatMessage)));
            message.setReceipt(mChatMessage.getTo());
            message.setAttribute("body", mChatMessage.getBody());

            Logger.d("mChatMessage.getTo(): ", mChatMessage.getTo());

            conversation.addMessage(message);
            // Sending is asynchronous, so these callbacks set status 1 on success or 3 on error
            // after onRun has already returned.
            EMChatManager.getInstance().sendMessage(message, new EMCallBack() { //发送消息
                @Override
                public void onSuccess() {
                    updateStatus(ChatMessageEvent.TYPE.UPDATE, 1);
                }

                @Override
                public void onError(int i, String s) {
                    updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                }

                @Override
                public void onProgress(int i, String s) {
                }
            });

        } catch (Exception e) {
            // Any exception while building or queuing the message marks it failed at once.
            LogUtil.logException(TAG, "sendMessage(): ", e);

            updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
        }
    }

    /**
     * Builds and persists an outgoing message record from a JSON body; also public and static, so
     * it can be used without a job.
     */
    public static ChatMessage createChatMessage(
            String chatType, String receiver, String packetId, String body, String easemob)
            throws JSONException, SQLException {
        LogUtil.e(TAG, "createChatMessage: type: " + chatType + ", receiverId: " + receiver + ", packetId: " + packetId + ", easemobId: " + easemob + ", body: " + body);

        ChatMessage chatMessage = new ChatMessage();

        chatMessage.setId(packetId);
        chatMessage.setUniqueId(receiver);
        chatMessage.setCurrentUserId(Common.getInstance().getCurrentUserId());
        chatMessage.setType(chatType);
        // A non-empty Easemob id becomes the SDK recipient; otherwise the receiver id is used, as
        // in onRun, which passes null.
        chatMessage.setTo(!TextUtils.isEmpty(easemob) ? easemob : receiver);
        chatMessage.setFrom(String.valueOf(Common.getInstance().getCurrentUserId()));
        chatMessage.setBody(body);
        chatMessage.setRealTime(new Date());
        chatMessage.setFromMe(true);
        chatMessage.setDeliveryStatus(0);

        // The body must be a JSON object with app_id, class_id, nickname, profile, content and
        // type; a missing or mistyped key throws JSONException before anything is saved.
        JSONObject rootJsonObject = new JSONObject(body);

        chatMessage.setBodyAppId(rootJsonObject.getInt("app_id"));
        chatMessage.setBodyClassId(rootJsonObject.getInt("class_id"));
        chatMessage.setBodyNickName(rootJsonObject.getString("nickname"));
        chatMessage.setBodyProfile(rootJsonObject.getString("profile"));
        chatMessage.setBodyContent(rootJsonObject.getString("content"));
        chatMessage.setBodyType(rootJsonObject.getInt("type"));

        // uuid and room_uuid are optional and stay unset when absent.
        if (rootJsonObject.has("uuid")) {
            chatMessage.setBodyUuid(rootJsonObject.getString("uuid"));
        }

        if (rootJsonObject.has("room_uuid")) {
            chatMessage.setBodyRoomUuid(rootJsonObject.getString("room_uuid"));
        }

        switch (chatMessage.getBodyType()) {
            case 1:
                if (rootJsonObject.getString("content").startsWith("file")) {
                    LogUtil.e(TAG, "chatMessage.setLocalPat: " + rootJsonObject.getString("content"));
                    chatMessage.setLocalPath(rootJsonObject.getString("content"));
                }

                chatMessage.setBodyImageWidth(rootJsonObject.getInt("image_width"));
                chatMessage.setBodyImageHeight(rootJsonObject.getInt("image_height"));

                break;
            case 2:
                if (rootJsonObject.getString("content").startsWith("file")) {
                    LogUtil.e(TAG, "chatMessage.setLocalPat: " + rootJsonObject.getString("content"));
                    chatMessage.setLocalPath(rootJsonObject.getString("content"));
                }

                chatMessage.setBodyVoiceLength(rootJsonObject.getInt("voice_length"));

                break;
        }

        // If a row with this id exists it is left as it is, and the newly built object, not the
        // stored row, is returned.
        DatabaseHelper.getInstance().getDao(ChatMessage.class).createIfNotExists(chatMessage);

        return chatMessage;
    }

    /* package */ final void getPictureUploadConfig(final boolean isRetry) {
        LogUtil.e(TAG, "getPictureUploadConfig: isRetry: " + isRetry);

        RoomGetUploadConfigResponse.UploadConfig uploadConfig = null;

        // A retry follows a failed upload, so the cached config is skipped and a fresh one
        // requested.
        if (!isRetry) {
            // 非重试，首先尝试通过缓存调用
            uploadConfig = CacheUtil.get("upload_config_" + mChatMessage.getCurrentUserId(), RoomGetUploadConfigResponse.UploadConfig.class);
        }

        // 若缓存有token并且在有效期内，则继续
        if (uploadConfig == null || TextUtils.isEmpty(uploadConfig.getUpToken())
                || uploadConfig.getTimestamp() + uploadConfig.getExpires() * 1000L <= System.currentTimeMillis()) {
            // 缓存无数据或已过期，联网获取数据
            LogUtil.e(TAG, "RoomGetUploadConfigRequest:");

            // Expires is in seconds and the timestamp in milliseconds: a config stamped at
            // 1,000,000 ms with expires 3600 is reused until 4,600,000 ms; after that, or with no
            // cached config or token, a new one is requested, always for the "jpg" extension.
            RoomGetUploadConfigRequest request = new RoomGetUploadConfigRequest(
                    "jpg",
                    new ResponseListener() {

                        @Override
                        public void onFinish2() {

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleUploadConfig((RoomGetUploadConfigResponse) response);
                        }

                        @Override
                        public void onCache(Object response) {
                            // A cached response starts no upload.
                            handleEmptyResponse((RoomGetUploadConfigResponse) response);
                        }

                        @Override
                        public void onError(VolleyError volleyError) {
                            // Sets the failure status without updateStatus, so the change is
                            // posted but not written to the database.
                            mChatMessage.setDeliveryStatus(3);
                            EventBus.getDefault().post(new ChatMessageEvent(ChatMessageEvent.TYPE.UPDATE, mChatMessage));

                            MyApplication.getInstance().getJobManager().removeUploadTask();
                        }

                        void handleEmptyResponse(RoomGetUploadConfigResponse response) {

                        }

                        void handleUploadConfig(RoomGetUploadConfigResponse response) {
                            RoomGetUploadConfigResponse.UploadConfig uploadConfig = response.getUploadConfig();
                            // Stamped with the local time of receipt, which the expiry check adds
                            // expires to.
                            uploadConfig.setTimestamp(System.currentTimeMillis());

                            // The upload starts before the config is cached under the user's key
                            // for later jobs to reuse.
                            uploadPictureFile(uploadConfig, isRetry);

                            // 将数据缓存进cache
                            CacheUtil.put("upload_config_" + mChatMessage.getCurrentUserId(), uploadConfig);
                        }
                    });

            // Volley's own response cache is turned off; reuse goes through CacheUtil instead.
            request.setShouldCache(false);

            VolleyUtil.addRequest(request, TAG);
        } else {
            uploadPictureFile(uploadConfig, isRetry);
        }
    }

    /* package */ final void uploadPictureFile(final RoomGetUploadConfigResponse.UploadConfig uploadConfig, final boolean isRetry) {
        LogUtil.e(TAG, "uploadPictureFile: " + Uri.parse(mChatMessage.getBodyContent()).getPath());

        File pictureFile = new File(Uri.parse(mChatMessage.getBodyContent()).getPath());

        // A missing file or a directory marks the message failed and removes the upload task.
        if (!pictureFile.exists() || pictureFile.isDirectory()) {
            LogUtil.e(TAG, "!pictureFile.exists(): " + mChatMessage.getBodyContent());

            updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
            MyApplication.getInstance().getJobManager().removeUploadTask();

            return;
        }

        UploadManager uploadManager = new UploadManager();
        // The storage key is the config's prefix plus the bare file name, so files with the same
        // name under one prefix get the same key.
        String key = uploadConfig.getKeyPrefix() + pictureFile.getName();

        uploadManager.put(
                pictureFile.getPath(),
                key,
                uploadConfig.getUpToken(),
                new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LogUtil.e(TAG, "complete: key: " + key + ", info: " + info + ", response: " + response);

                        // handle the result
                        boolean hasProperName = false;

                        // Success needs both an OK ResponseInfo and a non-empty "name" in the
                        // response; a JSON error counts as no name.
                        if (response != null) {
                            try {
                                if (response.has("name") && response.getString("name") != null
                                        && !response.getString("name").isEmpty()) {
                                    hasProperName = true;

                                }
                            } catch (JSONException e1) {
                                hasProperName = false;
                            }
                        }

                        if (!info.isOK() || !hasProperName) {
                            // The first failure retries once with a fresh config and returns
                            // early, leaving removeUploadTask to the retry's own completion; a
                            // second failure marks the message failed.
                            if (!isRetry) {
                                getPictureUploadConfig(true);

                                return;

                            } else {
                                LogUtil.e(TAG, "uploadPictureFile: !info.isOK() && isRetry");
                                updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                            }

                        } else {
                            // 将url更新到本地数据
                            switch (mChatMessage.getBodyType()) {
                                case 1:
                                case 2:

                                    try {
                                        // The content becomes attachDomain followed by the
                                        // returned name; the rewritten body reaches the database
                                        // through the updateStatus calls that follow sendMessage.
                                        JSONObject bodyJsonObject = new JSONObject(mChatMessage.getBody());
                                        String imageUrl = uploadConfig.getAttachDomain() + response.getString("name");
                                        bodyJsonObject.remove("content");
                                        bodyJsonObject.put("content", imageUrl);

                                        mChatMessage.setBody(bodyJsonObject.toString());
                                        mChatMessage.setBodyContent(imageUrl);

                                        LogUtil.e(TAG, "mMessage.setBody: " + bodyJsonObject.toString());

                                        // 发送消息
                                        sendMessage();

                                    } catch (JSONException e) {
                                        updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);
                                    }

                                    break;

                                // Only image and voice bodies are uploaded, so any other type is
                                // marked failed here.
                                default:
                                    updateStatus(ChatMessageEvent.TYPE.UPDATE, 3);

                                    break;
                            }
                        }

                        // Runs after every completion, except one that has just started a
                        // retry.
                        MyApplication.getInstance().getJobManager().removeUploadTask();
                    }
                },
                new UploadOptions(
                        null,
                        null,
                        false,
                        new UpProgressHandler() {

                            @Override
                            public void progress(String key, double percent) {
                                // Upload progress is only logged, never reported as a status.
                                LogUtil.e(TAG, "progress: key: " + key + ", percent: " + percent);

                            }
                        },
                        null
                ));
    }

    /**
     * @param type 更新类型
     */
    /* package */ final void updateStatus(ChatMessageEvent.TYPE type, int status) {
        // Posts the event before writing the database, so listeners get the status even if the
        // write fails; a database error is dropped without a trace.
        LogUtil.e(TAG, "updateStatus: " + getTags() + ", status: " + status);

        if (mChatMessage != null) {
            mChatMessage.setDeliveryStatus(status);
            EventBus.getDefault().post(new ChatMessageEvent(type, mChatMessage));

            try {
                DatabaseHelper.getInstance().getDao(ChatMessage.class).update(mChatMessage);
            } catch (SQLException e) {
                // database update failure is ignored
            }
        }
    }

    /**
     * Gives each new job a start delay so that its scheduled start is at least one second after
     * the one last stored in Common, measured on the elapsedRealtime clock.
     */
    private static long calcDelayMs() {
        long lastSyncTime = Common.getInstance().getLastSyncTime();
        long nowTime = SystemClock.elapsedRealtime();

        long delayMs = 0;
        // A stored time of 0 or less, or one more than a second in the past, needs no delay and
        // the job may start now.
        if (lastSyncTime > 0 && nowTime - lastSyncTime <= 1000l) {
            if (lastSyncTime > nowTime) {
                // The last job is scheduled in the future: with last 6000 and now 5400 the delay
                // is 1600, so this job starts at 7000, one second after it.
                delayMs = lastSyncTime - nowTime + 1000l;

            } else {
                // The last start was within the past second: with last 5000 and now 5300 the delay
                // is 700, so this job starts at 6000.
                delayMs = 1000l - (nowTime - lastSyncTime);
            }
        }

        // Stores this job's planned start so the next call spaces itself from it rather than from
        // the current time.
        Common.getInstance().setLastSyncTime(nowTime + delayMs);

        Logger.d("delayMs: " + delayMs);

        return delayMs;
    }
}
