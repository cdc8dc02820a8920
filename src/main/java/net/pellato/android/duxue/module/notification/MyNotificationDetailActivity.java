/*
 * Shows one class notice or class activity, passed in as a serialized message extra, and refreshes
 * it from the server. onCreate checks the extra, then initViews sets up widgets and bindData fills
 * in the fields it can. bindData then calls loadDetail, whose response goes to showMessageDetail
 * to lay out the sender, reader and activity states. Attachments show in a grid: image paths open
 * in a pager, and other files open from a download folder or are downloaded there first. The
 * bottom button marks a notice as read or opens the sign-up screen, and results from the edit and
 * sign-up screens update the page again.
 */
package net.pellato.android.duxue.module.notification;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.FileUtils;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.ProgressHorizontalDialog;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.BadgeUpdateReadMessageRequest;
import net.pellato.android.duxue.entity.request.ClassesShowClassMessageDetailRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.AttachListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;

import org.apache.http.Header;

/**
 * 我的班级通知详情
 */

public class MyNotificationDetailActivity extends  BaseActivity implements View.OnClickListener{

    /**
     * Used as the log tag and also as the Volley request tag in markAsRead.
     */
    static final String TAG = MyNotificationDetailActivity.class.getSimpleName();
    private  TextView topBarRightText;
    /**
     * Request code for ApplyActivity; the edit screen is started with the literal code 1, which
     * onActivityResult handles separately.
     */
    private static final int REQUEST_APPLY = 2;

    /**
     * Holds every attachment, not only pictures; the item click handler decides how to open each
     * one by its path suffix.
     */
    private GridView picturesGrid;
    private ImageView checkReadIcon;
    private RelativeLayout checkReadLayout;
    private TextView readTypeText;
    private TextView expiresTimeText;//活动的失效时间
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView locationText;
    private TextView readButton;
    private TextView enterNumText;
    private TextView enterText;
    private TextView activityContentText;
    /**
     * Folder where non-image attachments are saved; clicks look here first so a file already
     * downloaded is opened without fetching it again.
     */
    File  fileDir;
    /**
     * The copy received from the intent. It supplies the message id, the isActivity flag and the
     * activity status for the whole screen, even after a fresher detail has been loaded.
     */
    private ClassesShowClassMessageDetailResponse.MessageDetail messageDetail;

    /**
     * Message kind sent with the mark-read request; it stays the same for both notices and
     * activities.
     */
    private String messageType = "class_message";

