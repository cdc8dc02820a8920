/*
 * Lets a teacher publish a recorded video to classes, or keep it as a draft. The screen shows a
 * blurred cover image and loads the teacher's classes, and the user edits the intro, the share
 * flag and the target classes. Publishing runs as a chain: check the input, save a draft to
 * preferences, request an upload token, create the flip record on the server with the token's key,
 * then upload the video with the Qiniu UploadManager and show progress in a notification. Drafts
 * are a JSON list stored in preferences under a key for each user, and entries are matched by
 * their dateline. videoDraft, drafts, classIds and uploadToken are shared fields that these steps
 * read in turn.
 */
package net.pellato.android.duxue.module.mine.upgrabclass;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.TeachersShowMyDraftsActivity;
import com.renvenia.ui.activity.TeachersShowTeacherFlipsActivity;
import com.renvenia.util.PreferenceUtils;
import com.renvenia.widget.AppUpdateDialog;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.TeachersCreateClassFlipRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherClassesRequest;
import net.pellato.android.duxue.entity.request.UsersGetFlipUploadTokenRequest;
import net.pellato.android.duxue.entity.response.TeachersCreateClassFlipResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.UsersGetFlipUploadTokenResponse;
import net.pellato.android.duxue.module.classes.homework.ChooseClassesActivity;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.RecordData;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;
import net.pellato.android.duxue.module.mine.upgrabclass.videorecorder.Util;

import org.json.JSONObject;

public class PublishVideo extends BaseActivity implements View.OnClickListener {

    private static final int NOTIFICATION_ID = 651465;
    private static final String TAG = PublishVideo.class.getSimpleName();
    /**
     * Set in initData when the incoming draft already has details. When true, saving or publishing
     * treats this as an edit of a stored draft. When false, it is a new recording: temp files are
     * cleaned up, the preview is closed and a list screen is opened.
     */
    boolean isEditingDraft = false;
    /**
     * Comma-joined ids of the selected classes, without the current class, rebuilt by
     * updateClassIds. submitFlip puts the current class id in front, so with current class 7 and
     * selected 12 and 15 the server gets "7,12,15".
     */
    private String classIds = "";
    /**
     * Comes from the intent extra "video_draft". requestUploadToken and saveDraft replace it with
     * a new instance that has a fresh dateline, and the upload callback later uses that dateline
     * to find the stored entry.
     */
    VideoDraft videoDraft;
    private ImageView backButton;
    private TextView addDraftButton;
    TextView publishButton;
    private ImageView captureImage;
    private String videoIntro;
    private CheckBox isShareCheckBox;
    /**
     * Set only in onTokenReceived. Its key is both the file key sent with the flip and the Qiniu
     * storage key, so submitFlip and uploadVideo must run after it is set.
     */
    private UsersGetFlipUploadTokenResponse.Token uploadToken;
    private LinearLayout chooseClassLayout;
    private TextView chosenClassText;
    private EditText introEdit;
    private TextView currentClassText;
    /**
     * All of the teacher's classes except the current class; this is the list passed to
     * ChooseClassesActivity.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes;
    /**
     * The classes currently selected. They are shown joined in chosenClassText and are the source
     * of classIds.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> changedClasses;
    private View rootView;
    /**
     * The list last read by loadDrafts; callers change it and then write it back as JSON.
     */
    List<VideoDraft> drafts;
    JsonUtil<VideoDraft> jsonUtil = new JsonUtil<VideoDraft>();

