/*
 * Lets a teacher compose a homework assignment: a title or a chosen curriculum depending on the
 * app type, target classes, an end-of-day due date, content text and up to five local attachment
 * files. onCreate builds the views and shared lists, restores any cached draft, and may start
 * loading the teacher's classes. Choosers are opened with startActivityForResult, and
 * onActivityResult writes their results into the shared fields that submit later validates. A
 * successful create response gives a homework id; attachments are then uploaded one at a time with
 * the Qiniu SDK, each completion callback starting the next index. Drafts are written to and read
 * from CacheUtil under a key built from CACHE_KEY_PREFIX and the current user id, and are removed
 * on delete or after a successful create. Uploads run in callbacks and keep going after the
 * activity calls finish().
 */
package net.pellato.android.duxue.module.classes.homework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;
import com.fourmob.datetimepicker.date.DatePickerDialog;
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
import java.util.TimeZone;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.common.widget.filepicker.FilePickerActivity;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.TeachersCreateClassHomeworkRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherClassesRequest;
import net.pellato.android.duxue.entity.request.UsersGetFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.entity.response.TeachersCreateClassHomeworkResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherCurriculumResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.LocalAttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

import org.json.JSONObject;

/**
 * Acts as click listener for its own views, as date listener for the picker dialog, and as delete
 * listener for the attachment grid adapter.
 */
public class CreateHomeworkActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, LocalAttachListAdapter.OnDeleteAttachListener {

    /**
     * Used as the log tag and as the Volley request tag for every request this screen sends.
     */
    static final String TAG = CreateHomeworkActivity.class.getSimpleName();

    /**
     * Drafts are keyed by this prefix plus the current user id, so each user has at most one
     * stored draft.
     */
    private static final String CACHE_KEY_PREFIX = "CREATE_HOMEWORK_";

    /**
     * Built once in initViews. Shown with DATE_PICKER_TAG so the fragment can be found again after
     * recreation.
     */
    private DatePickerDialog datePickerDialog;

    /**
     * The same tag is used to show the dialog and to look it up in onCreate, so both uses must
     * stay equal.
     */
    private static final String DATE_PICKER_TAG = "date_picker";

    private TextView tvCurriculum, tvClasses, tvDate;

    private EditText etTitle;

    private EditText etContent;

    private GridView gvAttach;

    /**
     * Filled only from the create response. Its id drives the attachment uploads, and it is
     * returned as the activity result when includesSelf is set.
     */
    private TeachersShowTeacherHomeworkResponse.Homework homework;

    /**
     * Holds gallery URIs, used to spot repeats when more images are picked. Files from the file
     * picker are not recorded here. onDeleteAttach prunes entries whose resolved path matches a
     * removed attachment.
     */
    private ArrayList<Uri> pickedUris;

    /**
     * Shared with attachAdapter, so every change must be followed by notifyDataSetChanged. Its
     * order is the upload order and the source of x:order_num.
     */
    private ArrayList<LocalAttach> attaches;

    private LocalAttachListAdapter attachAdapter;

    private boolean submitting;

    private TeachersShowTeacherCurriculumResponse.Curriculum curriculum;

    /**
     * teacherClasses is the server list handed to the class chooser. selectedClasses is what gets
     * submitted, as comma-joined ids.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> teacherClasses, selectedClasses;

    /**
     * Always set to 23:59:59.999 local time of the chosen day, and submitted as Unix seconds.
     */
    private Date selectedDate;

    private int totalAttachSize, uploadedCount;

    /**
     * Taken from attaches.size() when the create succeeds. The upload chain stops once order + 1
     * reaches this count.
     */
    int attachCount;

    /**
     * Adding is refused at this count and submitting above it. The gallery is told how many slots
     * remain.
     */
    private int maxAttachCount = 5;

    /**
     * Stays empty for app type 2, where the curriculum id is sent in its place.
     */
    private String title = "";

    /**
     * Zero until a curriculum is chosen or submitted. initViews passes this initial zero when it
     * loads classes.
     */
    private int curriculumId = 0;

    /**
     * Set in submit when the current class is among the targets. The new homework is then returned
     * as the result.
     */
    private boolean includesSelf = false;

    /**
     * Lets the first successful class load add the current class to the selection once.
     * restoreDraft clears it when the draft already has classes.
     */
    private boolean autoAddSelfClass = true;

