/*
 * Lets a user compose a mail with a title, a body and up to three pictures, save or discard it as
 * a per-user draft, and submit it. Submitting sends the title and body first; once the server
 * returns the new mail, the pictures are uploaded one at a time against that mail's id. Each
 * upload first gets an upload token, either cached or fetched fresh. Each upload's completion
 * callback then starts the next one. The draft, the token cache and the upload chain all read the
 * shared attachList, and pendingUploadCount fixes how many entries the chain walks.
 */
package net.pellato.android.duxue.module.mine.parkmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ParkManagerMail;
import net.pellato.android.duxue.entity.request.CreateSchoolStudentMailRequest;
import net.pellato.android.duxue.entity.request.UsersGetFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.response.CreateSchoolStudentMailResponse;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.LocalAttachListAdapter;
import net.pellato.android.duxue.module.classes.homework.entity.LocalAttach;

/**
 * 创建邮件
 */
public class CreateMailActivity extends BaseActivity implements View.OnClickListener,
        LocalAttachListAdapter.OnDeleteAttachListener {

    /**
     * Also used as the Volley request tag for the upload-token request.
     */
    static final String TAG = CreateMailActivity.class.getSimpleName();

    /**
     * The current user id is appended to this prefix, so each user on the device has one draft,
     * which a later save overwrites.
     */
    private static final String mailCacheKeyPrefix = "CREATE_MESSAGE_";
    private static final String mailCacheDir = "create_mail";

    private EditText titleEdit, contentEdit;
    private GridView picturesGrid;
    private LocalAttachListAdapter attachAdapter;
    /**
     * URIs already returned by the picture picker, used to ignore a picture picked twice across
     * several picker sessions.
     */
    private ArrayList<Uri> selectedUris;
    /**
     * Pictures shown in the grid; the draft, the picker limit and the upload chain all index into
     * this list.
     */
    ArrayList<LocalAttach> attachList;
    /**
     * Set to attachList.size() just before the upload chain starts; the chain stops once the index
     * reaches this count.
     */
    int pendingUploadCount;
    /**
     * Built in initData as a file inside the mail cache directory, with tempCaptureUri pointing at
     * it.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_create_mail);
        initViews();
        initData();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);
        findViewById(R.id.add_pic).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_content);
        titleEdit = (EditText) findViewById(R.id.et_title);
        picturesGrid = (GridView) findViewById(R.id.gv_pictures);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    private void initData() {
        selectedUris = new ArrayList<Uri>();
        attachList = new ArrayList<LocalAttach>();
        tempCaptureFile = FileUtils.getFile(mailCacheDir, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);

        attachAdapter = new LocalAttachListAdapter(this, attachList, LocalAttachListAdapter.Mode.EDIT, this);
        picturesGrid.setAdapter(attachAdapter);
        // Runs after the adapter is attached so that restored attachments show through
        // notifyDataSetChanged.
        loadDraft();
    }

    private void loadDraft() {

        // Returns null when no draft was saved for this user, and then the form stays empty.
        ParkManagerMail cacheMail = CacheUtil.getObject(mailCacheKeyPrefix + Common.getInstance().getCurrentUserId(), ParkManagerMail.class);
        if (cacheMail != null) {
            if (cacheMail.getTitle() != null) {
                titleEdit.setText(cacheMail.getTitle());
                // Puts the cursor after the restored title so typing continues at its end.
                titleEdit.setSelection(titleEdit.getText().length());
            }
            if (!TextUtils.isEmpty(cacheMail.getDetail())) {
                contentEdit.setText(cacheMail.getDetail());
            }

            // The restored list replaces the current contents, so loading twice leaves no
            // duplicate entries.
            if (cacheMail != null && cacheMail.getmAttachList() != null && cacheMail.getmAttachList().size() > 0) {
                attachList.clear();
                attachList.addAll(cacheMail.getmAttachList());
                attachAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:
                // Only an exactly empty string is rejected, so a title or body of spaces alone
                // passes this check.
                if ("".equals(titleEdit.getText().toString())) {
                    Toast.makeText(this, R.string.please_input_title, Toast.LENGTH_SHORT).show();
                    break;
                }
                if ("".equals(contentEdit.getText().toString())) {
                    Toast.makeText(this, R.string.input_content, Toast.LENGTH_SHORT).show();
                    break;
                }
                // The client id from the app config is parsed as an integer and sent with the
                // title and body; the pictures are sent later by a separate upload.
                CreateSchoolStudentMailRequest request = new CreateSchoolStudentMailRequest(Integer.valueOf(AppConfig.getInstance().getClientId()),
                        titleEdit.getText().toString(), contentEdit.getText().toString(), new ResponseListener() {
                    @Override
                    public void onStart() {
                        ProgressDialog.getInstance().show(CreateMailActivity.this, R.string.wait_for_submit);
                    }

                    @Override
                    public void onCache(Object response) {
                        // Caching is turned off for this request below, and a cached reply is
                        // ignored anyway.
                        ignoreResponse((CreateSchoolStudentMailResponse) response);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleMailCreated((CreateSchoolStudentMailResponse) response);
                    }

                    // A null response or a response without a mail does nothing, so the screen
                    // stays open. On success the draft is deleted, the upload chain starts at
                    // index 0 and the screen closes. The chain's callbacks keep using attachList
                    // after finish().
                    private void handleMailCreated(CreateSchoolStudentMailResponse response) {
                        if (response != null && response.getParkManagerMail() != null) {
                            CacheUtil.remove(mailCacheKeyPrefix + Common.getInstance().getCurrentUserId());
                            Toast.makeText(MyApplication.getInstance(), R.string.submit_success,
                                    Toast.LENGTH_SHORT)
                                    .show();

                            if (attachList.size() > 0) {
                                pendingUploadCount = attachList.size();
                                getPictureUploadConfig(false, response.getParkManagerMail().getId(), 0);
                            }

                            // The created mail is returned to the caller under the "message" extra
                            // along with RESULT_OK.
                            Intent intent = new Intent();
                            intent.putExtra("message", response.getParkManagerMail());
                            CreateMailActivity.this.setResult(Activity.RESULT_OK, intent);
                            CreateMailActivity.this.finish();

                        }
                    }

                    private void ignoreResponse(CreateSchoolStudentMailResponse response) {

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The server's own error text is shown only when every link in the chain
                        // is non-null and the text is not empty; any other failure shows the
                        // generic network message.
                        if (error instanceof CustomError && ((CustomError) error).getResponse() != null
                                && ((CustomError) error).getResponse().getError() != null
                                && !TextUtils.isEmpty(((CustomError) error).getResponse().getError().getError())) {
                            Toast.makeText(MyApplication.getInstance(), ((CustomError) error).getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish2() {
                        // Runs after both success and error, so the progress dialog opened in
                        // onStart is always closed.
                        ProgressDialog.getInstance().dismiss();
                    }


                });
                request.setShouldCache(false);
                VolleyUtil.addRequest(request);
                break;
            case R.id.add_pic:
                openPictureSelector();
                break;
            default:
                break;
        }
    }

    /**
     * The system back key and the top-bar back icon both lead to handleExit.
     */
    @Override
    public void onBackPressed() {

        handleExit();

    }

    /**
     * 处理退出程序
     */
    private void handleExit() {
        // Only the title and body are checked, so a form holding only pictures closes at once
        // without saving a draft.
        if (TextUtils.isEmpty(titleEdit.getText().toString()) && TextUtils.isEmpty(contentEdit.getText().toString())) {
            View view = getWindow().peekDecorView();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            finish();
        } else {
            // The custom layout is set after show(), because the dialog's window content is
            // replaced only once it has been created.
            final Dialog dialog = new AlertDialog.Builder(CreateMailActivity.this).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.dlg_create_messages);

            TextView textView = (TextView) window.findViewById(R.id.tv_delete);
            textView.setText(R.string.delete_email);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getWindow().peekDecorView();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    // Discarding deletes the stored draft for this user, so the next visit opens
                    // an empty form.
                    CacheUtil.remove(mailCacheKeyPrefix + Common.getInstance().getCurrentUserId());
                    dialog.cancel();
                    CreateMailActivity.this.finish();
                }
            });
            TextView tvSave = (TextView) window.findViewById(R.id.tv_save);
            tvSave.setText(R.string.save_email);
            tvSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getWindow().peekDecorView();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // The draft is written before finish(), while the text fields can still be
                    // read.
                    saveDraft();
                    dialog.cancel();
                    CreateMailActivity.this.finish();
                }
            });
            // Cancel only closes the dialog; the user stays on the form with nothing saved.
            TextView delete = (TextView) window.findViewById(R.id.tv_cancel);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

    /**
     * 保存草稿
     */
    final void saveDraft() {

        // Empty text fields and an empty picture list are left unset on the draft. loadDraft then
        // skips them, so a missing title never overwrites anything.
        ParkManagerMail cacheMail = new ParkManagerMail();
        if (!TextUtils.isEmpty(contentEdit.getText().toString())) {
            cacheMail.setDetail(contentEdit.getText().toString());
        }
        if (!TextUtils.isEmpty(titleEdit.getText().toString())) {
            cacheMail.setTitle(titleEdit.getText().toString());
        }
        if (attachList != null && attachList.size() > 0) {
            cacheMail.setmAttachList(attachList);
        }
        CacheUtil.putObject(mailCacheKeyPrefix + Common.getInstance().getCurrentUserId(), cacheMail);
    }

    @Override
    public void onDeleteAttach(int position) {
        // Removing the picture's URI from selectedUris lets the same picture be picked again
        // later.
        if (attachList != null && attachList.size() > 0) {
            selectedUris.remove(Uri.fromFile(attachList.get(position).getFile()));
            attachList.remove(position);
            attachAdapter.notifyDataSetChanged();
        }
    }

    private void openPictureSelector() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        // Caps the total at three pictures: with one picture attached, the picker may return at
        // most two more.
        intent.putExtra("canSelectCount", 3 - attachList.size());
        intent.putExtra("isSetResult", true);
        // 22238 is the request code that onActivityResult matches to recognize the picker's reply.
        startActivityForResult(intent, 22238);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored without a message; only an OK result with an
        // unknown request code shows the error toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 22238:
                    LogUtil.e("size", "" + selectedUris.size());
                    if (data != null) {
                        ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
                        for (Uri uri : uris) {
                            LogUtil.e(TAG, "uri: " + uri);
                        }
                        // For example, if the picker returns three URIs and one is already in
                        // selectedUris, two pictures are added and the toast reports one ignored.
                        int repeatedCount = 0;
                        for (Uri uri : uris) {
                            if (!selectedUris.contains(uri)) {
                                selectedUris.add(selectedUris.size(), uri);
                                addPicture(uri);
                            } else {
                                repeatedCount++;
                            }
                        }
                        if (repeatedCount > 0) {
                            Toast.makeText(this, getString(R.string.repeat_add) + repeatedCount + getString(R.string.pic_be_ignore), Toast.LENGTH_LONG).show();
                        }
                    }

                    break;
                default:
                    // Reached only for an OK result whose request code is not the picker's.
                    LogUtil.e(TAG, "!mTempCaptureFile.exists()");
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 把从相册选择的照片加入到列表中
     */
    private void addPicture(Uri pictureUri) {

        // The URI is turned into a file path. A path that does not exist or is a directory is
        // dropped without any message.
        File pictureFile = new File(FileUtils.getPath(pictureUri));
        if (pictureFile == null || !pictureFile.exists() || !pictureFile.isFile()) {
            return;
        }
        // 过滤重复添加
        for (LocalAttach attach : attachList) {
            // A second check compares file paths, catching a file already in the list under a
            // different URI, for example one restored from a draft.
            if (attach.getFile().getPath().equals(pictureFile.getPath())) {
                GravityToast.show(this, R.string.pic_be_add, Toast.LENGTH_SHORT, Gravity.CENTER);
                return;
            }
        }

        LogUtil.e(TAG, "Filename: " + pictureFile.getName() + ", length: " + pictureFile.length());

        // Name and size are taken from the file now and kept with the attachment, so the draft and
        // the grid can show them.
        LocalAttach localAttach = new LocalAttach();
        localAttach.setName(pictureFile.getName());
        localAttach.setFile(pictureFile);
        localAttach.setSize(pictureFile.length());

        attachList.add(localAttach);
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * pictureIndex selects the entry in attachList to upload. isRetry true skips the cached token
     * and forces a fresh request.
     */
    private void getPictureUploadConfig(final boolean isRetry, final int mailId, final int pictureIndex) {
        LogUtil.e(TAG, "getPictureUploadConfig: isRetry: " + isRetry);
        RoomGetUploadConfigResponse.UploadConfig cachedUploadConfig = null;
        if (!isRetry) {
            cachedUploadConfig = CacheUtil.getObject("create_school_student_mail" + Common.getInstance().getCurrentUserId(), RoomGetUploadConfigResponse.UploadConfig.class);
        }
        // The cached token stays valid while the fetch time plus expires seconds is still in the
        // future. For example, with timestamp 1,000,000 ms and expires 3600, it is reused until
        // 4,600,000 ms.
        if (cachedUploadConfig != null && !TextUtils.isEmpty(cachedUploadConfig.getUpToken())
                && (cachedUploadConfig.getTimestamp() + cachedUploadConfig.getExpires() * 1000L) > System.currentTimeMillis()) {
            uploadPictureFile(cachedUploadConfig, isRetry, mailId, pictureIndex);
            return;
        }
        LogUtil.e(TAG, "UsersGetFootprintUpTokenRequest:");
        UsersGetFootprintUpTokenRequest request = new UsersGetFootprintUpTokenRequest("users/get_student_mail_token.honggu", new ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCache(Object response) {
                ignoreUploadConfig((RoomGetUploadConfigResponse) response);
            }

            @Override
            public void onSuccess(Object response) {
                handleUploadConfig((RoomGetUploadConfigResponse) response);
            }

            private void handleUploadConfig(RoomGetUploadConfigResponse response) {
                RoomGetUploadConfigResponse.UploadConfig uploadConfig = response.getUploadConfig();
                // The fetch time is stamped here, on the client, because the validity check above
                // measures expiry from this moment.
                uploadConfig.setTimestamp(System.currentTimeMillis());
                uploadPictureFile(uploadConfig, isRetry, mailId, pictureIndex);
                // The fresh config is cached per user, so later pictures in the same chain reuse
                // it until it expires.
                CacheUtil.putObject("create_school_student_mail" + Common.getInstance().getCurrentUserId(), uploadConfig);
            }

            private void ignoreUploadConfig(RoomGetUploadConfigResponse response) {

            }

            @Override
            public void onError(VolleyError error) {
                // A failure here stops the chain: the toast is the only result, and no later
                // picture is tried.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null &&
                            !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {

            }


        });
        request.setShouldCache(false);
        // Tagging with TAG lets Volley requests for this screen be found by that tag.
        VolleyUtil.addRequestWithTag(request, TAG);
    }


    private void uploadPictureFile(RoomGetUploadConfigResponse.UploadConfig uploadConfig, final boolean isRetry, final int mailId,
                                   final int pictureIndex) {
        // Reads attachList by index, so the list must not shrink while the chain is running.
        final File pictureFile = attachList.get(pictureIndex).getFile();
        LogUtil.e(TAG, "uploadPictureFile: " + pictureFile + ", uploadConfig.getKeyPrefix: " + uploadConfig.getKeyPrefix());
        // A missing file, or a path that is now a directory, ends the chain without a message; no
        // later pictures are uploaded.
        if (!pictureFile.exists() || pictureFile.isDirectory()) {
            LogUtil.e(TAG, "!pictureFile.exists(): " + pictureFile);
            return;
        }
        final Map<String, String> paramsMap = new HashMap<>();
        // Sent as custom upload variables: the mail id, a one-based position (index 0 becomes
        // order_num 1) and the file name, which tie each picture to its mail.
        paramsMap.put("x:id", String.valueOf(mailId));
        paramsMap.put("x:order_num", String.valueOf(pictureIndex + 1));
        paramsMap.put("x:fname", pictureFile.getName());

        LogUtil.e(TAG, "paramsMap: " + paramsMap);
        UploadManager uploadManager = new UploadManager();
        // The object key is the server-given prefix plus the local file name.
        String key = uploadConfig.getKeyPrefix() + pictureFile.getName();
        uploadManager.put(pictureFile.getPath(), key, uploadConfig.getUpToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtil.e(TAG, "complete: key: "
                        + key + ", info.isOK(): " + info.isOK() + ", info: " + info + ", response: " + response);
                if (info.isOK()) {
                    // With three pictures, success at index 0 starts index 1, success at 1 starts
                    // 2, and success at 2 shows the all-uploaded message.
                    if (pictureIndex + 1 < pendingUploadCount) {
                        getPictureUploadConfig(false, mailId, pictureIndex + 1);
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.attchs_all_up_load, Toast.LENGTH_SHORT).show();
                    }
                } else if (!isRetry) {
                    // The first failure of a picture fetches a new token and retries the same
                    // index once; a second failure ends the chain with only a log entry.
                    getPictureUploadConfig(true, mailId, pictureIndex);
                } else {
                    LogUtil.e(TAG, "uploadPictureFile: !info.isOK() && isRetry");
                }

                // Called on every completion, whether the upload succeeded or failed.
                MyApplication.getInstance().getJobManager().start();
            }
        }, new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {

            }
        }, null));
    }

}