    /**
     * Both are set in uploadVideo and used by the progress handler, so progress messages only make
     * sense after an upload has started.
     */
    NotificationManager notificationManager;
    PendingIntent pendingIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        rootView = View.inflate(this, R.layout.activity_publish_video, null);
        setContentView(rootView);
        // Views are looked up before initData, because initData writes into them.
        initViews();
        initData();

    }

    private void initViews() {
        captureImage = (ImageView) findViewById(R.id.iv_publish_capture);
        chooseClassLayout = (LinearLayout) findViewById(R.id.lv_chose_class);
        chooseClassLayout.setOnClickListener(this);
        chosenClassText = (TextView) findViewById(R.id.chosed_clazz);
        introEdit = (EditText) findViewById(R.id.video_introduce);
        publishButton = (TextView) findViewById(R.id.publish_video);
        publishButton.setOnClickListener(this);
        addDraftButton = (TextView) findViewById(R.id.add_draft);
        addDraftButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        isShareCheckBox = (CheckBox) findViewById(R.id.isShareCheckBox);
        currentClassText = (TextView) findViewById(R.id.tv_current_class);
    }

    private void initData() {

        classes = new ArrayList<TeachersShowTeacherClassesResponse.Clazz>();
        changedClasses = new ArrayList<TeachersShowTeacherClassesResponse.Clazz>();
        loadTeacherClasses(0);
        // Fills drafts, so saveDraft can append to it without reading preferences again.
        loadDrafts();

        // use the blurred capture image as background
        videoDraft = (VideoDraft) getIntent().getSerializableExtra("video_draft");
        // ScriptIntrinsicBlur needs API 17, so older devices keep the layout's own background.
        if(Build.VERSION.SDK_INT >= 17 && !TextUtils.isEmpty(videoDraft.getImagePath())) {
            Bitmap bitmapFromFile = BitmapFactory.decodeFile(videoDraft.getImagePath());
            if (bitmapFromFile != null) {

                Bitmap blurredBitmap = blurBitmap(bitmapFromFile);
                if(blurredBitmap != null) {
                    rootView.setBackground(new BitmapDrawable(getResources(), blurredBitmap));
                }
            }
        }

        // decodeFile returns null for a missing or unreadable file, which leaves the capture image
        // empty.
        captureImage.setImageBitmap(BitmapFactory.decodeFile(videoDraft.getImagePath()));

        // give video details
        Logger.d("mVideoDraft.getDetails() != null: " + (videoDraft.getDetails() != null), new Object[0]);
        // Non-null details mark the incoming draft as one being edited rather than a fresh
        // recording.
        if (videoDraft.getDetails() != null) {
            introEdit.setText(videoDraft.getDetails());
            isEditingDraft = true;
        }

        // is share with friends
        if (videoDraft.getIsShare()) {
            isShareCheckBox.setChecked(true);
        } else {
            isShareCheckBox.setChecked(false);
        }

        // select upgrabclass
        if ((videoDraft.getClassname() != null) && (videoDraft.getClassids() != null)) {
            chosenClassText.setText(videoDraft.getClassname());
            classIds = videoDraft.getClassids();
        }

        // current class
        if ((videoDraft.getCurrentClassName() != null) && (videoDraft.getCurrentId() != 0)) {
            currentClassText.setText(videoDraft.getCurrentClassName());
        } else {
            currentClassText.setText(Common.getInstance().getCurrentClass().getClassName());
            videoDraft.setCurrentClassName(Common.getInstance().getCurrentClass().getClassName());
            videoDraft.setCurrentId(Common.getInstance().getCurrentClassId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                showGiveUpDialog();

                break;
            case R.id.add_draft:
                saveDraft();
                break;
            case R.id.publish_video:

                // The Wi-Fi warning appears only when Wi-Fi is off and the "nettype" preference is
                // true, which is also its default. Confirming the dialog calls requestUploadToken
                // directly.
                boolean netState = BaseInfoUtil.isWifiConnected(this);
                boolean canSend2g = PreferenceUtils.getBoolean(this, "nettype", true);
                if (!netState && canSend2g) {
                    showNotWifiDialog();
                    return;
                }

                requestUploadToken();
                break;
            case R.id.lv_chose_class:
                Intent intent = new Intent(PublishVideo.this, ChooseClassesActivity.class);
                // Both the full list and the current selection go to the chooser; its result comes
                // back in onActivityResult.
                intent.putExtra("classes", classes);
                intent.putExtra("change_class", changedClasses);
                startActivityForResult(intent, 22229);
                break;
        }
    }

    private void loadTeacherClasses(int page) {

        TeachersShowTeacherClassesRequest request = new TeachersShowTeacherClassesRequest(page,
                new TeachersShowTeacherClassesResponseListener());
        // The class list may come from the cache, but only the network reply in onSuccess fills
        // the lists.
        request.setShouldCache(true);
        VolleyUtil.addRequestWithTag(request, TAG);
    }

    private void submitFlip() {
        // size is the byte length of the file at the image path, narrowed to int.
        int size = (int) (new File(videoDraft.getImagePath())).length();
        videoIntro = introEdit.getText().toString();
        int isshare = isShareCheckBox.isChecked() ? 1 : 0;
        // The class string is always the current id, a comma, then classIds. When classIds is
        // empty it ends with a comma, for example "7,".
        TeachersCreateClassFlipRequest request = new TeachersCreateClassFlipRequest(
                uploadToken.getKey(), size, (int) videoDraft.getVideotime(), videoIntro, videoDraft.getCurrentId() + "," + classIds, isshare, new ResponseListener() {

            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(PublishVideo.this, R.string.wait_for_submit);
            }

            @Override
            public void onSuccess(Object object) {
                onFlipCreated((TeachersCreateClassFlipResponse) object);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The server's own error text is shown when the CustomError carries one; every
                // other failure shows the generic network message.
                if (volleyError instanceof CustomError
                        && ((CustomError) volleyError).getResponse() != null
                        && ((CustomError) volleyError).getResponse().getError() != null
                        && !TextUtils.isEmpty(((CustomError) volleyError).getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ((CustomError) volleyError).getResponse().getError().getError(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFinish2() {
                // 提交完毕恢复button可点击状态
                publishButton.setClickable(true);
                // Runs after both success and error, so the button and dialog are restored either
                // way.
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onCache(Object object) {
                // Cached replies are ignored; only the network reply creates the flip.
                onFlipCreatedStub((TeachersCreateClassFlipResponse) object);
            }

            public void onFlipCreated(TeachersCreateClassFlipResponse response) {

                // 如果提交失败，则中止流程
                if (response == null || response.getSchoolClassFlip() == null) {
                    Toast.makeText(MyApplication.getInstance(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The upload starts before finish, and its callbacks keep using this activity as
                // context after it closes.
                Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                uploadVideo(response.getSchoolClassFlip().getFlipId());
                // On the edit path the activity only finishes. On the new-recording path it first
                // clears temp files, posts the flip on the EventBus, closes the preview and opens
                // the flips list.
                if (!isEditingDraft) {
                    removeLastDeletePath();

                    // 调用activity能够更新数据
                    EventBus.getDefault().post(response.getSchoolClassFlip());
                    // 关闭预览页面
                    closePreviewActivity();
                    startActivity(new Intent(PublishVideo.this, TeachersShowTeacherFlipsActivity.class));
                }

                finish();

            }

            public void onFlipCreatedStub(TeachersCreateClassFlipResponse response) {
            }

        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reply is handled without checking the request code. An empty or missing
        // selection keeps the previous one.
        if (resultCode == RESULT_OK) {
            ArrayList<TeachersShowTeacherClassesResponse.Clazz> selectClazzs
                    = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) data.getSerializableExtra("classes");
            if (selectClazzs != null && selectClazzs.size() > 0) {
                changedClasses.clear();
                changedClasses.addAll(selectClazzs);
                chosenClassText.setText(joinClassNames(changedClasses));
                updateClassIds();
            }

        }
    }

    final void removeLastDeletePath() {
        // 清除DELETE_PATH记录
        RecordData data = (RecordData) getIntent().getSerializableExtra("data");
        if (data != null && data.getDeletePaths() != null) {
            data.getDeletePaths().removeLast();
            Util.deleteFiles(PublishVideo.this, new ArrayList<>(data.getDeletePaths()));
        }
    }

    final void requestUploadToken() {
        if (classIds == null) {
            GravityToast.show(this, R.string.please_choose_class, Toast.LENGTH_SHORT, Gravity.CENTER);
            return;
        }

        // The intro must be 5 to 140 characters inclusive: 4 characters are rejected and 140 are
        // accepted.
        int min_length = 5;
        if (introEdit.getText().toString().length() < min_length) {
            GravityToast.show(this, R.string.please_input_content_min_five, Toast.LENGTH_SHORT,
                    Gravity.CENTER);
            return;
        }

        int max_length = 140;
        if (introEdit.getText().toString().length() > max_length) {
            GravityToast.show(this, R.string.video_introduce_max, Toast.LENGTH_SHORT,
                    Gravity.CENTER);
            return;
        }

        // button 禁用，防止重复提交
        publishButton.setClickable(false);

        // Drafts are reloaded, and the first entry with this draft's dateline is dropped. A new
        // draft is then stored, so a failed publish still leaves a draft behind.
        drafts = loadDrafts();
        for (VideoDraft draft : drafts) {
            if (draft.getDateline() == videoDraft.getDateline()) {
                drafts.remove(draft);
                break;
            }
        }
        // The new dateline from currentTimeMillis is what uploadVideo's callback uses to find and
        // remove or flag this draft.
        videoDraft = new VideoDraft(
                videoDraft.getVideotime(),
                introEdit.getText().toString(),
                classIds,
                videoDraft.getImagePath(),
                videoDraft.getVideoPath(),
                System.currentTimeMillis(),
                chosenClassText.getText().toString(),
                isShareCheckBox.isChecked(),
                Common.getInstance().getCurrentClassId(),
                Common.getInstance().getCurrentClass().getClassName()
        );
        drafts.add(videoDraft);
        // The key includes the current user id, so each user keeps a separate draft list.
        PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), jsonUtil.toJson(drafts));

        // "mp4" is passed as the file type. The reply goes to onTokenReceived, which continues
        // with submitFlip.
        UsersGetFlipUploadTokenRequest request = new UsersGetFlipUploadTokenRequest("mp4",
                new UsersGetFlipUploadTokenResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addRequestWithTag(request, TAG);
    }

    final void uploadVideo(final int flipid) {
        // An empty Intent serves as the notification's PendingIntent.
        pendingIntent = PendingIntent.getActivity(PublishVideo.this, 0, new Intent(), 0);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        UploadManager uploadManager = new UploadManager();
        HashMap<String, String> map = new HashMap<>();
        // Qiniu forwards custom parameters whose names start with "x:" along with the upload; this
        // one carries the flip id.
        map.put("x:id", String.valueOf(flipid));

        // Uploads the local video file, using the token key as the storage key and the uptoken for
        // authorisation.
        uploadManager.put(videoDraft.getVideoPath(), uploadToken.getKey(), uploadToken.getUptoken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String s, ResponseInfo responseInfo,
                            JSONObject jsonObject) {
                        Logger.d("info.isOK(): " + responseInfo.isOK(), new Object[0]);
                        // On success the drafts are reloaded from preferences, the entry with the
                        // current dateline is removed and saved, and the notification is shown at
                        // 100 and then cancelled.
                        if (responseInfo.isOK()) {

                            // 上传成功后移除草稿
                            drafts = loadDrafts();
                            for (VideoDraft draft : drafts) {
                                if (draft.getDateline() == videoDraft.getDateline()) {
                                    drafts.remove(draft);
                                    PreferencesUtil.putString(
                                            "video_draft_" + Common.getInstance().getCurrentUserId(),
                                            jsonUtil.toJson(drafts));
                                    break;
                                }
                            }

                            AppUpdateDialog.showNotification(PublishVideo.this, 100, getString(R.string.upload_success), NOTIFICATION_ID, pendingIntent);
                            notificationManager.cancel(NOTIFICATION_ID);

                        } else {

                            // On failure a notification is shown with an extra -1 argument, and
                            // each entry matching the dateline is flagged and saved from the
                            // drafts field.
                            AppUpdateDialog.showNotification(PublishVideo.this, 100, getString(R.string.upload_failed), NOTIFICATION_ID, pendingIntent, -1);

                            for (VideoDraft draft : drafts) {
                                if (draft.getDateline() == videoDraft.getDateline()) {
                                    draft.setType(1); // 1表示上传失败
                                    PreferencesUtil.putString(
                                            "video_draft_" + Common.getInstance().getCurrentUserId(),
                                            jsonUtil.toJson(drafts));
                                }
                            }
                        }

                    }
                },
                new UploadOptions(map, null, false, new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        // The fraction becomes a whole percent by truncation, so 0.375 gives 37.
                        // The value goes through the handler, which updates the notification.
                        Message msg = handler.obtainMessage();
                        msg.what = 0;
                        msg.arg1 = (int) (100 * percent);
                        msg.sendToTarget();
                    }
                }, null));

    }

    /**
     * Built in a field initialiser, so it is bound to the main thread's looper. Only message 0
     * (progress) is handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:

                    AppUpdateDialog.showNotification(PublishVideo.this, msg.arg1, getString(R.string.uploading_video), NOTIFICATION_ID, pendingIntent);
                    // Because of truncation, 100 arrives only when the reported fraction is
                    // exactly 1.0. It then shows success, cancels the notification and posts the
                    // cover image's Uri on the EventBus.
                    if (msg.arg1 == 100) {
                        AppUpdateDialog.showNotification(PublishVideo.this, msg.arg1, getString(R.string.upload_success), NOTIFICATION_ID, pendingIntent);
                        notificationManager.cancel(NOTIFICATION_ID);
                        EventBus.getDefault().post(Uri.fromFile(new File(videoDraft.getImagePath())));
                    }
                    Logger.d("TAG: progress:" + msg.arg1, new Object[0]);

                    break;
            }
        }
    };

    /**
     * Re-enables the publish button on every failure path. On success the button stays disabled
     * until submitFlip's onFinish2.
     */
    private class UsersGetFlipUploadTokenResponseListener implements ResponseListener {

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object object) {
            onTokenReceived((UsersGetFlipUploadTokenResponse) object);
        }

        @Override
        public void onError(VolleyError volleyError) {
            publishButton.setClickable(true);
            if (volleyError instanceof CustomError
                    && ((CustomError) volleyError) != null
                    && ((CustomError) volleyError).getResponse() != null
                    && ((CustomError) volleyError).getResponse().getError() != null
                    && !TextUtils.isEmpty(((CustomError) volleyError).getResponse().getError().getError())) {
                Toast.makeText(MyApplication.getInstance(), ((CustomError) volleyError).getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {

        }

        @Override
        public void onCache(Object object) {
            // Cached replies are ignored, so no flip is created from a stale token.
            onTokenReceivedStub((UsersGetFlipUploadTokenResponse) object);
        }

        public void onTokenReceivedStub(UsersGetFlipUploadTokenResponse response) {
        }

        public void onTokenReceived(UsersGetFlipUploadTokenResponse response) {

            // A reply with no token stops the chain here and gives the button back.
            if (response == null || response.getToken() == null) {
                GravityToast.show(MyApplication.getInstance(), R.string.get_video_fail,
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                publishButton.setClickable(true);
                return;
            }

            uploadToken = response.getToken();
            submitFlip();

        }
    }

    /**
     * Fills classes and the default selection from the network reply; onFinish2 and the cache
     * handler do nothing.
     */
    private class TeachersShowTeacherClassesResponseListener implements ResponseListener {

        @Override
        public void onStart() {
            LogUtil.e(TAG, "onStart");
        }

        @Override
        public void onSuccess(Object object) {
            onClassesReceived((TeachersShowTeacherClassesResponse) object);
        }

        @Override
        public void onError(VolleyError volleyError) {
            if (volleyError instanceof CustomError
                    && ((CustomError) volleyError) != null
                    && ((CustomError) volleyError).getResponse() != null
                    && ((CustomError) volleyError).getResponse().getError() != null
                    && !TextUtils.isEmpty(((CustomError) volleyError).getResponse().getError().getError())) {
                Toast.makeText(MyApplication.getInstance(), ((CustomError) volleyError).getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onCache(Object objects) {
            onClassesReceivedStub((TeachersShowTeacherClassesResponse) objects);
        }

        public void onClassesReceived(TeachersShowTeacherClassesResponse response) {

            LogUtil.e(TAG, "onResponse");

            // An empty or missing list shows a toast and leaves classes and the selection as they
            // were.
            if (response == null || response.getClasses() == null || response.getClasses().size() == 0) {
                Toast.makeText(MyApplication.getInstance(), R.string.no_class_group, Toast.LENGTH_SHORT).show();
                return;
            }

            classes.clear();

            for (int i = 0; i < response.getClasses().size(); i++) {
                TeachersShowTeacherClassesResponse.Clazz clazz = response.getClasses().get(i);
                // The current class is left out, because submitFlip always sends it separately.
                if (clazz.getId() != Common.getInstance().getCurrentClassId()) { // 排除教学班
                    classes.add(clazz);
                    Logger.d("TAG:allClazzList:" + i + "clazz" + clazz.getId() + "myId" + Common.getInstance().getCurrentClassId(), new Object[0]);
                }
            }
            changedClasses.clear();

            // if mVideoDraft already have class data
            changedClasses.clear();

            // A draft with class ids restores its selection. The ids in classIds are matched
            // against the fetched classes, so "12,15" selects classes 12 and 15 if they are
            // present, and ids not in the list are dropped.
            if (videoDraft != null && !TextUtils.isEmpty(videoDraft.getClassids())) {
                String[] ids = classIds.split(",");
                if (ids.length > 0) {
                    for (String id : ids) {
                        for (TeachersShowTeacherClassesResponse.Clazz clazz : classes) {
                            if (id.equals(String.valueOf(clazz.getId()))) {
                                changedClasses.add(clazz);
                                break;
                            }
                        }
                    }
                }
            } else {
                // select all by default
                for (int i = 0; i < response.getClasses().size(); i++) {
                    TeachersShowTeacherClassesResponse.Clazz clazz = response.getClasses().get(i);
                    if (clazz.getId() != Common.getInstance().getCurrentClassId()) { // 排除教学班
                        changedClasses.add(clazz);
                        Logger.d("TAG:allClazzList:" + i + "clazz" + clazz.getId() + "myId" + Common.getInstance().getCurrentClassId(), new Object[0]);
                    }
                }
            }
            // The label and classIds are refreshed together so the display and the submitted ids
            // agree.
            chosenClassText.setText(joinClassNames(changedClasses));
            updateClassIds();
        }

        public void onClassesReceivedStub(TeachersShowTeacherClassesResponse response) {
        }
    }

    public void updateClassIds() {
        // Each id is followed by a comma and the last comma is removed. Ids 12 and 15 give
        // "12,15,", then "12,15"; an empty selection gives "".
        StringBuilder cs = new StringBuilder();
        for (TeachersShowTeacherClassesResponse.Clazz clazz : changedClasses) {
            if (clazz.getId() != Common.getInstance().getCurrentClassId()) { // 排除教学班
                cs.append(clazz.getId()).append(',');
            }
        }
        if (cs.length() != 0) {
            // Only trimmed when at least one id was added, which avoids deleteCharAt(-1).
            cs.deleteCharAt(cs.length() - 1);
        }
        classIds = cs.toString();
    }

    public void saveDraft() {
        videoIntro = introEdit.getText().toString();
        // A fresh dateline makes the saved entry a new draft that can be found by that value.
        long dateline = System.currentTimeMillis();

        videoDraft = new VideoDraft(videoDraft.getVideotime(),
                videoIntro, classIds, videoDraft.getImagePath(), videoDraft.getVideoPath(),
                dateline, chosenClassText.getText().toString(),
                isShareCheckBox.isChecked(),
                Common.getInstance().getCurrentClassId(),
                Common.getInstance().getCurrentClass().getClassName()
        );
        // New recording: clean temp files, close the preview, append to the drafts read in
        // initData, persist, and open the drafts list.
        if (!isEditingDraft) {
            removeLastDeletePath();
            closePreviewActivity();
            drafts.add(videoDraft);
            PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), jsonUtil.toJson(drafts));
            startActivity(new Intent(PublishVideo.this, TeachersShowMyDraftsActivity.class));

        } else {
            // This is the int overload of remove, so it removes by index. The "position" extra
            // must be a valid index into the stored list.
            drafts.remove(getIntent().getIntExtra("position", -1));
            drafts.add(videoDraft);
            LogUtil.log("json", drafts.toString());
            PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), jsonUtil.toJson(drafts));
            // RESULT_OK tells the caller that its draft list changed.
            setResult(RESULT_OK);
        }
        finish();
    }

    public List<VideoDraft> loadDrafts() {
        // A missing value gives an empty list. The field is also updated, so callers and the field
        // share the same list.
        String json = PreferencesUtil.getString("video_draft_" + Common.getInstance().getCurrentUserId());
        if (json != null) {
            drafts = jsonUtil.parseList(json, VideoDraft.class.getName());
        } else {
            drafts = new ArrayList<VideoDraft>();
        }

        return drafts;
    }

    public static String formatDuration(Context context, long startTime) {

        // "mm:ss" gives only the minutes within the hour, so whole hours are added back. For
        // 3,725,000 ms the format gives "02:05", mins is 2 + 1×60 = 62 and secs is 5. UTC keeps
        // the zone offset from shifting the minutes.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timeString = format.format(new Date(startTime));
        String[] date = timeString.split(":");
        int mins = Integer.valueOf(date[0]) + (int) (startTime / 3600000) * 60;
        int secs = Integer.valueOf(date[1]);

        return mins + context.getString(R.string.minute) + secs + context.getString(R.string.second);
    }

    public String joinClassNames(List<TeachersShowTeacherClassesResponse.Clazz> classes) {
        // A name equal to the current class's name is skipped but still leaves its comma: [A, B]
        // gives "A,B", and [A, Cur, B] gives "A,,B".
        String names = "";
        for (int i = 0; i < classes.size(); i++) {
            if (!classes.get(i).getClassName().equals(Common.getInstance().getCurrentClass().getClassName())) {
                names += classes.get(i).getClassName();
            }
            if (i != classes.size() - 1) {
                names += ",";
            }
        }
        return names;
    }

    @Override
    public void onBackPressed() {
        showGiveUpDialog();
    }

    final void closePreviewActivity() {
        // PreviewActivity keeps a static instance; it is finished only if it still exists and is
        // not already finishing.
        if (PreviewActivity.instance != null && !PreviewActivity.instance.isFinishing()) {
            PreviewActivity.instance.finish();
        }
    }

    private void showGiveUpDialog() {
        // The activity finishes only when the dialog's handler receives what 1.
        Util.showDialog(this, getString(R.string.hint), getString(R.string.hint_give_up_to_issue), 2, new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                if (msg.what == 1) {
                    finish();
                }
            }
        });
    }

    private void showNotWifiDialog() {
        // On what 1 the token request runs directly, which skips the Wi-Fi check in onClick.
        Util.showDialog(this, getString(R.string.hint), getString(R.string.not_wifi), 2, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    requestUploadToken();
                }

            }
        });
    }

    Bitmap blurBitmap(Bitmap bitmap) {
        // Any exception along the way is swallowed and null is returned; initData checks for null
        // before using the result.
        Bitmap result = null;
        try {
            //Instantiate a new Renderscript
            RenderScript rs = RenderScript.create(this);

            //Create an Intrinsic Blur Script using the Renderscript
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
            Allocation allIn = Allocation.createFromBitmap(rs, bitmap);

            //Set the radius of the blur
            blurScript.setRadius(10.0f);

            //Perform the Renderscript
            blurScript.setInput(allIn);
            // The output bitmap matches the input's size and config, so the blurred pixels copy
            // straight across.
            Bitmap outBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Allocation allOut = Allocation.createFromBitmap(rs, outBitmap);
            blurScript.forEach(allOut);

            //Copy the final bitmap created by the out Allocation to the outBitmap
            allOut.copyTo(outBitmap);

            //After finishing everything, we destroy the Renderscript.
            rs.destroy();

            // crop the middle to the screen's aspect ratio at the bitmap's full height
            int cropWidth = Common.getInstance().getScreenWidth() * outBitmap.getHeight() / Common.getInstance().getScreenHeight();
            // The crop keeps the full height and a width matching the screen's aspect ratio,
            // centred. For a 1080×1920 screen and a 1280×720 bitmap, cropWidth is 405 and x is
            // 437. A bitmap narrower than cropWidth gives a negative x, the throw is caught, and
            // null is returned.
            result = Bitmap.createBitmap(outBitmap, (outBitmap.getWidth() - cropWidth) / 2, 0, cropWidth, outBitmap.getHeight());

        } catch (Exception e) {
        }

        return result;
    }

}
