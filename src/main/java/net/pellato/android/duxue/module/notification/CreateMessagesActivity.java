/*
 * Runs the screen where a teacher creates or edits a class message, which is either a notification
 * (title, content and file attachments) or an activity (title, start, end and sign-up deadline
 * times, location and content); the "is_activity" extra picks the kind and a positive "message_id"
 * picks edit mode. In new mode a per-user draft is loaded from CacheUtil at start, and confirmExit
 * can save or delete it. In edit mode the message detail is fetched asynchronously and fills the
 * form. A classes request fills the class list and, unless a draft supplied classes, selects the
 * current class. Submitting validates the form and sends a create or update request. On success
 * any attachments are uploaded one at a time: fetchUploadConfig obtains a token, uploadAttach
 * sends item number n, and its completion callback calls fetchUploadConfig for n+1.
 */
package net.pellato.android.duxue.module.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.ui.view.date.TimePicker;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.filepicker.FilePickerActivity;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.ClassesShowClassMessageDetailRequest;
import net.pellato.android.duxue.entity.request.TeachersCreateClassMessageRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherClassesRequest;
import net.pellato.android.duxue.entity.request.TeachersUpdateClassMessageRequest;
import net.pellato.android.duxue.entity.request.UsersGetFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.entity.response.TeachersCreateClassMessageResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.ChooseClassesActivity;
import net.pellato.android.duxue.module.classes.homework.adapter.LocalAttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

/**
 * The activity handles clicks on every wired view through onClick, and receives attachment
 * deletions from the grid adapter through onDeleteAttach.
 */
public class CreateMessagesActivity extends BaseActivity  implements View.OnClickListener, LocalAttachListAdapter.OnDeleteAttachListener{
    /**
     * Also used as the Volley request tag for the create, class-list and upload-token requests.
     */
    static final String TAG = CreateMessagesActivity.class.getSimpleName();
    /**
     * Directory name handed to FileUtils.getFile when initData builds the temporary capture file.
     */
    private static final String MESSAGE_DIR = "create_message";
    /**
     * A full draft key is this prefix plus the current user id, so each user keeps at most one
     * notification draft under this key.
     */
    private static final String messageCachePrefix = "CREATE_MESSAGE_";
    /**
     * Activity drafts use their own prefix, so a user's activity draft and notification draft
     * never overwrite each other.
     */
    private static final String activityCachePrefix = "CREATE_ACTIVITY_";
    /**作用
     * 1. 区分增改
     * 2. 获取编辑的通知信息
     *
     */
    private int messageId;
    private boolean submitting;
    /**
     * The teacher's full class list from the classes response; it is passed whole to
     * ChooseClassesActivity so the user can pick from it.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> allClasses;
    /**
     * The recipients of the message. It is replaced by the class picker result, by a draft, or by
     * the default current class, and buildClassIdsString turns it into the comma-separated id
     * list.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> selectedClasses;
    private TextView classesView;
    EditText contentInput;
    EditText titleInput;
    /**
     * startTime, endTime and expiresTime are null until the picker, a draft or the edit detail
     * sets them, and validateActivity rejects a submit while any is null. They are sent to the
     * server as whole seconds.
     */
    Date startTime;
    Date endTime;
    Date expiresTime;
    /**
     * Holds two kinds of entries: local files from addLocalFile, which carry a File, and server
     * attachments from addRemoteAttach, which carry an id and a Uri but no File. The click
     * handlers keep it at five entries or fewer.
     */
    ArrayList<LocalAttach> attachList;
    private GridView picturesGrid;
    private LocalAttachListAdapter attachAdapter;
    private File tempCaptureFile;
    private Uri tempCaptureUri;
    /**
     * Set by buildClassIdsString when the current class is among the recipients. The create
     * listener returns the new message with RESULT_OK only while this is true.
     */
    private boolean ownClassSelected = false;
    /**
     * Cleared when a draft restores classes, so that the later classes response does not replace
     * the restored selection with the current class.
     */
    private boolean useDefaultClass = true;
    private Mode mode = Mode.NEW;
    /**
     * Set only when the edit detail arrives. Both update methods do nothing while it is null, so a
     * save tapped before the detail loads is ignored.
     */
    ClassesShowClassMessageDetailResponse.MessageDetail messageDetail;
    /**
     * Added to each attachment's index to form its x:order_num. For a new message it stays 0. In
     * edit mode it is the server's maximum order number plus one, so new uploads are numbered
     * after the existing ones.
     */
    int orderOffset = 0;
    EditText activityTitleInput ;//活动标题
    EditText activityLocationInput ;//活动地址
    TextView startTimeView ;//活动开始时间 
    TextView endTimeView ;//活动结束时间 
    TextView expiresTimeView ;//报名截止时间