    private TextView teacherNameText;
    private TextView publishDateText;
    private TextView contentText;
    private TextView titleText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before setContentView so the layout is inflated with the themed
        // attributes.
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_notification_detail);
        Intent intent = getIntent();
        // Without a usable message the screen has nothing to show or request, so it closes at once
        // in the else branch.
        if (intent != null && intent.hasExtra("message") && intent.getSerializableExtra("message") != null) {
            messageDetail = (ClassesShowClassMessageDetailResponse.MessageDetail) intent.getSerializableExtra("message");
            // Builds the path under the app's external Downloads directory; the folder itself is
            // created only when a download succeeds.
            fileDir=new File(MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()+"/Notification");
            LogUtil.e(TAG, "fileDir: " +fileDir.getPath() );
            // initViews must run first because bindData and later callbacks write into the views
            // it looks up.
            initViews();
            bindData();

        } else {
            finish();
        }

    }

    private void initViews() {


        ImageView backImageView = (ImageView) findViewById(R.id.iv_top_bar_back);
        activityContentText = (TextView) findViewById(R.id.tv_activity_content);
        backImageView.setOnClickListener(this);
        readButton = (TextView) findViewById(R.id.tv_read);
        readButton.setOnClickListener(this);
        TextView topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);

        // An isActivity value of exactly 1 means an activity: it shows the activity block and an
        // apply button. Any other value is handled as a plain notice with a read button.
        if (messageDetail.getIsActivity() == 1) {
            topBarTitle.setText(getResources().getString(R.string.gradclass_activity_title));
            findViewById(R.id.ll_activity_details).setVisibility(View.VISIBLE);
            activityContentText.setVisibility(View.VISIBLE);
            readButton.setText(R.string.apply);
        } else {
            topBarTitle.setText(getResources().getString(R.string.class_notifications_title));
            findViewById(R.id.ll_activity_details).setVisibility(View.GONE);
            activityContentText.setVisibility(View.GONE);
            readButton.setText(R.string.have_read);
        }

        topBarRightText = (TextView) findViewById(R.id.tv_top_bar_right);
        topBarRightText.setOnClickListener(this);
        readTypeText = (TextView) findViewById(R.id.tv_read_type);
        checkReadIcon = (ImageView) findViewById(R.id.iv_check_read);
        checkReadLayout = (RelativeLayout) findViewById(R.id.rl_check_read);
        enterText = (TextView) findViewById(R.id.tv_enter);
        startTimeText = (TextView) findViewById(R.id.tv_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_end_time);
        expiresTimeText = (TextView) findViewById(R.id.tv_expires_time);
        locationText = (TextView) findViewById(R.id.tv_location);
        enterNumText = (TextView) findViewById(R.id.tv_enter_num);

        // This first check compares screen names; showMessageDetail hides the button again later
        // by comparing user ids once the server detail arrives.
        if (messageDetail != null && Common.getInstance().getCurrentUser() != null) {
            if (messageDetail.getIsActivity() != 1) {
                if (messageDetail.getFromUser() != null && messageDetail.getFromUser().equals(Common.getInstance().getCurrentUser().getScreenName())) {
                    //自己发布的通知不显示已读按钮
                    readButton.setVisibility(View.GONE);
                }
            }
        }

        teacherNameText = (TextView) findViewById(R.id.tv_teacher_name);
        publishDateText = (TextView) findViewById(R.id.tv_publish_date);
        contentText = (TextView) findViewById(R.id.tv_content);
        titleText = (TextView) findViewById(R.id.tv_title);
        picturesGrid = (GridView) findViewById(R.id.gv_pictures);

    }


    /**
     * Fills sender, date and button state from the intent copy so the page is not blank, then
     * starts the server load that overwrites these views.
     */
    private void bindData() {
        if (!TextUtils.isEmpty(messageDetail.getFromUser())) {
            teacherNameText.setText(messageDetail.getFromUser());
        }
        // A dateline of 0 or less is treated as missing and leaves the date view empty.
        if (messageDetail.getDateline() > 0) {
            // The dateline is in seconds, so it is scaled to milliseconds; 1,500,000,000 s becomes
            // 1,500,000,000,000 ms, and the long literal keeps the product from overflowing int.
            Date date = new Date(messageDetail.getDateline() * 1000L);
            publishDateText.setText(StringUtils.formatDate(date));
        }

        // An activity the user has already entered, or a notice already marked read, starts with a
        // disabled button.
        if (messageDetail.getIsActivity() == 1) {
            if (messageDetail.getIsEnter() == 1) {
                //如果点击了报名按钮就设置不能报名
                readButton.setEnabled(false);
            }
        } else {
            if (messageDetail.isClickRead()) {
                //如果点击了已读按钮就设置不能再点击
                readButton.setEnabled(false);
            }
        }

        loadDetail();
    }


    /**
     * Renders a detail from the server or from the edit screen. Type and activity status come from
     * the field messageDetail, while title, counts, times and read state come from the detail
     * argument.
     */
    private void showMessageDetail(ClassesShowClassMessageDetailResponse.MessageDetail detail) {
        Logger.d("我的id" + Common.getInstance().getCurrentUserId(), new Object[0]);
        // The whole title and status layout is skipped when the detail text is empty; the edit
        // button and attachment grid below are still handled.
        if (!TextUtils.isEmpty(detail.getDetail())) {
            if (messageDetail.getIsActivity() == 1) {
                titleText.setText(getString(R.string.activitys) + detail.getTitle());
                // The poster of an activity sees the sign-up count and a link to the sign-up list
                // instead of the apply button.
                if (detail.getUid() == Common.getInstance().getCurrentUserId()) {
                    //自己发布的活动
                    enterText.setVisibility(View.GONE);
                    enterNumText.setVisibility(View.VISIBLE);
                    LogUtil.e("messageDetail.getRegisterNum()", "messageDetail.getRegisterNum()" + detail.getRegisterNum());
                    // The count comes before a localized suffix only when the language resource is
                    // "zh"; other languages show the bare number.
                    if (getString(R.string.language).equals("zh")) {//中英文分开拼接
                        readTypeText.setText(detail.getRegisterNum() + getString(R.string.people_apply));
                    } else {
                        readTypeText.setText("" + detail.getRegisterNum());
                    }
                    readTypeText.setVisibility(View.VISIBLE);
                    checkReadIcon.setImageResource(R.drawable.ic_view_list);
                    checkReadLayout.setOnClickListener(this);
                    readButton.setVisibility(View.GONE);
                } else {
                    //别人发布的，普通用户
                    enterText.setVisibility(View.VISIBLE);
                    enterNumText.setVisibility(View.GONE);
                    readTypeText.setVisibility(View.GONE);
                    checkReadIcon.setVisibility(View.GONE);
                    readButton.setVisibility(View.VISIBLE);
                    LogUtil.e("isEnter", "" + detail.getIsEnter());
                    // Activity status 1 shows the over-time state and disables the button; this
                    // status is read from the intent copy, not from the fetched detail.
                    if (messageDetail.getActivityStatus() == 1) {
                        enterText.setText(R.string.have_over_time);
                        readButton.setText(R.string.have_over_time);
                        readButton.setEnabled(false);
                    } else {
                        if (detail.getIsEnter() == 1) {
                            enterText.setText(R.string.have_done_apply);
                            readButton.setText(R.string.have_done_apply);
                            // setClickable(false) stops taps but keeps the button enabled, so its
                            // look differs from the disabled over-time state.
                            readButton.setClickable(false);
                        } else {
                            readButton.setClickable(true);
                            enterText.setText(R.string.no_apply);
                        }
                    }

                }
                // Start, end and expiry are in seconds and are scaled to milliseconds before
                // formatting, as with the dateline.
                startTimeText.setText(TimeUtil.formatDateTime(detail.getStartTime() * 1000L));
                endTimeText.setText(TimeUtil.formatDateTime(detail.getEndTime() * 1000L));
                expiresTimeText.setText(TimeUtil.formatDateTime(detail.getExpiresTime() * 1000L));
                locationText.setText(detail.getLocation());

            } else {
                titleText.setText(getString(R.string.class_notification_is) + detail.getTitle());
                // The sender of a notice sees unread and read counts, for example "3" + not-read
                // text + "12" + read text, and can tap through to the reader list.
                if (detail.getUid() == Common.getInstance().getCurrentUserId()) {
                    //自己发布的班级通知
                    readTypeText.setText(detail.getUnreadNum() + getString(R.string.people_not_read) + detail.getReadNum() + getString(R.string.people_read));
                    readTypeText.setVisibility(View.VISIBLE);
                    checkReadIcon.setImageResource(R.drawable.ic_notice_view);
                    checkReadLayout.setOnClickListener(this);
                    readButton.setVisibility(View.GONE);
                } else {
                    //别人发布的班级通知，普通用户
                    readTypeText.setVisibility(View.GONE);
                    // For other readers, the read state picks the button text, its enabled state
                    // and a green or red icon.
                    if (detail.isClickRead()) {
                        readButton.setText(R.string.have_read);
                        readButton.setEnabled(false);
                        checkReadIcon.setImageResource(R.drawable.ic_class_notice_green_icon);
                    } else {
                        readButton.setEnabled(true);
                        readButton.setText(R.string.to_read);
                        checkReadIcon.setImageResource(R.drawable.ic_class_notice_red_icon);
                    }
                    readButton.setVisibility(View.VISIBLE);

                }
            }

            contentText.setText(detail.getDetail());

        }

        //自己发布的消息应该有编辑按钮
        if (Common.getInstance().getCurrentUserId() == detail.getUid()) {
            topBarRightText.setVisibility(View.VISIBLE);
        }
        if (detail.getAttachs() != null && detail.getAttachs().size() > 0) {
            findViewById(R.id.rl_attach_title).setVisibility(View.VISIBLE);
            // The attachments are copied into a final list so the click listener below can reach
            // them by grid position.
            final ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> list = new ArrayList<>(detail.getAttachs());
            AttachListAdapter adapter = new AttachListAdapter(this, list);
            picturesGrid.setAdapter(adapter);
            picturesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String savePath = list.get(position).getSavePath();
                    // The suffix test is case sensitive, so "photo.JPG" goes to the download
                    // branch instead of the image viewer.
                    if (savePath.endsWith("jpg") || savePath.endsWith("png") || savePath.endsWith("jpeg")) {
                        ArrayList<ImageAttachment> imageAttachments = new ArrayList<>();
                        int index = 0;
                        int currentIndex = 0;
                        // Builds a pager list of image attachments only and finds the clicked
                        // one's place in it. For [a.jpg, b.pdf, c.png], clicking c.png gives the
                        // list [a.jpg, c.png] with currentIndex 1.
                        for (TeachersShowTeacherHomeworkResponse.Homework.Attach attach : list) {
                            String path = attach.getSavePath();
                            // 只把图片附件放进图片浏览列表
                            if (path != null && (path.endsWith("jpg") || path.endsWith("png") || path.endsWith("jpeg"))) {
                                ImageAttachment imageAttachment = new ImageAttachment();
                                imageAttachment.setPhoto(path);
                                imageAttachments.add(imageAttachment);
                                // Matching is by path, so if two attachments share a path the
                                // later one sets currentIndex.
                                if (savePath.equals(path)) {
                                    currentIndex = index;
                                }
                                index++;
                            }
                        }


                        Intent intent = new Intent(MyNotificationDetailActivity.this, ShowImagesPagerActivity.class);
                        intent.putExtra("attachments", imageAttachments);
                        intent.putExtra("current_index", currentIndex);
                        startActivity(intent);
                    } else {
                        // The saved name is the part after the last slash: "x/y/report.pdf" gives
                        // "report.pdf", and a path with no slash is used whole.
                        String filename = savePath.substring(savePath.lastIndexOf('/') + 1);
                        File outFile = new File(fileDir, filename);
                        // Files are matched by name only, so a different attachment with the same
                        // file name opens the copy already on disk.
                        if (outFile.exists()) {
                            startActivity(FileUtils.getOpenFileIntent(outFile.getPath()));
                        } else {
                            // The download is attempted only when external storage reports
                            // MEDIA_MOUNTED; otherwise a centered toast is shown.
                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                downloadAttachment(list.get(position).getSavePath());
                            } else {
                                GravityToast.show(MyNotificationDetailActivity.this, R.string.their_is_no_sd_card, Toast.LENGTH_SHORT, Gravity.CENTER);
                            }

                        }
                    }
                }
            });

        }
    }


    /**
     * Downloads url through FileTransferClient, shows a horizontal progress dialog while it runs,
     * then copies the result into fileDir under the URL's last path segment and opens it.
     */
    private void downloadAttachment(final String url) {
        FileTransferClient.getInstance().download(url, new FileAsyncHttpResponseHandler(this) {
            @Override
            public void onStart() {
                // The dialog is shown on start and shown again on every progress tick; onFinish
                // closes it whether the download succeeded or failed.
                ProgressHorizontalDialog.getInstance().show(MyNotificationDetailActivity.this, R.string.down_loading);
            }

            @Override
            public void onFinish() {
                ProgressHorizontalDialog.getInstance().dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The handler delivers a temporary file; the body copies it into fileDir so it can
                // be found by name on the next click.
                LogUtil.e(TAG, "onSuccess: "+fileDir.length() );
                try {
                    String filename = url.substring(url.lastIndexOf('/') + 1);
                    LogUtil.e(TAG, "filename: "+filename );
                    // The folder is created on the first successful download, before the output
                    // stream needs it.
                    if (!fileDir.exists()){
                        fileDir.mkdirs();
                    }
                    File outFile = new File(fileDir, filename);
                    FileOutputStream outputStream = new FileOutputStream(outFile);
                    FileInputStream inputStream = new FileInputStream(file);
                    // The copy uses 8 KB chunks and writes only the number of bytes each read
                    // returned, so the last short chunk is not padded.
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    // The streams are closed only on the normal path; an IOException jumps to the
                    // catch with them still open.
                    inputStream.close();
                    outputStream.close();

                    Toast.makeText(MyApplication.getInstance(), getString(R.string.attachs_save)+outFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    // After a successful copy, the file opens at once with the intent built by
                    // FileUtils.
                    startActivity(FileUtils.getOpenFileIntent(outFile.getPath()));
                } catch (IOException e) {
                    // Any read or write failure during the copy shows the same download-failure
                    // toast used by onFailure.
                    LogUtil.e(TAG, "IOException: " + e.getCause());
                    e.printStackTrace();
                    Toast.makeText(MyApplication.getInstance(), R.string.download_failure, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                LogUtil.e(TAG, "onFailure: " + statusCode);
                Toast.makeText(MyApplication.getInstance(), R.string.download_failure, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int current, int max) {
                LogUtil.e(TAG, "onProgress: " + current + "/" + max);
                // Progress is a percentage done in long math so current * 100 cannot overflow int;
                // 512 of 2048 bytes gives 51,200 / 2048 = 25.
                int progress = (int) (current * 100L / max);
                // Calling show again with text and value updates the one shared dialog instance
                // rather than adding another.
                ProgressHorizontalDialog.getInstance().show(MyNotificationDetailActivity.this, getString(R.string.down_load) + progress
                        + "%", progress);
            }
        });
    }


    /**
     * 加载班级通知详情
     */
    private void loadDetail() {

        // Requests the full detail by the id from the intent. Cached and network responses both go
        // through onDetailSuccess, so the page may be drawn twice, first from cache and then from
        // the server.
        ClassesShowClassMessageDetailRequest request = new ClassesShowClassMessageDetailRequest(messageDetail.getId(), new ResponseListener() {
            @Override
            public void onCache(Object cache) {
                onDetailSuccess((ClassesShowClassMessageDetailResponse) cache);
            }

            public void handleDetailResponse(ClassesShowClassMessageDetailResponse response) {

            }

            @Override
            public void onSuccess(Object response) {
                onDetailSuccess((ClassesShowClassMessageDetailResponse) response);
            }

            // A null response, or one without a message, is ignored and leaves the values bindData
            // put in place.
            public void onDetailSuccess(ClassesShowClassMessageDetailResponse response) {
                if (response != null) {
                    if (response.getMessage() != null) {
                        showMessageDetail(response.getMessage());
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                // A server error message inside a CustomError is shown as is; any other error, or
                // an empty message, falls back to the generic network-error toast.
                if (volleyError instanceof CustomError) {
                    CustomError customError = (CustomError) volleyError;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null &&
                            !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStart() {
                // A blocking progress dialog covers the load; onFinish2 dismisses it.
                ProgressDialog.getInstance().show(MyNotificationDetailActivity.this, R.string.getting_data);
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Caching is on for this request so a stored copy can be shown through onCache.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }


    /**
     * Sends the read receipt for this message and the current user. The user id string must be a
     * decimal integer because parseInt throws otherwise.
     */
    final void markAsRead() {
        int currUserId = Integer.parseInt(NormalUtil.getCurrentUserId());
        BadgeUpdateReadMessageRequest request = new BadgeUpdateReadMessageRequest(messageDetail.getId(), currUserId, messageType, new AppBadgeUpdateReadMessageResponseListener());
        // Caching is turned off because a read receipt is an action, not data to replay.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Handles the mark-read reply. Cached and fresh results share onMarkReadSuccess, and start and
     * finish do nothing, so no progress dialog is shown.
     */
    private class AppBadgeUpdateReadMessageResponseListener implements ResponseListener {
        @Override
        public void onCache(Object cache) {
            onMarkReadSuccess((ResultResponse) cache);
        }

        public void handleResultResponse(ResultResponse response) {
        }

        @Override
        public void onSuccess(Object response) {
            onMarkReadSuccess((ResultResponse) response);
        }


        /**
         * A true status disables the button, switches to the green icon and posts false on the
         * default EventBus for any subscribers. A null response or a false status shows the
         * network-error toast.
         */
        public void onMarkReadSuccess(ResultResponse response) {
            if (response != null && response.isStatus()) {//响应结果。
                readButton.setEnabled(false);
                checkReadIcon.setImageResource(R.drawable.ic_class_notice_green_icon);
                EventBus.getDefault().post(false);
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            // Uses the same error rule as the detail load: a non-empty server message first, then
            // the generic toast.
            if (volleyError instanceof CustomError) {
                CustomError customError = (CustomError) volleyError;
                if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null &&
                        !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onStart() {

        }


        @Override
        public void onFinish2() {

        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the back arrow, the top-bar edit text, the bottom button and the read
        // or sign-up list row.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                // Opens the edit screen with the id and type; the result comes back with request
                // code 1 and redraws the page.
                Intent intent1 = new Intent(this, CreateMessagesActivity.class);
                intent1.putExtra("message_id", messageDetail.getId());
                intent1.putExtra("is_activity", messageDetail.getIsActivity());
                startActivityForResult(intent1, 1);
                break;
            case R.id.tv_read:
                // On an activity the bottom button opens sign-up; on a notice it marks the notice
                // read at once.
                if (messageDetail.getIsActivity() == 1) {
                    //报名活动
                    Intent intent = new Intent(this, ApplyActivity.class);
                    // The original intent extra is passed on unchanged, not the server-refreshed
                    // detail.
                    intent.putExtra("message", getIntent().getSerializableExtra("message"));
                    startActivityForResult(intent, REQUEST_APPLY);
                } else {
                    markAsRead();
                }
                break;
            // This row gets its click listener only in the author branches of showMessageDetail,
            // so other users' taps never reach this case.
            case R.id.rl_check_read:
                Intent intent;
                if (messageDetail.getIsActivity() == 1) {
                    //查看活动报名的界面
                    intent = new Intent(this, ApplyListActivity.class);
                    intent.putExtra("message", getIntent().getSerializableExtra("message"));
                } else {
                    //查看班级通知阅读的界面
                    intent = new Intent(this, CheckClassNotificationPeopleActivity.class);
                    intent.putExtra("message", getIntent().getSerializableExtra("message"));
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a full-width confirm dialog whose confirm button closes it and calls markAsRead, the
     * same request the read button sends.
     */
    private void showDeleteDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        dialog.show();
        WindowManager.LayoutParams attrs = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getWindow();
        // 20 dp is turned into pixels and used as padding on all four sides of the dialog's decor
        // view.
        int leftRightpaging = BaseInfoUtil.dip2px(MyApplication.getInstance(), 20.0F);

        dialogWindow.getDecorView().setPadding(leftRightpaging, leftRightpaging, leftRightpaging, leftRightpaging);
        // The window's current attributes are copied first so only width and height change, to
        // match-parent and wrap-content.
        attrs.copyFrom(dialogWindow.getAttributes());
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(attrs);

        TextView deleteText = (TextView) view.findViewById(R.id.tv_title);
        // The title joins a delete prompt with a short name taken from the theme attribute, then a
        // full-width question mark.
        deleteText.setText(getString(R.string.delete_this) + ThemeUtils.resolveThemeAttr(this, R.attr.homeworkShortString).string + "？");
        TextView cancelButton = (TextView) view.findViewById(R.id.tv_left);
        cancelButton.setText(R.string.cancel);
        TextView confirmButton = (TextView) view.findViewById(R.id.tv_right);
        confirmButton.setText(R.string.delete_collection);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                markAsRead();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //添加结果返回
        switch (requestCode) {
            case 1: {
                if (data != null) {
                    // A local variable of the same name holds the edited detail; the field keeps
                    // the original, so later clicks still use the first id and type.
                    ClassesShowClassMessageDetailResponse.MessageDetail messageDetail = (ClassesShowClassMessageDetailResponse.MessageDetail) data.getSerializableExtra("message");
                    showMessageDetail(messageDetail);
                }
                break;
            }
            case REQUEST_APPLY: {
                if (data != null) {
                    // A returned sign-up stops further taps and shows the signed-up text on both
                    // the button and the status line.
                    readButton.setClickable(false);
                    readButton.setText(R.string.have_done_apply);
                    enterText.setVisibility(View.VISIBLE);
                    enterText.setText(R.string.have_done_apply);
                }
                break;
            }

        }
        // The superclass call comes after local handling, so any result handling in BaseActivity
        // still runs.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