    /**
     * Theme-dependent label placed in front of the submit success and failure toasts.
     */
    private String homeworkLabel;

    /**
     * App type from AppConfig. Type 2 uses a curriculum chooser and hides the title field; other
     * types use a free title.
     */
    private int homeworkType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout and theme attributes
        // use it.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_create_homework);
        homeworkType = AppConfig.getInstance().getAppType();
        if(savedInstanceState != null){
            // Check if a previously created date picker is still visible
            // if the orientation will change
            DatePickerDialog datePickerDialog = (DatePickerDialog) getSupportFragmentManager()
                    .findFragmentByTag(DATE_PICKER_TAG);
            if (datePickerDialog != null) {
                // And reattach a listener
                datePickerDialog.setOnDateSetListener(this);
            }
        }

        // Resolves the theme's homework wording once, for use in the toasts.
        homeworkLabel = ThemeUtils.resolveThemeAttr(this, R.attr.homeworkString).string.toString();

        // initViews must run first: initData binds the adapter to gvAttach, and restoreDraft
        // writes into the views found there.
        initViews();
        initData();
    }

    /**
     * Creates the date picker, wires click listeners, looks up the views, and switches between the
     * title and curriculum rows by app type.
     */
    private void initViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // The picker opens on today's date.
        datePickerDialog = DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), true);
        // Limits choices to this year and next year. For example, in 2024 only 2024 and 2025 can
        // be picked.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR), calendar.get(Calendar.YEAR) + 1);
        datePickerDialog.setVibrate(false);
        datePickerDialog.setCloseOnSingleTapDay(false);
        ImageView ivBack = (ImageView) findViewById(R.id.iv_top_bar_back);
        ivBack.setOnClickListener(this);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_top_bar_right);
        tvConfirm.setOnClickListener(this);
        findViewById(R.id.ll_classes).setOnClickListener(this);
        View llCurriculum=findViewById(R.id.ll_curriculum);
        llCurriculum.setOnClickListener(this);
        findViewById(R.id.ll_date).setOnClickListener(this);
        View llTitle=findViewById(R.id.ll_title);
        llTitle.setOnClickListener(this);
        findViewById(R.id.add_attach).setOnClickListener(this);

        etTitle = (EditText) findViewById(R.id.et_title);
        tvCurriculum = (TextView) findViewById(R.id.tv_curriculum);
        tvClasses = (TextView) findViewById(R.id.tv_classes);
        tvDate = (TextView) findViewById(R.id.tv_date);
        etContent = (EditText) findViewById(R.id.et_content);
        gvAttach = (GridView) findViewById(R.id.gv_attach);
        // Type 2 shows the curriculum row, and classes load only after a curriculum is picked.
        // Other types hide it and load classes at once with curriculumId 0.
        if (homeworkType == 2) {
            llTitle.setVisibility(View.GONE);
            llCurriculum.setVisibility(View.VISIBLE);
        } else {
            llTitle.setVisibility(View.VISIBLE);
            llCurriculum.setVisibility(View.GONE);
            loadTeacherClasses(curriculumId);
        }
    }

    /**
     * Creates the shared lists, binds the attachment grid in EDIT mode with this activity as
     * delete listener, then restores any draft.
     */
    private void initData() {
        teacherClasses = new ArrayList<TeachersShowTeacherClassesResponse.Clazz>();
        attaches = new ArrayList<LocalAttach>();
        pickedUris = new ArrayList<Uri>();
        selectedClasses = new ArrayList<TeachersShowTeacherClassesResponse.Clazz>();

        attachAdapter = new LocalAttachListAdapter(this, attaches,
                LocalAttachListAdapter.Mode.EDIT, this);
        gvAttach.setAdapter(attachAdapter);
        // Runs last, because it fills the lists and the adapter created above.
        restoreDraft();
    }

    /**
     * Checks fields in a fixed order: curriculum or title, then classes, due date, and content of
     * at least 10 characters. The first failure shows a toast and nothing is sent.
     */
    private void submit() {
        if(homeworkType == 2) {
            if(TextUtils.isEmpty(tvCurriculum.getText())){
                GravityToast.show(this, R.string.please_choose_subject, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
        } else {
            if(TextUtils.isEmpty(etTitle.getText())) {
                GravityToast.show(this, R.string.please_input_title, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
        }

        if (selectedClasses==null||selectedClasses.size()==0) {
            GravityToast.show(this, R.string.please_choose_class, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if (selectedDate == null) {
            GravityToast.show(this, R.string.please_choose_date, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else if(etContent.getText().toString().length() < 10){
            GravityToast.show(this, R.string.please_input_content, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            if(homeworkType == 2) {
                // A non-empty curriculum label implies curriculum is set, since onActivityResult
                // and restoreDraft set both together.
                curriculumId = curriculum.getCurriculumId();
            } else {
                title = etTitle.getText().toString();
            }

            // Builds the id list with a trailing comma, e.g. ids 12 and 34 give "12,34,". The
            // deleteCharAt below trims it to "12,34", which works because the list was checked to
            // be non-empty.
            StringBuilder classIdBuilder = new StringBuilder();
            for (TeachersShowTeacherClassesResponse.Clazz clazz : selectedClasses) {
                String classIdString = String.valueOf(clazz.getId());
                // Compares as strings because the current class id comes back as a String here.
                if (NormalUtil.getCurrentClassId().equals(classIdString))
                    includesSelf = true;
                classIdBuilder.append(classIdString).append(',');
            }
            classIdBuilder.deleteCharAt(classIdBuilder.length() - 1);

            // The due time is sent as whole seconds in an int, e.g. 1700000000999 ms becomes
            // 1700000000.
            TeachersCreateClassHomeworkRequest request = new TeachersCreateClassHomeworkRequest(classIdBuilder.toString(), title,
                    curriculumId, etContent.getText().toString(), (int) (selectedDate.getTime() / 1000),
                    new TeachersCreateClassHomeworkResponseListener());
            // A create request must reach the server every time, so its response is not cached.
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /**
     * Turns the picked day into 23:59:59.999 local time and accepts it only if that moment is
     * still in the future. Month is zero-based, as Calendar expects.
     */
    @Override public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int date) {
        Calendar calendar = Calendar.getInstance();
        LogUtil.e(TAG, "day: " + date);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date date1 = calendar.getTime();
        LogUtil.e(TAG, "date: " + calendar.getTime());
        // Comparing end of day with now means today is accepted even late in the evening, while
        // yesterday is rejected with a toast.
        if (date1.getTime() < new Date().getTime()) {
            GravityToast.show(this, R.string.please_choose_date_nomarl, Toast.LENGTH_SHORT, Gravity.CENTER);
        } else {
            tvDate.setText(TimeUtil.formatDate(date1));
            selectedDate = date1;
        }
    }

    /**
     * Gets an upload token, then uploads the attachment at index order for homework videoId. A
     * first attempt may reuse the per-user cached config; a retry skips the cache to force a fresh
     * token.
     */
    private void fetchUploadConfig(final boolean isRetry, final int videoId, final int order) {
        LogUtil.e(TAG, "getPictureUploadConfig: isRetry: " + isRetry);
        RoomGetUploadConfigResponse.UploadConfig uploadConfig = null;
        if(!isRetry) {
            uploadConfig = CacheUtil.get(
                    "homework_upload_config_" + Common.getInstance().getCurrentUserId(),
                    RoomGetUploadConfigResponse.UploadConfig.class);
        }

        // A new token is requested when there is no config, its token is empty, or it has expired.
        // For example, timestamp 1,000,000 ms with expires 3600 s stays valid until 4,600,000 ms.
        if (uploadConfig == null || TextUtils.isEmpty(uploadConfig.getUpToken())
                || uploadConfig.getTimestamp() + (uploadConfig.getExpires() * 1000L) <= System
                .currentTimeMillis()) {
            LogUtil.e(TAG, "UsersGetFootprintUpTokenRequest:");
            UsersGetFootprintUpTokenRequest request = new UsersGetFootprintUpTokenRequest("users/get_homework_uptoken.honggu",
                    new ResponseListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleUploadConfig((RoomGetUploadConfigResponse) response);
                        }

                        @Override
                        public void onCache(Object response) {
                            onUploadConfigEmpty((RoomGetUploadConfigResponse) response);
                        }

                        // Shows the server's error text or a generic authorization failure. The
                        // upload chain ends here, so later attachments are not attempted.
                        @Override
                        public void onError(VolleyError volleyError) {
                            if (volleyError instanceof CustomError) {
                                InterfaceResponse interfaceResponse = ((CustomError) volleyError).getResponse();
                                Toast.makeText(MyApplication.getInstance(),
                                        interfaceResponse.getError().getError(), Toast.LENGTH_SHORT)
                                        .show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(),
                                        R.string.get_authorize_fail, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFinish2() {

                        }

                        public void onUploadConfigEmpty(RoomGetUploadConfigResponse response) {

                        }

                        // Stamps the local receipt time so expiry is measured from now, starts the
                        // upload, then caches the config for the next files.
                        public void handleUploadConfig(RoomGetUploadConfigResponse response) {
                            RoomGetUploadConfigResponse.UploadConfig uploadConfig = response.getUploadConfig();
                            uploadConfig.setTimestamp(System.currentTimeMillis());
                            uploadPictureFile(uploadConfig, isRetry, videoId, order);

                            CacheUtil.put(
                                    "homework_upload_config_" + Common.getInstance()
                                            .getCurrentUserId(), uploadConfig);
                        }
                    });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        } else {
            uploadPictureFile(uploadConfig, isRetry, videoId, order);
        }
    }

    /**
     * Uploads one file to key prefix plus file name, with custom parameters for the homework id, a
     * 1-based order number and the file name. The completion callback either moves to the next
     * index or retries once.
     */
    private void uploadPictureFile(final RoomGetUploadConfigResponse.UploadConfig uploadConfig,
                                   final boolean isRetry, final int videoId, final int order) {
        final File pictureFile = attaches.get(order).getFile();
        LogUtil.e(TAG, "uploadPictureFile: " + pictureFile + ", uploadConfig.getKeyPrefix: "
                + uploadConfig.getKeyPrefix());
        // A missing file or a directory is only logged. The chain stops here and later attachments
        // are not uploaded.
        if (pictureFile.exists() && !pictureFile.isDirectory()) {
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("x:id", String.valueOf(videoId));
            // Order is 1-based for the server, so index 0 is sent as "1".
            paramsMap.put("x:order_num", String.valueOf(order + 1));
            paramsMap.put("x:fname", pictureFile.getName());
            LogUtil.e(TAG, "paramsMap: " + paramsMap);

            UploadManager uploadManager = new UploadManager();
            uploadManager.put(pictureFile.getPath(), uploadConfig.getKeyPrefix() + pictureFile.getName(),
                    uploadConfig.getUpToken(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            LogUtil.e(TAG, "complete: key: " + key + ", info.isOK(): " + info.isOK()
                                    + ", info: " + info + ", response: " + response);
                            // Moves to the next index while one remains. With attachCount 3,
                            // indexes 0 and 1 continue; at index 2, 3 < 3 fails, so the done toast
                            // shows.
                            if (info.isOK()) {
                                if (order + 1 < attachCount) {
                                    fetchUploadConfig(false, videoId, order + 1);
                                } else {
                                    Toast.makeText(MyApplication.getInstance(), R.string.upload_attachs_done,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A failed upload is retried once for the same index with a fresh
                                // token. A second failure is logged and the remaining files are
                                // skipped.
                                if (!isRetry) {
                                    fetchUploadConfig(true, videoId, order);
                                } else {
                                    LogUtil.e(TAG, "uploadPictureFile: !info.isOK() && isRetry");
                                }
                            }
                            // Runs after every completion, whether it succeeded, failed or
                            // retried.
                            MyApplication.getInstance().getUploadNotifier().notifyUploadFinished();
                        }
                    }, new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {

                }
            }, null));
        } else {
            LogUtil.e(TAG, "!pictureFile.exists(): " + pictureFile);
        }
    }

    /**
     * Removes the attachment at position and any gallery URI that resolves to the same file path,
     * so that image can be picked again.
     */
    @Override public void onDeleteAttach(int position) {
        if(attaches==null||attaches.size()<=0)return;
        LocalAttach removed = attaches.remove(position);
        // Walks backward so removing an entry does not shift the ones still to be checked.
        for (int i = pickedUris.size() - 1; i >= 0; i--) {
            String path = FileUtils.getPath(pickedUris.get(i));
            if (path != null && new File(path).getPath().equals(removed.getFile().getPath()))
                pickedUris.remove(i);
        }
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * Dispatches taps. Request codes 22228 (curriculum), 22229 (classes), 22238 (gallery) and
     * 22230 (file picker) must match the cases in onActivityResult.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                confirmExit();
                break;
            case R.id.tv_top_bar_right:
                // Files from the file picker are added without a count check, so the list can pass
                // the limit; submitting is refused in that case.
                if (attaches.size() > maxAttachCount) {
                    Toast.makeText(MyApplication.getInstance(),
                            getResources().getString(R.string.max_add) + maxAttachCount + getResources()
                                    .getString(R.string.one_attachs), Toast.LENGTH_SHORT).show();
                } else {
                    submit();
                }
                break;
            case R.id.ll_curriculum:
                Intent curriculumIntent = new Intent(this, ChooseCurriculumActivity.class);
                startActivityForResult(curriculumIntent, 22228);
                break;
            case R.id.ll_date:
                datePickerDialog.show(getSupportFragmentManager(), DATE_PICKER_TAG);
                break;
            case R.id.add_attach:{
                // Adding is refused once the limit is reached, e.g. at 5 of 5.
                if (attaches.size() >= maxAttachCount) {
                    Toast.makeText(MyApplication.getInstance(),
                            getResources().getString(R.string.max_add) + maxAttachCount + getResources()
                                    .getString(R.string.one_attachs), Toast.LENGTH_SHORT).show();
                } else {
                    showSourceDialog();
                }
                }
                break;

            case R.id.ll_classes:
                // The chooser needs loaded classes. In type 2 they exist only after a curriculum
                // has been chosen.
                if(teacherClasses.size() == 0){
                    Toast.makeText(MyApplication.getInstance(), R.string.no_teach_class,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent chooseIntent = new Intent(this, ChooseClassesActivity.class);
                // Sends both the full list and the current selection, so the chooser can show what
                // is already picked.
                chooseIntent.putExtra("classes", teacherClasses);
                chooseIntent.putExtra("change_class", selectedClasses);
                startActivityForResult(chooseIntent, 22229);
                break;
        }
    }

    /**
     * Hides the keyboard, then offers two attachment sources, file picker or gallery, plus cancel.
     */
    private void showSourceDialog() {
        View view = getWindow().peekDecorView();
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // The layout is set on the window after show(), once the dialog has built its own content,
        // so the custom layout replaces it.
        window.setContentView(R.layout.dlg_choose_picture_source);

        TextView tvChoice0 = (TextView) window.findViewById(R.id.tv_choice_0);
        tvChoice0.setText(R.string.choose_file);
        tvChoice0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePicker();
                dialog.cancel();
            }
        });
        TextView tvChoice1 = (TextView) window.findViewById(R.id.tv_choice_1);
        tvChoice1.setText(R.string.from_pic);
        tvChoice1.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openGallery();
                dialog.cancel();
            }
        });
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Tells the gallery how many images may still be chosen, e.g. 2 attached leaves 5 - 2 = 3.
     */
    final void openGallery() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        intent.putExtra("canSelectCount", maxAttachCount - attaches.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, 22238);
    }

    /**
     * Opens the file picker with multiple selection on and directory creation off.
     */
    final void openFilePicker() {
        Intent i = new Intent(this, FilePickerActivity.class);
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
        i.putExtra("nononsense.intent.MODE", 0);
        startActivityForResult(i, 22230);
    }

    /**
     * Ignores cancelled results and results without data, then routes by request code.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 22238: {
                    LogUtil.e("size", pickedUris.size() + "");
                    if (data != null) {
                        // Each URI not seen before is recorded and added. Repeats are counted and
                        // reported in one toast; for example, picking A and B when A is already
                        // attached adds B and reports 1.
                        ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
                        int inRepeatCount = 0;
                        for (Uri uri : uris) {
                            LogUtil.e(TAG, "uri: " + uri);
                        }
                        for (Uri uri : uris) {
                            if (!pickedUris.contains(uri)) {
                                pickedUris.add(pickedUris.size(), uri);
                                addAttach(uri);
                            } else {
                                inRepeatCount++;
                            }
                        }

                        if (inRepeatCount > 0) {
                            Toast.makeText(
                                    this,
                                    getResources().getString(R.string.repeat_add) + inRepeatCount
                                            + getResources().getString(R.string.pic_be_ignore),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
                case 22228:
                    // A new curriculum clears the loaded classes and reloads them for that
                    // curriculum. The current selection is kept.
                    if(data.hasExtra("curriculum") && data.getSerializableExtra("curriculum") != null) {
                        TeachersShowTeacherCurriculumResponse.Curriculum curriculum_ = (TeachersShowTeacherCurriculumResponse.Curriculum) data.getSerializableExtra("curriculum");
                        if (curriculum_ != null) {
                            curriculum = curriculum_;
                            tvCurriculum.setText(curriculum.getCurriculumName());
                            teacherClasses.clear();
                            curriculumId = curriculum.getCurriculumId();
                            loadTeacherClasses(curriculumId);
                        }
                    }
                    break;
                case 22229:
                    if(data.hasExtra("classes") && data.getSerializableExtra("classes") != null){
                        ArrayList<TeachersShowTeacherClassesResponse.Clazz> change_classes = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) data.getSerializableExtra("classes");
                        // An empty selection is ignored, so the previous classes and label stay.
                        if(change_classes != null && change_classes.size() > 0){
                            selectedClasses.clear();
                            selectedClasses.addAll(change_classes);

                            tvClasses.setText(joinClassNames(change_classes));
                        }
                    }
                    break;
                case 22230:
                    // With multiple selection, Jelly Bean and newer read the ClipData URIs. Older
                    // versions read the picker's path list extra; single selection uses getData.
                    if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    Uri uri = clipData.getItemAt(i).getUri();
                                    addAttach(uri);
                                }
                            }
                        } else {
                            ArrayList<String> paths = data
                                    .getStringArrayListExtra("nononsense.intent.PATHS");
                            if (paths != null) {
                                for (String path : paths) {
                                    Uri uri = Uri.parse(path);
                                    addAttach(uri);
                                }
                            }
                        }
                    } else {
                        Uri uri = data.getData();
                        addAttach(uri);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves the URI to a file path, skips anything that is not an existing regular file, and
     * rejects a path already attached with a toast.
     */
    private void addAttach(Uri localUri) {
        File file = new File(FileUtils.getPath(localUri));
        if(file==null||!file.exists()||!file.isFile())return;
        for(LocalAttach attach:attaches){
            if(attach.getFile().getPath().equals(file.getPath())){
                GravityToast.show(this, R.string.pic_be_add,Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
        }
        LogUtil.e(TAG, "Filename: " + file.getName() + ", length: " + file.length());
        LocalAttach localAttach = new LocalAttach();
        localAttach.setName(file.getName());
        localAttach.setFile(file);
        localAttach.setSize(file.length());
        attaches.add(localAttach);
        attachAdapter.notifyDataSetChanged();
    }

    @Override public void onBackPressed() {
        confirmExit();
    }

    /**
     * Closes at once when nothing has been entered. Otherwise it offers to delete the draft, save
     * it, or stay. Selected classes are not part of this check, so an auto-added class alone does
     * not trigger the dialog.
     */
    private void confirmExit() {
        if (curriculum == null && selectedDate == null && TextUtils
                .isEmpty(etContent.getText().toString())
                && TextUtils.isEmpty(etTitle.getText().toString())
                &&(attaches == null || attaches.size() == 0)) {
            View view = getWindow().peekDecorView();
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            finish();
        } else {
            final Dialog dialog = new AlertDialog.Builder(this).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dlg_create_homework);

            TextView tvDelete = (TextView) window.findViewById(R.id.tv_delete);
            // The button label is the base word followed by the theme's short homework word.
            tvDelete.setText(getResources().getString(R.string.delete_collection)+ThemeUtils.resolveThemeAttr(this, R.attr.homeworkShortString).string);
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View decorView = getWindow().peekDecorView();
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    // Deleting removes the cached draft for this user before closing.
                    CacheUtil.remove(CACHE_KEY_PREFIX + Common.getInstance().getCurrentUserId());
                    dialog.cancel();
                    finish();
                }
            });
            TextView tvSave = (TextView) window.findViewById(R.id.tv_save);
            tvSave.setText(getResources().getString(R.string.save)+ThemeUtils.resolveThemeAttr(this, R.attr.homeworkShortString).string);
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    View decorView = getWindow().peekDecorView();
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                    saveDraft();
                    dialog.cancel();
                    finish();
                }
            });
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * Stores non-empty fields in a Homework object under the per-user key. The title goes into
     * curriculumName, and a chosen curriculum then overwrites it with its own name.
     */
    final void saveDraft() {
        TeachersShowTeacherHomeworkResponse.Homework homework
                = new TeachersShowTeacherHomeworkResponse().new Homework();
        if(!TextUtils.isEmpty(etTitle.getText().toString()))
            homework.setCurriculumName(etTitle.getText().toString());
        if(curriculum != null) {
            homework.setCurriculumId(curriculum.getCurriculumId());
            homework.setCurriculumName(curriculum.getCurriculumName());
        }
        if(selectedClasses != null && selectedClasses.size() != 0)
            homework.setClasses(selectedClasses);
        if(selectedDate != null)
            homework.setFinishTime((int) (selectedDate.getTime() / 1000));
        if(!TextUtils.isEmpty(etContent.getText().toString()))
            homework.setDetail(etContent.getText().toString());

        if(attaches != null && attaches.size() > 0)
            homework.setLocalAttaches(attaches);

        CacheUtil.put(CACHE_KEY_PREFIX + Common.getInstance().getCurrentUserId(), homework);
    }

    /**
     * Reverses saveDraft. The stored curriculumName fills the title field, and a non-zero
     * curriculum id with a name rebuilds the curriculum.
     */
    private void restoreDraft() {
        TeachersShowTeacherHomeworkResponse.Homework homework = CacheUtil.get(CACHE_KEY_PREFIX
                + Common.getInstance().getCurrentUserId(), TeachersShowTeacherHomeworkResponse.Homework.class);
        if(homework != null) {

            if(!TextUtils.isEmpty(homework.getCurriculumName()))
                etTitle.setText(homework.getCurriculumName());
            if(homework.getCurriculumId() != 0 && !TextUtils.isEmpty(homework.getCurriculumName())) {
                curriculum = new TeachersShowTeacherCurriculumResponse().new Curriculum();
                curriculum.setCurriculumId(homework.getCurriculumId());
                curriculum.setCurriculumName(homework.getCurriculumName());
                tvCurriculum.setText(curriculum.getCurriculumName());
            }
            if(homework.getClasses() != null && homework.getClasses().size() > 0) {
                // Draft classes replace the selection, and automatic adding of the current class
                // is turned off so it is not appended again.
                selectedClasses = new ArrayList<>(homework.getClasses());
                tvClasses.setText(joinClassNames(selectedClasses));
                autoAddSelfClass = false;
            }
            if(homework.getFinishTime() > 0) {
                selectedDate = new Date(((long) homework.getFinishTime()) * 1000);
                // An expired due date falls back to the end of today
                if (selectedDate.getTime() < new Date().getTime()) {
                    Date date = new Date();
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getDefault());
                    calendar.setTime(date);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    calendar.set(Calendar.MILLISECOND, 999);
                    selectedDate = calendar.getTime();
                    tvDate.setText(TimeUtil.formatDate(selectedDate));
                } else {
                    tvDate.setText(TimeUtil.formatDate(selectedDate));
                }
            }
            if(!TextUtils.isEmpty(homework.getDetail()))
                etContent.setText(homework.getDetail());

            // Restored attachments are put back as saved, without checking that their files still
            // exist.
            if (homework.getLocalAttaches() != null && homework.getLocalAttaches().size() > 0) {
                attaches.clear();
                attaches.addAll(homework.getLocalAttaches());
                attachAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Joins names with ", " and adds a line break after every second name. For example, A, B, C
     * gives "A, B, \nC", and no separator follows the last name.
     */
    private String joinClassNames(ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes) {
        StringBuilder nameBuilder = new StringBuilder();
        for (int i = 0; i < classes.size(); i++) {
            nameBuilder.append(classes.get(i).getClassName());
            if (i < classes.size() - 1) {
                nameBuilder.append(", ");
                if ((i + 1) % 2 == 0)
                    nameBuilder.append('\n');
            }
        }
        return nameBuilder.toString();
    }

    /**
     * Requests classes for a curriculum. Cached responses are allowed, and results reach
     * TeachersShowTeacherClassesResponseListener.
     */
    private void loadTeacherClasses(int curriculumId) {
        TeachersShowTeacherClassesRequest request = new TeachersShowTeacherClassesRequest(curriculumId,
                new TeachersShowTeacherClassesResponseListener());
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Handles the create call: shows progress on start, starts uploads on success, and reports
     * errors.
     */
    private class TeachersCreateClassHomeworkResponseListener implements
            ResponseListener<TeachersCreateClassHomeworkResponse> {

        @Override public void onStart() {
            ProgressDialog.getInstance().show(CreateHomeworkActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onSuccess(TeachersCreateClassHomeworkResponse response) {
            // A missing homework or id 0 counts as failure, and the draft is kept.
            if (response == null || response.getHomework() == null || response.getHomework().getId() == 0) {
                GravityToast.show(MyApplication.getInstance(), homeworkLabel+getResources().getString(R.string.submit_fail), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                homework = response.getHomework();
                // The draft is removed only once the server has created the homework.
                CacheUtil.remove(CACHE_KEY_PREFIX + Common.getInstance().getCurrentUserId());
                if (attaches != null && attaches.size() > 0) {
                    homework.setAttach(true);
                    totalAttachSize = 0;
                    uploadedCount = 0;
                    attachCount = attaches.size();
                    for (LocalAttach localAttach : attaches) {
                        totalAttachSize += localAttach.getSize();
                    }
                    // Starts the upload chain at index 0 with the new homework id. The success
                    // toast then comes from the upload callbacks instead.
                    fetchUploadConfig(false, homework.getId(), 0);
                } else {
                    GravityToast.show(MyApplication.getInstance(), homeworkLabel+getResources().getString(R.string.submit_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
                // When the current class is a target, the new homework, with the teacher's screen
                // name as publisher, is returned to the caller.
                if (includesSelf) {
                    Intent intent = new Intent();
                    homework.setPublishUser(Common.getInstance().getCurrentUser().getScreenName());
                    intent.putExtra("homework", homework);
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            if(volleyError instanceof CustomError) {
                InterfaceResponse interfaceResponse = ((CustomError) volleyError).getResponse();
                Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
            LogUtil.e(TAG, "Volley onFinish");
            // Runs after success or error, so the progress dialog opened in onStart is always
            // dismissed.
            ProgressDialog.getInstance().dismiss();
            submitting = false;
        }

        @Override public void onCache(TeachersCreateClassHomeworkResponse response) {

        }
    }

    /**
     * Fills teacherClasses from the server and, on the first load, preselects the current class.
     */
    private class TeachersShowTeacherClassesResponseListener implements ResponseListener {
        @Override
        public void onStart() {
            LogUtil.e(TAG, "onStart");
        }

        @Override
        public void onSuccess(Object response) {
            handleClasses((TeachersShowTeacherClassesResponse) response);
        }

        @Override
        public void onCache(Object response) {
            onClassesEmpty((TeachersShowTeacherClassesResponse) response);
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                // Shows the server's message only when it is present and non-empty. Every other
                // error falls through to the generic network toast.
                if (customError != null && customError.getResponse() != null
                        && customError.getResponse().getError() != null
                        && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {

        }

        public void onClassesEmpty(TeachersShowTeacherClassesResponse response) {

        }

        public void handleClasses(TeachersShowTeacherClassesResponse response) {
            // An empty or missing list only shows a toast and leaves teacherClasses unchanged.
            if (response == null || response.getClasses() == null || response.getClasses().size() == 0) {
                Toast.makeText(MyApplication.getInstance(), R.string.no_teach_class,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            teacherClasses.clear();
            teacherClasses.addAll(response.getClasses());

            if(autoAddSelfClass) {
                // The preselected class is built from the current class id and name, not taken
                // from the loaded list.
                TeachersShowTeacherClassesResponse.Clazz selfClass = new TeachersShowTeacherClassesResponse().new Clazz();
                selfClass.setId(Common.getInstance().getCurrentClassId());
                selfClass.setClassName(Common.getInstance().getCurrentClass().getClassName());
                selectedClasses.add(selfClass);
                tvClasses.setText(joinClassNames(selectedClasses));
                autoAddSelfClass = false;
            }
        }
    }
}