    /**
     * Edit mode must be decided before initViews, because initViews picks the title texts and
     * hides the class row by mode. initViews must also run before initData, because initData and
     * its callbacks write into the views found there. With no intent at all the screen closes
     * without building anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_create_messages);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("message_id")) {
                // A missing extra, zero or a negative id leaves the screen in NEW mode. Only a
                // positive id both stores messageId and switches to EDIT.
                if (intent.getIntExtra("message_id", 0) > 0) {
                    messageId = intent.getIntExtra("message_id", 0);
                    mode = Mode.EDIT;
                }
            }
            initViews();
            initData();
        } else {
            finish();
        }
    }

    /**
     * 初始化view的基础显示配置
     */
    private void initViews() {
        // Looks up every view that the rest of the class writes to, then shows either the activity
        // fields or the notification fields. The class row is hidden in edit mode, and neither
        // update request sent by this class carries class ids.
        TextView topTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        ImageView topBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        topBack.setOnClickListener(this);
        TextView topRight = (TextView) findViewById(R.id.tv_top_bar_right);
        topRight.setOnClickListener(this);
        //选择班级
        findViewById(R.id.ll_classes).setOnClickListener(this);
        //点击选择图片
        findViewById(R.id.add_pic).setOnClickListener(this);
        //选择的班级
        classesView = (TextView) findViewById(R.id.tv_classes);
        titleInput = (EditText) findViewById(R.id.et_title);
        contentInput = (EditText) findViewById(R.id.et_content);
        picturesGrid = (GridView) findViewById(R.id.gv_pictures);
        activityTitleInput = (EditText) findViewById(R.id.et_activity_title);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        expiresTimeView = (TextView) findViewById(R.id.tv_expires_time);
        activityLocationInput = (EditText) findViewById(R.id.et_activity_location);

        //是活动
        int is_activity = (int) getIntent().getIntExtra("is_activity", 0);
        if (is_activity == 1) {
            activityTitleInput.setVisibility(View.VISIBLE);
            findViewById(R.id.ll_activity_details).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_add_pic).setVisibility(View.GONE);
            picturesGrid.setVisibility(View.GONE);
            titleInput.setVisibility(View.GONE);
            
            // The three time rows get click listeners only in activity mode. onClick maps them to
            // picker types 0, 1 and 2.
            findViewById(R.id.rl_start_time).setOnClickListener(this);
            findViewById(R.id.rl_end_time).setOnClickListener(this);
            findViewById(R.id.rl_expires_time).setOnClickListener(this);
            contentInput.setHint(R.string.please_input_activity_content);
            if (mode == Mode.EDIT) {
                //编辑活动
                topTitle.setText(R.string.edit_activity);
                topRight.setText(R.string.save);
                findViewById(R.id.ll_classes).setVisibility(View.GONE);
            } else {
                //新建活动
                topTitle.setText(R.string.create_activity);
                topRight.setText(R.string.create_interaction);
            }
        } else {//是通知
            activityTitleInput.setVisibility(View.GONE);//活动标题
            findViewById(R.id.ll_activity_details).setVisibility(View.GONE);//活动详情 - 时间 - 地点
            findViewById(R.id.rl_add_pic).setVisibility(View.VISIBLE);//图片
            picturesGrid.setVisibility(View.VISIBLE);//图片
            titleInput.setVisibility(View.VISIBLE);//通知标题
            if (mode == Mode.EDIT) {
                //编辑通知
                topTitle.setText(R.string.edit_notification);
                topRight.setText(R.string.save);
                findViewById(R.id.ll_classes).setVisibility(View.GONE);
            } else {
                //新建通知
                topTitle.setText(R.string.create_notification);
                topRight.setText(R.string.create_interaction);
            }
        }
    }
    /**
     * 初始化页面数据
     */
    private void initData() {
        // Builds the lists first, because the detail callback, the adapter and loadDraft all write
        // into them. It then queues the edit-mode detail request, attaches the adapter, loads a
        // draft in new mode, and finally requests the classes.
        allClasses = new ArrayList<>();
        attachList = new ArrayList<>();
        selectedClasses = new ArrayList<>();
        // The file sits in the MESSAGE_DIR folder. Its Uri is derived once here and kept with it.
        tempCaptureFile = FileUtils.getFile(MESSAGE_DIR, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);
        //编辑的话 获取通知详情
        if (mode == Mode.EDIT) {
            // Detail is fetched only in edit mode. It arrives asynchronously and fills the form;
            // no draft is loaded in this mode.
            ClassesShowClassMessageDetailRequest detailRequest = new ClassesShowClassMessageDetailRequest(messageId, new ResponseListener() {
                @Override
                public void onStart() {
                }
                
                @Override
                public void onCache(Object response) {
                    onCacheMessageDetail((ClassesShowClassMessageDetailResponse) response);
                }
                
                @Override
                public void onSuccess(Object response) {
                    handleMessageDetail((ClassesShowClassMessageDetailResponse) response);
                }
                
                @Override
                public void onError(VolleyError error) {
                    
                    // Shows the server's own error text when the error is a CustomError with a
                    // non-empty message, and otherwise shows the generic network-error toast. The
                    // class-list, create and upload-token listeners repeat this same pattern.
                    if (error instanceof CustomError) {
                        CustomError customError = (CustomError) error;
                        if (customError != null) {
                            if (customError.getResponse() != null) {
                                if (customError.getResponse().getError() != null) {
                                    if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                
                @Override
                public void onFinish2() {
                }
                // Fills the form according to the message kind. A null response or a null message
                // leaves the form empty and messageDetail null, and that keeps both save paths
                // disabled.
                public void handleMessageDetail(ClassesShowClassMessageDetailResponse response) {
                    if (response != null) {
                        if (response.getMessage() != null) {
                            messageDetail = response.getMessage();
                            contentInput.setText(messageDetail.getDetail());//内容
                            int is_activity = getIntent().getIntExtra("is_activity", 0);
                            if (is_activity != 1) {//是通知
                                //计算积过数 作为最后一个的offset
                                int max = response.getMessage().getMaxOrderNum();
                                // For example, a maximum of 3 gives an offset of 4, so the first
                                // new upload gets order number 4. A maximum of 0 or below gives an
                                // offset of 0.
                                orderOffset = max > 0 ? max + 1 : 0;
                                titleInput.setText(messageDetail.getTitle());
                                if (messageDetail.getAttachs() != null) {
                                    if (messageDetail.getAttachs().size() > 0) {
                                        ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> attachs = messageDetail.getAttachs();
                                        for (TeachersShowTeacherHomeworkResponse.Homework.Attach attach : attachs) {
                                            LogUtil.e(TAG, "attach.getSavePath(): " + attach.getSavePath());
                                            // Each server attachment becomes a list entry with its
                                            // id and no File. updateNotification later compares
                                            // these ids to find which attachments the user
                                            // deleted.
                                            addRemoteAttach(attach);
                                        }
                                    }
                                }
                            } else {//是活动
                                //标题 时间 地点 详情
                                activityTitleInput.setText(messageDetail.getTitle()) ;
                                // The server sends seconds. Multiplying by 1000L does the
                                // arithmetic in long, because a seconds value such as
                                // 1,000,000,000 times 1000 would overflow an int.
                                startTimeView.setText(TimeUtil.formatDateTime(messageDetail.getStartTime() * 1000L));
                                startTime = new Date(messageDetail.getStartTime() * 1000L);
                                endTimeView.setText(TimeUtil.formatDateTime(messageDetail.getEndTime() * 1000L));
                                endTime = new Date(messageDetail.getEndTime() * 1000L);
                                expiresTimeView.setText(TimeUtil.formatDateTime(messageDetail.getExpiresTime() * 1000L));
                                expiresTime = new Date(messageDetail.getExpiresTime() * 1000L);
                                activityLocationInput.setText(messageDetail.getLocation());
                            }
                        }
                    }
                }
                public void onCacheMessageDetail(ClassesShowClassMessageDetailResponse response) {
                }
            });
            // Volley will not cache this response, so reopening the editor always shows the
            // server's current content.
            detailRequest.setShouldCache(false);
            VolleyUtil.addRequest(detailRequest);
        }
        //添加适配器 设置上传图片显示
        attachAdapter = new LocalAttachListAdapter(this, attachList, LocalAttachListAdapter.Mode.EDIT, this);
        picturesGrid.setAdapter(attachAdapter);
        //加载草稿
        if (mode == Mode.NEW) {
            loadDraft();
        }
        //加载班级
        loadClasses(0);

    }

    /**
     * 创建活动
     */
    private void createActivity() {
        // validateActivity returns true when the submit must stop, so the negation proceeds only
        // on valid input. Times go out as whole seconds: 1,700,000,000,123 ms becomes
        // "1700000000". buildClassIdsString also updates ownClassSelected before the request is
        // queued. The progress dialog comes from the listener's onStart.
        if (!validateActivity()) {
            TeachersCreateClassMessageRequest request = new TeachersCreateClassMessageRequest(
                    //开始时间（秒）
                    startTime.getTime() / 1000 + "",
                    //结束时间
                    endTime.getTime() / 1000 + "",
                    //报名截止时间
                    expiresTime.getTime() / 1000 + "",
                    //活动地点
                    activityLocationInput.getText().toString(),
                    buildClassIdsString().toString(),//classIds
                    //活动名称
                    activityTitleInput.getText().toString(),//title
                    //活动内容
                    contentInput.getText().toString(),//detail
                    new TeachersCreateClassMessageResponseListener());
            request.setShouldCache(false);
            VolleyUtil.addRequestWithTag(request, TAG);
        }
    }

    /**
     * 校验活动
     */
    private boolean validateActivity() {
        // Returns true to abort. The checks run in a fixed order, and only the first failing one
        // shows its toast. The deadline may equal the start but must not be later. The end must be
        // at least 1000 ms after the start, so a start of 10:00:00.000 with an end of 10:00:00.500
        // fails. For two picker values, this means the end must fall in a later minute than the
        // start.
        boolean abort = false;
        if (activityTitleInput.getText().toString().equals("")) {
            showToastResId(R.string.please_input_notification_title);
            abort = true;
        } else if (startTime == null) {
            showToastResId(R.string.please_choose_start_time);
            abort = true;
        } else if (endTime == null) {
            showToastResId(R.string.please_choose_end_time);
            abort = true;
        } else if (expiresTime == null) {
            showToastResId(R.string.please_choose_expires_time);
            abort = true;
        } else if (expiresTime.getTime() > startTime.getTime()) {
            showToastResId(R.string.expires_time_not_later_start_time);
            abort = true;
        } else if (endTime.getTime()-1000 < startTime.getTime()) {
            showToastResId(R.string.start_time_not_later_end_time);
            abort = true;
        } else if (activityLocationInput.getText().toString().equals("")) {
            showToastResId(R.string.input_activity_location);
            abort = true;
        } else {
            // Once the activity-specific fields pass, the class and content checks are shared with
            // notifications.
            abort = validateContent();
        }
        return abort;
    }

    /**
     * 创建通知
     */
    private void createNotification() {
        // No attachment data goes with this request. Files are uploaded only after the response
        // returns the new message id.
        if (!validateNotification()) {
            StringBuilder classIds = buildClassIdsString();
            TeachersCreateClassMessageRequest request = new TeachersCreateClassMessageRequest(classIds.toString(), titleInput.getText().toString(), contentInput.getText().toString(), new TeachersCreateClassMessageResponseListener());
            request.setShouldCache(false);
            VolleyUtil.addRequestWithTag(request, TAG);
        }
    }

    /** 校验通知
     * @return boolean
     */
    private boolean validateNotification() {
        // Returns true to abort. The title is checked first, then the shared class and content
        // checks.
        boolean abort = false;
        if (titleInput.getText().toString().equals("")) {
            GravityToast.show(this, R.string.please_input_notification_title, Toast.LENGTH_SHORT, Gravity.CENTER);
            abort = true;
        } else {
            abort = validateContent();
        }
        return abort;
    }

    /**
     * 校验内容
     * @return boolean
     */
    private boolean validateContent() {
        // Returns true to abort. Only the exact empty string counts as missing content, so content
        // made only of spaces passes.
        boolean abort = false;
        //检查班级是否选择
        if (selectedClasses == null || selectedClasses.size() == 0) {
            GravityToast.show(this, R.string.please_choose_class, Toast.LENGTH_SHORT, Gravity.CENTER);
            abort = true;
        } else {
            //检查内容
            if (contentInput.getText().toString().equals("")) {
                if (getIntent().getIntExtra("is_activity", 0) == 1) {
                    GravityToast.show(this, R.string.please_input_activity_content, Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    GravityToast.show(this, R.string.please_input_notification_content, Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                abort = true;
            }
        }
        return abort;
    }

    /**
     * Joins the selected ids with commas and then deletes the trailing one: ids 12 and 34 give
     * "12,34," and then "12,34". It needs at least one selected class, because deleteCharAt(-1)
     * would throw on an empty list. Every caller runs it only after validateContent has confirmed
     * a selection.
     */
    @NonNull
    private StringBuilder buildClassIdsString() {
        StringBuilder classIds = new StringBuilder();
        for (TeachersShowTeacherClassesResponse.Clazz clazz : selectedClasses) {
            String clazzId = String.valueOf(clazz.getId());
            // Side effect: records whether any selected id equals the current class id, and
            // the create response reads this flag.
            if (String.valueOf(Common.getInstance().getCurrentClassId()).equals(clazzId)) {
                ownClassSelected = true;
            }
            classIds.append(clazzId).append(',');
        }
        classIds.deleteCharAt(classIds.length() - 1);
        return classIds;
    }

    @Override
    public void onDeleteAttach(int position) {
        if (attachList != null) {
            if (attachList.size() > 0) {
                attachList.remove(position);
                attachAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //头部返回按钮
            case R.id.iv_top_bar_back:
                //创建模式
                if (mode == Mode.NEW) {
                    confirmExit();
                } else {
                    finish();
                }
                break;
            //头部右侧更改提交
            case R.id.tv_top_bar_right:
                if (getIntent().getIntExtra("is_activity", 0) == 1) {//是活动
                    if (mode == Mode.EDIT) {
                        updateActivity();
                    } else {
                        createActivity();
                    }
                } else {//是通知
                    //编辑模式
                    if (mode == Mode.EDIT) {
                        updateNotification();
                    } else {
                        // The add button stops at five entries, but the file picker allows
                        // multi-select, so one pick can push the list past five. This check blocks
                        // creating in that case.
                        if (attachList.size() > 5) {
                            Toast.makeText(MyApplication.getInstance(), R.string.max_five_attchs, Toast.LENGTH_SHORT).show();
                        } else {
                            createNotification();
                        }
                    }
                }
                break;
            //选择班级
            case R.id.ll_classes:
                // The picker receives the full class list and the current selection. Its result
                // returns through onActivityResult under request code 22229.
                Intent intent = new Intent(this, ChooseClassesActivity.class);
                intent.putExtra("classes", allClasses);
                intent.putExtra("can_not_cancel", true);
                intent.putExtra("change_class", selectedClasses);
                startActivityForResult(intent, 22229);
                break;
            case R.id.add_pic:
                // At five entries the add button refuses and shows the five-attachment limit
                // instead of opening the chooser.
                if (attachList.size() >= 5) {
                    Toast.makeText(MyApplication.getInstance(), R.string.max_five_attchs, Toast.LENGTH_SHORT).show();
                } else {
                    //添加附件点击方法
                    showAttachChooser();
                }
                break;
            case R.id.rl_start_time:
                // Types 0, 1 and 2 select which of startTime, endTime and expiresTime the picker's
                // confirm button writes.
                showDateTimePicker(0);
                break;
            case R.id.rl_end_time:
                showDateTimePicker(1);
                break;
            case R.id.rl_expires_time:
                showDateTimePicker(2);
                break;
            default:
                break;
        }
    }
    /**
     * Opens a custom date and time dialog preset to the current time. The hour picker is limited
     * to 8 through 18. The minute picker is given the current minute divided by 10, so 10:37
     * presets it to 3.
     */
    private void showDateTimePicker(final int dateType) {
        final Dialog dlg = new Dialog(this,R.style.dialog);
        //解析xml为一个view
        View view = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null) ;
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timePicker) ;
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn) ;
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn) ;

        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0. The same value is written back with cal.set(MONTH) on
        // confirm, so the round trip stays consistent.
        datePicker.getYearPicker().setValue(cal.get(cal.YEAR));
        datePicker.getMonthPicker().setValue(cal.get(cal.MONTH));
        datePicker.getDayPicker().setValue(cal.get(cal.DAY_OF_MONTH));
        timePicker.setIs24Hour(true);
        timePicker.getHourPicker().setMinValue(8);
        timePicker.getHourPicker().setMaxValue(18);
        timePicker.getHourPicker().setValue(cal.get(cal.HOUR_OF_DAY));
        timePicker.getMinPicker().setValue(cal.get(cal.MINUTE)/10);
        
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from the current time and overwrites the date, hour and minute, then
                // zeroes the seconds. Any dateType other than 0 to 2 changes no field but still
                // closes the dialog.
                Calendar cal=Calendar.getInstance();
                cal.set(cal.YEAR, datePicker.getYear());
                cal.set(cal.MONTH, datePicker.getMonth());
                cal.set(cal.DAY_OF_MONTH, datePicker.getDay());
                cal.set(cal.HOUR_OF_DAY,timePicker.getHourOfDay());
                cal.set(cal.MINUTE,timePicker.getMinute());
                cal.set(cal.SECOND,0);
                Date date = cal.getTime();
                switch (dateType) {
                    case 0:
                        startTime = date;
                        startTimeView.setText(TimeUtil.formatDateTime(startTime.getTime()));
                        break ;
                    case 1:
                        endTime = date ;
                        endTimeView.setText(TimeUtil.formatDateTime(endTime.getTime()));
                        break ;
                    case 2:
                        expiresTime = date ;
                        expiresTimeView.setText(TimeUtil.formatDateTime(expiresTime.getTime()));
                        break ;
                }
                dlg.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        //把view和自定义的Dialog创建关联
        dlg.setContentView(view);
        dlg.show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22230: //文件选择器返回
                    // openFilePicker always requests multi-select, so the picker's reply normally
                    // takes this branch. From API 16 the picks are read from ClipData, and older
                    // versions read a list of path strings.
                    if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                        if (Build.VERSION.SDK_INT >= 16) {
                            ClipData clipData = data.getClipData();
                            if (clipData != null)
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    addLocalFile(item.getUri());
                                }
                        } else {
                            ArrayList<String> docPaths = data.getStringArrayListExtra("nononsense.intent.PATHS");
                            if (docPaths != null)
                                for (String docPath : docPaths) {
                                    addLocalFile(Uri.parse(docPath));
                                }
                        }
                    } else {
                        //单选
                        Uri uri = data.getData();
                        addLocalFile(uri);
                    }
                    break;
                case 22229: //选择班级返回
                    // Only a non-empty result replaces the selection. An empty list keeps the
                    // previous classes.
                    if (data.hasExtra("classes") && data.getSerializableExtra("classes") != null) {
                        ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) data.getSerializableExtra("classes");
                        if (classes != null) {
                            if (classes.size() > 0) {
                                selectedClasses.clear();

                                selectedClasses.addAll(classes);
                                classesView.setText(joinClassNames(classes));
                            }
                        }
                    }
                    break;
                case 22238: //相册选择图片返回
                    if (data != null) {
                        // The gallery returns its picks as a "uris" list. openGallery already
                        // limited how many can be chosen.
                        ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
                        for (Uri uri: uris) {
                            LogUtil.e(TAG, "uri: " + uri);
                        }
                        for (Uri uri: uris) {
                            addLocalFile(uri);
                        }
                    }
                    break;
                default:
                    // Any other request code that returns OK is reported to the user as a failure
                    // to get the picture.
                    LogUtil.e(TAG, "!mTempCaptureFile.exists()");
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == Mode.NEW) {
            confirmExit();
        } else {
            finish();
        }

    }

    /**
     * Resolves the Uri to a path with FileUtils.getPath and adds it only if it names an existing
     * regular file. A directory or a missing file is dropped without a message. A path already in
     * the list shows the "already added" toast and is not added again.
     */
    private void addLocalFile(Uri uri) {
        String file_path = FileUtils.getPath(uri );

        File tempFile = new File(file_path);

        if (tempFile != null) {
            if (tempFile.exists()) {
                //判断
                if (tempFile.isFile()) {
                    // Server entries have no File, so only local entries take part in the
                    // duplicate check.
                    for (LocalAttach attach : attachList) {
                        if (tempFile != null && attach.getFile() != null) {
                            if (tempFile.getPath().equals(attach.getFile().getPath())) {//图片存在
                                GravityToast.show(this, R.string.pic_be_add, Toast.LENGTH_SHORT, Gravity.CENTER);
                                return;
                            }
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
        // The new entry stores name, File and byte length. It has no id, which marks it as a local
        // file rather than a server attachment.
        LogUtil.e(TAG, "Filename: " + tempFile.getName() + ", length: " + tempFile.length());
        LocalAttach localAttach = new LocalAttach();
        localAttach.setName(tempFile.getName());
        localAttach.setFile(tempFile);
        localAttach.setSize(tempFile.length());
        attachList.add(localAttach);
        attachAdapter.notifyDataSetChanged();
    }
    /**
     * Shows an existing server attachment using its saved name, id and path Uri. It never gets a
     * File, so the update listener skips it when it looks for the first local file to upload.
     */
    private void addRemoteAttach(TeachersShowTeacherHomeworkResponse.Homework.Attach attach) {
        LocalAttach localAttach = new LocalAttach();
        localAttach.setName(attach.getSaveName());
        localAttach.setId(attach.getId());
        localAttach.setUri(Uri.parse(attach.getSavePath()));
        attachList.add(localAttach);
        attachAdapter.notifyDataSetChanged();
    }
    private void confirmExit() {
        // The activity form counts as empty when title and content are blank and no time has been
        // picked; location and classes are not checked. The notification form counts as empty when
        // title and content are blank; attachments are not checked. An empty form closes after
        // hiding the keyboard. Otherwise a dialog offers delete draft, save draft, or cancel.
        if (getIntent().getIntExtra("is_activity", 0) == 1) {
            if (TextUtils.isEmpty(activityTitleInput.getText().toString()) && TextUtils.isEmpty(contentInput.getText().toString()) && startTime == null && endTime == null && expiresTime == null) {
                //隐藏键盘
                View view = getWindow().peekDecorView();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//强制关闭键盘
                finish();
            } else {
                //创建弹窗提示是否删除或保存草稿
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
                dialog.show();
                Window window = dialog.getWindow();
                View view1 = LayoutInflater.from(this).inflate(R.layout.dlg_create_messages, null);
                TextView tv_delete = (TextView) view1.findViewById(R.id.tv_delete);
                TextView tv_save = (TextView) view1.findViewById(R.id.tv_save);
                if (getIntent().getIntExtra("is_activity", 0) == 1) {
                    tv_delete.setText(R.string.delete_activity);
                    tv_save.setText(R.string.save_activity);
                } else {
                    tv_delete.setText(R.string.delete_notification);
                    tv_save.setText(R.string.save_notification);
                }

                window.setContentView(view1);
                ((TextView) window.findViewById(R.id.tv_delete)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view2 = getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);//强制关闭键盘
                        if (getIntent().getIntExtra("is_activity", 0) == 1) {
                            // Delete removes only the stored draft of the current kind, and then
                            // closes without saving.
                            CacheUtil.remove(activityCachePrefix + Common.getInstance().getCurrentUserId());
                        } else {
                            CacheUtil.remove(messageCachePrefix + Common.getInstance().getCurrentUserId());
                        }
                        dialog.cancel();
                        finish();
                    }
                });
                ((TextView) window.findViewById(R.id.tv_save)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view3 = getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view3.getWindowToken(), 0);//强制关闭键盘
                        // Save writes the current form as the draft, closes the dialog, and
                        // leaves.
                        saveDraft();
                        dialog.cancel();
                        finish();
                    }
                });
                ((TextView) window.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog and keeps the user on the form.
                        dialog.cancel();
                    }
                });
            }
        } else {
            // This branch also catches "is_activity" values other than 0 and 1, for example 2. For
            // those values this condition is false, so the dialog always appears.
            if (getIntent().getIntExtra("is_activity", 0) == 0 && TextUtils.isEmpty(contentInput.getText().toString()) && TextUtils.isEmpty(titleInput.getText().toString())) {
                //隐藏键盘
                View view = getWindow().peekDecorView();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);//强制关闭键盘
                finish();
            } else {
                //创建弹窗提示是否删除或保存草稿
                final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
                dialog.show();
                Window window = dialog.getWindow();
                View view1 = LayoutInflater.from(this).inflate(R.layout.dlg_create_messages, null);
                TextView tv_delete = (TextView) view1.findViewById(R.id.tv_delete);
                TextView tv_save = (TextView) view1.findViewById(R.id.tv_save);
                if (getIntent().getIntExtra("is_activity", 0) == 1) {
                    tv_delete.setText(R.string.delete_activity);
                    tv_save.setText(R.string.save_activity);
                } else {
                    tv_delete.setText(R.string.delete_notification);
                    tv_save.setText(R.string.save_notification);
                }

                window.setContentView(view1);
                ((TextView) window.findViewById(R.id.tv_delete)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view2 = getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);//强制关闭键盘
                        if (getIntent().getIntExtra("is_activity", 0) == 1) {
                            CacheUtil.remove(activityCachePrefix + Common.getInstance().getCurrentUserId());
                        } else {
                            CacheUtil.remove(messageCachePrefix + Common.getInstance().getCurrentUserId());
                        }
                        dialog.cancel();
                        finish();
                    }
                });
                ((TextView) window.findViewById(R.id.tv_save)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view3 = getWindow().peekDecorView();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view3.getWindowToken(), 0);//强制关闭键盘
                        saveDraft();
                        dialog.cancel();
                        finish();
                    }
                });
                ((TextView) window.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }

        }
    }
    /**
     * 保存草稿
     */
    final void saveDraft() {
        // Collects the form into a MessageDetail. Only non-empty fields are set, so empty ones
        // stay at their defaults, and loadDraft treats those defaults as unset. The inner class
        // needs an outer instance, hence the extra constructor call.
        ClassesShowClassMessageDetailResponse.MessageDetail message = new ClassesShowClassMessageDetailResponse().new MessageDetail();
        int is_activity = getIntent().getIntExtra("is_activity", 0);
        if (is_activity == 1) {//是活动
            //草稿填充 活动标题
            if (!TextUtils.isEmpty(activityTitleInput.getText().toString())) {
                message.setTitle(activityTitleInput.getText().toString()) ;
            }
            //开始时间
            if (startTime != null) {
                // Stored as int seconds: 1,700,000,000,123 ms becomes 1,700,000,000. This fits in
                // an int up to 2,147,483,647 seconds.
                message.setStartTime((int) (startTime.getTime()/1000));
                Logger.d("message.getStartTime()" + message.getStartTime());
            }
            //结束时间
            if (endTime != null) {
                message.setEndTime((int) (endTime.getTime()/1000));
            }
            //报名截止时间
            if (expiresTime != null) {
                message.setExpiresTime((int) (expiresTime.getTime() / 1000));
            }
            //活动地点
            if (!TextUtils.isEmpty(activityLocationInput.getText().toString())) {
                message.setLocation(activityLocationInput.getText().toString());
            }
            
            if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                message.setDetail(contentInput.getText().toString());
            }
            // 草稿填充 班级
            if (selectedClasses != null) {
                if (selectedClasses.size() != 0) {
                    message.setClasses(selectedClasses);
                }
            }
            // The key matches the one used by loadDraft, by the delete button and by the create
            // listener.
            CacheUtil.put(activityCachePrefix + Common.getInstance().getCurrentUserId(), message);
        } else {
            //草稿填充 通知标题
            if (!TextUtils.isEmpty(titleInput.getText().toString())) {
                message.setTitle(titleInput.getText().toString());
            }

            if (!TextUtils.isEmpty(contentInput.getText().toString())) {
                message.setDetail(contentInput.getText().toString());
            }
            //草稿填充 班级
            if (selectedClasses != null) {
                if (selectedClasses.size() != 0) {
                    message.setClasses(selectedClasses);
                }
            }
            //草稿填充 附件
            if (attachList != null) {
                if (attachList.size() > 0) {
                    // Only notification drafts keep attachments; the activity branch above stores
                    // none.
                    message.setLocalAttaches(attachList);
                }
            }

            CacheUtil.put(messageCachePrefix + Common.getInstance().getCurrentUserId(), message);
        }

    }

    /**
     * 加载草稿
     */
    private void loadDraft() {
        // Restores each draft field that is present. A time of 0 means it was not set. Restored
        // classes replace selectedClasses and clear useDefaultClass, so the classes response that
        // arrives later keeps them.
        if (getIntent().getIntExtra("is_activity", 0) == 1) {//是活动
            ClassesShowClassMessageDetailResponse.MessageDetail draft = CacheUtil.get(activityCachePrefix + Common.getInstance().getCurrentUserId(), ClassesShowClassMessageDetailResponse.MessageDetail.class);
            if (draft != null) {
                if (!TextUtils.isEmpty(draft.getTitle())) {
                    activityTitleInput.setText(draft.getTitle());
                    // Puts the cursor at the end of the restored title.
                    activityTitleInput.setSelection(activityTitleInput.getText().length());
                }
                if (draft.getClasses() != null) {
                    if (draft.getClasses().size() > 0) {
                        // selectedClasses becomes a new list object here, unlike attachList, which
                        // keeps its original object.
                        selectedClasses = new ArrayList<TeachersShowTeacherClassesResponse.Clazz>(draft.getClasses());
                        classesView.setText(joinClassNames(selectedClasses));
                        useDefaultClass = false;
                    }
                }
                if (draft.getStartTime() != 0) {
                    Logger.d("message.getStartTime()" + draft.getStartTime());
                    startTime = new Date(draft.getStartTime() * 1000L);
                    startTimeView.setText(TimeUtil.formatDateTime(startTime.getTime()));
                }
                if (draft.getEndTime() != 0) {
                    endTime = new Date(draft.getEndTime() * 1000L) ;
                    endTimeView.setText(TimeUtil.formatDateTime(endTime.getTime()));
                }
                if (draft.getExpiresTime() != 0) {
                    expiresTime = new Date(draft.getExpiresTime() * 1000L);
                    expiresTimeView.setText(TimeUtil.formatDateTime(expiresTime.getTime()));
                }
                if (!TextUtils.isEmpty(draft.getLocation())) {
                    activityLocationInput.setText(draft.getLocation());
                }
                if (!TextUtils.isEmpty(draft.getDetail())) {
                    contentInput.setText(draft.getDetail());
                }
            }
        } else {//是通知
            //草稿填充
            ClassesShowClassMessageDetailResponse.MessageDetail draft = CacheUtil.get(messageCachePrefix + Common.getInstance().getCurrentUserId(), ClassesShowClassMessageDetailResponse.MessageDetail.class);
            if (draft != null) {
                if (!TextUtils.isEmpty(draft.getTitle())) {
                    titleInput.setText(draft.getTitle());
                    titleInput.setSelection(titleInput.getText().length());
                }
                if (draft.getClasses() != null) {
                    if (draft.getClasses().size() > 0) {
                        selectedClasses = new ArrayList<TeachersShowTeacherClassesResponse.Clazz>(draft.getClasses());
                        classesView.setText(joinClassNames(selectedClasses));
                        useDefaultClass = false;
                    }
                }

            }
            if (draft != null) {
                if (!TextUtils.isEmpty(draft.getDetail())) {
                    contentInput.setText(draft.getDetail());
                }
            }
            if (draft != null) {
                if (draft.getLocalAttaches() != null) {
                    if (draft.getLocalAttaches().size() > 0) {
                        // clear and addAll keep the same list object that initData handed to the
                        // adapter, so notifyDataSetChanged shows the restored entries.
                        attachList.clear();
                        attachList.addAll(draft.getLocalAttaches());
                        attachAdapter.notifyDataSetChanged();
                    }
                }
            }
            
        }

    }
    /**
     * 获取用逗号分隔的班级名称
     *
     * @param classes 班级s
     * @return 所有班级名称
     */
    private String joinClassNames(ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes) {
        // Puts ", " between names and adds a line break after every second separator. A, B, C, D
        // gives "A, B, \nC, D". An empty list gives "".
        StringBuilder joinedName = new StringBuilder();
        for (int i = 0; i < classes.size(); i++) {
            joinedName.append(classes.get(i).getClassName());
            if (i < classes.size() - 1) {
                joinedName.append(", ");
                if ((i + 1) % 2 == 0) {
                    joinedName.append('\n');
                }
            }
        }
        return joinedName.toString();
    }

    /**
     * 获取老师的班级
     * @param page
     */
    private void loadClasses(int page) {
        // Volley may cache this response, but onCache is empty here, so only a network success
        // updates the screen.
        TeachersShowTeacherClassesRequest request = new TeachersShowTeacherClassesRequest(page, new TeachersShowTeacherClassesResponseListener());
        request.setShouldCache(true);
        VolleyUtil.addRequestWithTag(request, TAG);
    }

    private class TeachersShowTeacherClassesResponseListener implements ResponseListener {
        @Override
        public void onStart() {
            LogUtil.e(TAG, "onStart");
        }

        @Override
        public void onCache(Object response) {
            onCacheClassesResponse((TeachersShowTeacherClassesResponse) response);
        }

        @Override
        public void onSuccess(Object response) {
            handleClassesResponse((TeachersShowTeacherClassesResponse) response);
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null) {
                    if (customError.getResponse() != null) {
                        if (customError.getResponse().getError() != null) {
                            if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {
        }

        public void onCacheClassesResponse(TeachersShowTeacherClassesResponse response) {
        }

        /**
         * A non-empty list replaces allClasses. If no draft chose classes, the selection becomes
         * one class built from Common's current class name and id, not taken from the response.
         * Edit mode never clears useDefaultClass, so the selection is also reset there, although
         * the class row is hidden. A null or empty list shows the no-class toast.
         */
        public void handleClassesResponse(TeachersShowTeacherClassesResponse response) {
            if (response != null) {
                if (response.getClasses() != null) {
                    if (response.getClasses().size() != 0) {
                        allClasses.clear();
                        allClasses.addAll(response.getClasses());
                        if (useDefaultClass) {
                            selectedClasses.clear();
                            TeachersShowTeacherClassesResponse.Clazz clazz = new TeachersShowTeacherClassesResponse().new Clazz();
                            clazz.setClassName(Common.getInstance().getCurrentClass().getClassName());
                            clazz.setId(Common.getInstance().getCurrentClassId());
                            selectedClasses.add(clazz);
                            classesView.setText(joinClassNames(selectedClasses));
                        }
                        return;
                    }
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.no_class_group, Toast.LENGTH_SHORT).show();
        }
    }

    public class TeachersCreateClassMessageResponseListener implements ResponseListener {
        @Override
        public void onStart() {
            // The progress dialog opened here is closed in onFinish2.
            ProgressDialog.getInstance().show(CreateMessagesActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onCache(Object response) {
            onCacheCreateResponse((TeachersCreateClassMessageResponse) response);
        }

        @Override
        public void onSuccess(Object response) {
            handleCreateResponse((TeachersCreateClassMessageResponse) response);
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null) {
                    if (customError.getResponse() != null) {
                        if (customError.getResponse().getError() != null) {
                            if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFinish2() {
            LogUtil.e(TAG, "Volley onFinish");
            // submitting is cleared here each time a create request finishes.
            ProgressDialog.getInstance().dismiss();
            submitting = false;
        }

        public void onCacheCreateResponse(TeachersCreateClassMessageResponse response) {
        }

        /**
         * A response without a message does nothing, and the screen stays open. On success the
         * draft of the current kind is deleted, the upload chain starts at index 0 with order
         * offset 0, and the screen finishes. The upload callbacks keep running after finish() and
         * still read attachList and orderOffset from this instance.
         */
        public void handleCreateResponse(TeachersCreateClassMessageResponse response) {
            if (response != null) {
                if (response.getMessage() != null) {
                    //删除缓存的草稿
                    if (getIntent().getIntExtra("is_activity", 0) == 1) {
                        CacheUtil.remove(activityCachePrefix + Common.getInstance().getCurrentUserId());
                    } else {
                        CacheUtil.remove(messageCachePrefix + Common.getInstance().getCurrentUserId());
                    }
                    //发布成功
                    Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                    //上传图片
                    if (attachList.size() > 0) {//有图片才去循环上传
                        fetchUploadConfig(false, response.getMessage().getId(), 0);
                    }
                    // refresh activities
                    if (ownClassSelected == true) {//是本班老师
                        // The caller receives the new message with RESULT_OK only when the current
                        // class was a recipient. Otherwise no result is set before finish.
                        Intent intent = new Intent();
                        intent.putExtra("message", response.getMessage());
                        setResult(RESULT_OK, intent);
                    }
                    //关闭发布页面
                    finish();
                }
            }
        }
    }

    /**
     * Hides the keyboard before showing a three-choice dialog. Each of the two picker choices
     * starts its picker and then closes the dialog.
     */
    private void showAttachChooser() {
        //关掉键盘
        View view1 = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
        dialog.show(); //添加 photoView 和 cancelView 实现自定义弹出框
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dlg_choose_picture_source);
        TextView fileView = (TextView) window.findViewById(R.id.tv_choice_0);
        fileView.setText(R.string.choose_file);
        fileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilePicker();
                dialog.cancel();
            }
        });
        TextView picView = (TextView) window.findViewById(R.id.tv_choice_1);
        picView.setText(R.string.from_pic);
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
                dialog.cancel();
            }
        });
        TextView cancelView = (TextView) window.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
    final void openGallery() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        // The gallery may return only as many as still fit: with 2 entries already present,
        // canSelectCount is 3.
        intent.putExtra("canSelectCount", 5 - attachList.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, 22238);
    }
    /**
     * 打开文件选择器
     */
    final void openFilePicker() {
        Intent intent = new Intent(this, FilePickerActivity.class);
        // Multi-select is on, and directory creation is off. The result returns as request code
        // 22230.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        intent.putExtra("nononsense.intent.MODE", 0);

        startActivityForResult(intent, 22230);
    }

    /**
     * 获取上传配置
     * @param isRetry 是否重试 false表示第一次上传
     * @param messageId 上传成功后消息id
     * @param number 第n次上传
     */
    private void fetchUploadConfig(final boolean isRetry, final int messageId, final int number) {
        // On the first try for an item, the cached config is reused if its token is non-empty and
        // has not expired. Expiry is the local timestamp in ms plus expires in seconds times 1000;
        // a timestamp T with expires 3600 stays valid until T + 3,600,000 ms. A retry skips the
        // cache, so a failed upload always retries with a fresh token.
        LogUtil.e(TAG, "getPictureUploadConfig: isRetry: " + isRetry);
        //先取缓存
        RoomGetUploadConfigResponse.UploadConfig config = null;
        if (!isRetry) {//第一次请求图片配置 不是重传
            config = CacheUtil.get("message_upload_config_" + Common.getInstance().getCurrentUserId(), RoomGetUploadConfigResponse.UploadConfig.class);
        }
        //没有可用的缓存配置时重新请求
        if (config == null || TextUtils.isEmpty(config.getUpToken()) || (config.getTimestamp() + config.getExpires() * 1000L) <= System.currentTimeMillis()) {
            UsersGetFootprintUpTokenRequest getPictureUploadConfigRequest = new UsersGetFootprintUpTokenRequest("users/get_classmessage_uptoken.honggu", new ResponseListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCache(Object response) {
                    onCacheUploadToken((RoomGetUploadConfigResponse) response);
                }

                @Override
                public void onSuccess(Object response) {
                    handleUploadToken((RoomGetUploadConfigResponse) response);
                }

                @Override
                public void onError(VolleyError error) {
                    if (error instanceof CustomError) {
                        CustomError customError = (CustomError) error;
                        if (customError != null) {
                            if (customError.getResponse() != null) {
                                if (customError.getResponse().getError() != null) {
                                    if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish2() {
                }

                public void onCacheUploadToken(RoomGetUploadConfigResponse response) {
                }

                // The token is stamped with the local clock before it is cached, because the
                // expiry check above measures from this timestamp. The upload starts before the
                // config is cached.
                public void handleUploadToken(RoomGetUploadConfigResponse response) {
                    RoomGetUploadConfigResponse.UploadConfig uploadConfig = response.getUploadConfig();
                    uploadConfig.setTimestamp(System.currentTimeMillis());
                    uploadAttach(uploadConfig, isRetry, messageId, number);

                    CacheUtil.put("message_upload_config_" + Common.getInstance().getCurrentUserId(), uploadConfig);
                }
            });
            getPictureUploadConfigRequest.setShouldCache(false);
            VolleyUtil.addRequestWithTag(getPictureUploadConfigRequest, TAG);
        }else {
            uploadAttach(config, isRetry, messageId, number);
        }
    }

    /**
     * 上传附件
     *
     * @param uploadConfig  上传配置
     * @param isRetry   是否失败重试
     */
    private void uploadAttach(final RoomGetUploadConfigResponse.UploadConfig uploadConfig, final boolean isRetry, final int messageId, final int number) {
        // Uploads attachList[number]. Images, judged by file extension, are compressed first, and
        // other files are sent as they are. Any compression or file failure returns without
        // calling the next step, so the chain stops and later items are not uploaded. The index is
        // read again on each call, so the list should not change while the chain runs.
        Logger.d("number: %s", number);
        LocalAttach localAttach = attachList.get(number);
        final String uploadingFileName;
        final String uploadingFilePath;
        if (isImageFile(localAttach.getFile())) {
            //压缩文件
            PictureInfo pictureInfo = PictureUtils.compress("create_message", Uri.fromFile(localAttach.getFile()), 1800);
            if (pictureInfo == null || pictureInfo.getFile() == null) {
                LogUtil.e(TAG, "pictureInfo == null： " + (pictureInfo == null) + ", pictureInfo.getFile() == null: " + (pictureInfo == null || pictureInfo.getFile() == null));
                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                return;
            }
            LogUtil.e(TAG, "uploadPictureFile: " + pictureInfo.getFile() + ", uploadConfig.getKeyPrefix: " + uploadConfig.getKeyPrefix() + ", uploadConfig.getUpToken: " + uploadConfig.getUpToken());
            //压缩文件路径
            File compressedFile = pictureInfo.getFile();
            if (!compressedFile.exists() || compressedFile.isDirectory()) {
                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                return;
            }
            uploadingFilePath = compressedFile.getPath();
            uploadingFileName = compressedFile.getName();
        }else {
            if (localAttach.getFile().exists() && !localAttach.getFile().isDirectory()) {
                uploadingFilePath = localAttach.getFile().getPath();
                uploadingFileName = localAttach.getFile().getName();
            }else {
                // A non-image file that is missing or is a directory ends the chain silently, with
                // no toast.
                return;
            }
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("x:id", String.valueOf(messageId));
        // With orderOffset 4 and number 1, the server receives order number "5".
        paramsMap.put("x:order_num", String.valueOf(orderOffset+number));
        paramsMap.put("x:fname", uploadingFileName);
        LogUtil.e(TAG, "paramsMap: " + paramsMap);
        UploadManager uploadManager = new UploadManager();
        // The storage key is the config's key prefix followed by the uploaded file's name, and the
        // x: parameters travel with the upload.
        uploadManager.put(uploadingFilePath, uploadConfig.getKeyPrefix() + uploadingFileName, uploadConfig.getUpToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtil.e(TAG, "complete: key: " + key + ", info.isOK(): " + info.isOK() + ", info: " + info + ", response: " + response);
                //number是上传位置往后顺序可以不用处理
                //如果成功继续递归调用
                if (info.isOK()) {
                    //递归调用
                    if (number + 1 < attachList.size()) {
                        //开始递归
                        fetchUploadConfig(false, messageId, number + 1);
                    } else {
                        //提示上传完毕
                        Toast.makeText(MyApplication.getInstance(), R.string.attchs_all_up_load, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Each item gets one retry with a freshly fetched token. If the retry also
                    // fails, the chain stops after a log line and shows no toast.
                    if (!isRetry) {
                        fetchUploadConfig(true, messageId, number);
                    } else {
                        LogUtil.e(TAG, "uploadPictureFile: !info.isOK() && isRetry");
                    }
                }
                // Runs after every completion, whether the upload succeeded or failed.
                MyApplication.getInstance().getJobManager().start();
            }

        }, new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
            }
        }, null));
    }
    /**
     * Used by both update paths. The progress dialog they open before sending is closed here in
     * onFinish2, and also after a success.
     */
    private class TeachersUpdateClassMessageResponseListener extends ResponseAdapter<TeachersCreateClassMessageResponse> {
        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }

        @Override
        public void onSuccess(TeachersCreateClassMessageResponse response) {

            // On success, uploads start at the first entry that has a File, because server entries
            // carry none. From there the chain continues through every later index. The screen
            // then returns the updated message with IS_UPDATE set and finishes.
            if (response != null && response.getMessage() != null) {
                LogUtil.e(TAG, "UpdateStudentFootprintResponseListener: mList.size(): " + attachList.size());
                Toast.makeText(MyApplication.getInstance(), R.string.update_success, Toast.LENGTH_SHORT).show();
                //从第一个本地文件开始上传
                if (attachList.size() > 0) {
                    // -1 means no local file was found, so no upload starts.
                    int start = -1;
                    for (int i = 0; i < attachList.size(); i++) {
                        if (attachList.get(i).getFile() != null) {
                            Uri uri = Uri.fromFile(attachList.get(i).getFile());
                            LogUtil.e(TAG, "uri.toString(): " + uri.toString());
                            if (!uri.toString().startsWith("http")) {//本地文件
                                start = i;
                                break;
                            }
                        }
                    }
                    Logger.d("start: %s, mAttachList.size(): %s", start, attachList.size());
                    if (start >= 0) {
                        // orderOffset was taken from the detail, so these uploads are numbered
                        // after the existing attachments.
                        fetchUploadConfig(false, response.getMessage().getId(), start);
                    }
                }

                ProgressDialog.getInstance().dismiss();

                Intent intent = new Intent();
                intent.putExtra("message", response.getMessage());
                intent.putExtra("IS_UPDATE", true);
                setResult(RESULT_OK, intent);
                finish();
            }else {
                GravityToast.show(MyApplication.getInstance(), R.string.submit_fail_not_issue, Toast.LENGTH_SHORT, Gravity.CENTER);
            }

        }
    }
    /**
     * Sends only if validation passes and the detail has loaded. The progress dialog opens here
     * because the update listener defines no onStart. Times go out as seconds, as in
     * createActivity.
     */
    public void updateActivity() {
        if (!validateActivity() && messageDetail != null) {
            ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
            
            TeachersUpdateClassMessageRequest request = new TeachersUpdateClassMessageRequest(
                    //通知id
                    messageDetail.getId(),
                    //开始时间（秒）
                    startTime.getTime() / 1000 + "",
                    //结束时间
                    endTime.getTime() / 1000 + "",
                    //报名截止时间
                    expiresTime.getTime() / 1000 + "",
                    activityLocationInput.getText().toString(),//活动地点
                    //title
                    activityTitleInput.getText().toString(),// 标题
                    //detail
                    contentInput.getText().toString(),// 详情
                    new TeachersUpdateClassMessageResponseListener());
            request.setShouldCache(false);
            VolleyUtil.addRequest(request);
        }
    }
    /**
     * Sends the ids of original attachments the user removed. With originals 7, 8, 9 and only 8
     * still in attachList, attachIds is "7,9". If none were removed it is "". Newly added files
     * are not included; they are uploaded after the response arrives.
     */
    public void updateNotification() {
        if (!validateNotification() && messageDetail != null) {
            String attachIds = "";
            if (messageDetail.getAttachs() != null) {
                if (messageDetail.getAttachs().size() > 0) {
                    ArrayList<TeachersShowTeacherHomeworkResponse.Homework.Attach> attachs = messageDetail.getAttachs();
                    if (attachList.size() > 0) {
                        LogUtil.e(TAG, "3");
                        String localIds = "";
                        for (TeachersShowTeacherHomeworkResponse.Homework.Attach attach: attachs) {
                            boolean flag = false;
                            for (LocalAttach localAttach: attachList) {
                                if (localAttach.getId() == attach.getId()) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (flag == false) {
                                localIds = localIds + attach.getId() + ",";
                            }
                        }
                        // Removes the trailing comma. "7,9," becomes "7,9".
                        if (!localIds.equals("")) {
                            localIds = localIds.substring(0, localIds.length() - 1);
                        }
                        attachIds = localIds;
                    } else {
                        // An empty attachList means every original was deleted, so all original
                        // ids are joined.
                        for (int i = 0; i < attachs.size(); i ++) {
                            if (i == 0) {
                                attachIds = String.valueOf(attachs.get(i).getId());
                            } else {
                                attachIds = attachIds + "," + attachs.get(i).getId();
                            }
                        }
                    }
                }
            }
            ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
            TeachersUpdateClassMessageRequest request = new TeachersUpdateClassMessageRequest(messageDetail.getId(),titleInput.getText().toString(), contentInput.getText().toString(), attachIds , new TeachersUpdateClassMessageResponseListener());
            request.setShouldCache(false);
            VolleyUtil.addRequest(request);
        }
    }
    /**
     * Lowercase only; getFileExtension lowercases its result, so "PHOTO.JPG" still matches.
     */
    private final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "gif", "bmp"};

    /**
     * True only when the name's extension is in IMAGE_EXTENSIONS. A name with no usable extension
     * is never treated as an image, so it is uploaded without compression.
     */
    private boolean isImageFile(File file) {
        final String filenameExtension = getFileExtension(file.getName());
        if (!TextUtils.isEmpty(filenameExtension)) {
            for (String extension : IMAGE_EXTENSIONS) {
                if (extension.equals(filenameExtension)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the text after the last dot, lowercased. "a.tar.gz" gives "gz" and ".png" gives
     * "png". A null or empty name, a name with no dot, or a name ending in a dot such as "notes."
     * gives null.
     */
    private static String getFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            int i = fileName.lastIndexOf('.');

            if (i > -1 && i < fileName.length() - 1) {
                return fileName.substring(i + 1).toLowerCase();
            }
        }

        return null;
    }

    /**
     * NEW allows drafts and the create requests. EDIT loads the server detail and uses the update
     * requests.
     */
    private enum Mode {
        NEW,
        EDIT;
    }
}
