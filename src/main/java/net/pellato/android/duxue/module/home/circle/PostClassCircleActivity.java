/*
 * Lets the user write a class circle post with text and up to nine pictures, which come from an
 * album screen or the camera and show in a grid, and then submits it. Submitting first creates the
 * footprint on the server through Volley. The answer is saved with ORMLite, added to the shared
 * Common footprint list and returned to the caller. Its pictures are then uploaded with the Qiniu
 * UploadManager one at a time. Each completion fetches an upload token, cached per user, for the
 * next index until pendingPictureCount is reached. All steps share pictureUris: the grid adapter
 * shows it, the result handlers edit it, and the uploads read files from it by index.
 */
package net.pellato.android.duxue.module.home.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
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
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.FootprintsCreateFootprintRequest;
import net.pellato.android.duxue.entity.request.UsersGetFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.response.FootprintsCreateFootprintResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.module.home.circle.adapter.PostClassCircleGridAdapter;

import org.json.JSONObject;

/**
 * Also its own click listener for the back arrow and the submit text in the top bar, dispatched by
 * view id in onClick.
 */
public class PostClassCircleActivity extends BaseActivity implements OnClickListener {

    /**
     * Sentinel Uri string kept as the last entry of pictureUris while fewer than nine pictures are
     * chosen; the checks in this class compare toString() against it to tell the add slot from a
     * real picture.
     */
    public static final String ADD_PIC_PLACEHOLDER = "add_pic";
    /**
     * Used both as the log tag and as the Volley queue tag for the requests this screen sends.
     */
    static final String TAG = PostClassCircleActivity.class.getSimpleName();

    /**
     * What codes for the uploadHandler messages that the album-processing thread sends.
     */
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_ERROR = -1;
    /**
     * Module name passed to PictureUtils.getPictureInfo when preparing each picture from the album
     * or the camera.
     */
    private static final String CLASS_CIRCLE_MODULE = "class_circle";

    private View topBar;
    private EditText contentEdit;
    private GridView pictureGrid;

    private PostClassCircleGridAdapter gridAdapter;
    /**
     * Backing list shared with the grid adapter: real picture Uris first, then at most one
     * trailing placeholder, and at most nine entries after each refresh. Upload code later reads
     * pictures from it by index, so indexes 0 to pendingPictureCount - 1 must stay real pictures.
     */
    ArrayList<Uri> pictureUris;

    /**
     * Fixed camera output file; takePhoto deletes it before each capture, so its existence after
     * the camera returns means a new photo was written.
     */
    private File tempPhotoFile;
    private Uri tempPhotoUri;

    private CheckBox shareCheckBox;
    private CheckBox syncCheckBox;

    private boolean isSubmitting = false;

    /**
     * Number of pictures to upload, set by submitFootprint as the count of non-placeholder entries
     * capped at nine. It keeps its old value (0 at start) when only the placeholder is present,
     * and the upload chain stops once the index reaches it.
     */
    int pendingPictureCount;

    private boolean isSyncAvailable = false;
    /**
     * Parsed in initData and passed as the first argument of the create request.
     */
    private int classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_post_class_circle);

        // 恢复保存的图片列表
        if (savedInstanceState != null) {
            // Restores the list that onSaveInstanceState wrote under the same key; initData builds
            // a fresh list only when this leaves it null.
            pictureUris = (ArrayList<Uri>) savedInstanceState.get("mList");
        }
        initViews();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        topBar = findViewById(R.id.rl_top_bar);
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);

        contentEdit = (EditText) findViewById(R.id.et_content);
        pictureGrid = (GridView) findViewById(R.id.gv_pictures);

        shareCheckBox = (CheckBox) findViewById(R.id.isShareCheckBox);

        syncCheckBox = (CheckBox) findViewById(R.id.cb_sync);
        // The sync option row is made visible only for a current user whose type is 2.
        if (Common.getInstance().getCurrentUser() != null && Common.getInstance().getCurrentUser().getType() == 2) {
            isSyncAvailable = true;
            findViewById(R.id.ll_sync).setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        // Integer.parseInt throws NumberFormatException if the id string is not a decimal integer.
        classId = Integer.parseInt(NormalUtil.getCurrentUserId());

        // A new list starts with only the add slot, so a size of 1 means no pictures are chosen.
        if (null == pictureUris) {
            pictureUris = new ArrayList<Uri>();
            pictureUris.add(Uri.parse(ADD_PIC_PLACEHOLDER));
        }
        gridAdapter = new PostClassCircleGridAdapter(this, pictureUris);
        pictureGrid.setAdapter(gridAdapter);
        pictureGrid.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder cell opens the source chooser; any other cell opens the preview
                // at that position.
                if (pictureUris.get(position).toString().equals(ADD_PIC_PLACEHOLDER)) {
                    // 点击空位
                    showPictureSourceDialog();
                } else {
                    // 点击已经选好的照片
                    Intent intent = new Intent(PostClassCircleActivity.this, ShowPicturesPagerActivity.class);
                    // The preview gets a copy without the trailing placeholder, so its list holds
                    // only pictures; the position still matches because the placeholder is last.
                    ArrayList<Uri> uris = new ArrayList<>();
                    uris.addAll(pictureUris);
                    if (pictureUris.get(pictureUris.size() - 1).toString().equals(ADD_PIC_PLACEHOLDER)) {
                        uris.remove(uris.size() - 1);
                    }
                    intent.putExtra("uris", uris);
                    intent.putExtra("current_index", position);
                    // Request code 22240 brings the edited list back into the preview branch of
                    // onActivityResult.
                    startActivityForResult(intent, 22240);
                }
            }
        });
        isSubmitting = true;

        // Every capture reuses this one file on external storage and overwrites the previous
        // photo.
        tempPhotoFile = new File(Environment.getExternalStorageDirectory() + File.separator + "test.jpg");
        tempPhotoUri = Uri.fromFile(tempPhotoFile);
    }

    /**
     * createIfNotExists inserts only if no row with the same id exists. A SQLException is printed
     * and otherwise ignored, so the caller goes on as if the save worked.
     */
    private void saveFootprint(Footprint footprint) {
        Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(Footprint.class);
        try {
            footprintDao.createIfNotExists(footprint);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the two checkboxes as 1 or 0, works out pendingPictureCount and queues the create
     * request. The footprint and the upload chain are handled by
     * FootprintsCreateFootprintResponseListener once the server answers.
     */
    private void submitFootprint() {

        int isShare = shareCheckBox.isChecked() ? 1 : 0;

        int isSync = syncCheckBox.isChecked() ? 1 : 0;

        // Example: three pictures plus the placeholder give size 4 and a count of 3; nine pictures
        // with no placeholder give 9.
        if (pictureUris.size() > 1) {
            if (pictureUris.get(pictureUris.size() - 1).toString().equals(ADD_PIC_PLACEHOLDER)) {
                pendingPictureCount = pictureUris.size() - 1;
            } else {
                pendingPictureCount = pictureUris.size();
            }
            if (pendingPictureCount > 9) {
                pendingPictureCount = 9;
            }
        }
        FootprintsCreateFootprintRequest createFootprintRequest = new FootprintsCreateFootprintRequest(classId, contentEdit.getText().toString(), "android", isShare, isSync, pendingPictureCount,
                new FootprintsCreateFootprintResponseListener());

        // Turns caching off so the create response is never stored in or served from the Volley
        // cache.
        createFootprintRequest.setShouldCache(false);
        VolleyUtil.addToRequestQueue(createFootprintRequest, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideKeyboard(this);
                finish();
                break;
            case R.id.tv_top_bar_right:
                // Empty text is allowed only when at least one picture is present (size above 1);
                // the text is then filled from a string resource before sending.
                if (contentEdit.getText().toString().length() == 0) {
                    // 只发图时使用默认文字作为内容
                    if (pictureUris.size() > 1) {
                        contentEdit.setText(R.string.weibosdk_demo_share_image_title);
                    } else {
                        GravityToast.show(MyApplication.getInstance(), R.string.please_say_anything, Gravity.NO_GRAVITY,
                                Gravity.CENTER);
                        return;
                    }
                }
                // With sync on, more than four entries means more than three pictures when the
                // placeholder is last, so the post is refused with a toast. Three pictures plus
                // the placeholder (size 4) go through.
                if (syncCheckBox.isChecked() && pictureUris.size() > 4) {
                    Toast.makeText(this, "选择同步到成长档案时，最多只能发布三张照片", Toast.LENGTH_LONG).show();
                } else {
                    submitFootprint();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ViewUtils.hideKeyboard(this);
        super.onBackPressed();
    }

    /**
     * Hides the soft keyboard, then shows a chooser with camera, album and cancel rows; each row
     * cancels the dialog after starting its action.
     */
    final void showPictureSourceDialog() {
        View view = getWindow().peekDecorView();
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The content is set on the window after show() so the AlertDialog does not replace it
        // with its own layout when it is first created.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dlg_choose_picture_source);
        TextView tvChoice0 = (TextView) window.findViewById(R.id.tv_choice_0);
        tvChoice0.setText(R.string.take_phone);
        tvChoice0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                dialog.cancel();
            }
        });
        TextView tvChoice1 = (TextView) window.findViewById(R.id.tv_choice_1);
        tvChoice1.setText(R.string.from_pic);
        tvChoice1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
                dialog.cancel();
            }
        });
        TextView cancelTextView = (TextView) window.findViewById(R.id.tv_cancel);
        cancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    final void openAlbum() {
        Intent intent = new Intent(this, XiangCeActivity.class);
        // The count of free slots treats the placeholder as taken. With only the add slot (size 1)
        // the album may pick 9. With four pictures plus the placeholder (size 5) it may pick 5,
        // which makes nine.
        intent.putExtra("canSelectCount", 10 - pictureUris.size());
        intent.putExtra("isSetResult", true);
        // Request code 22238 routes the picked Uris to the album branch of onActivityResult.
        startActivityForResult(intent, 22238);
    }

    final void takePhoto() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Deleting the old file lets onActivityResult treat its existence as proof that this
        // capture produced a photo.
        if (tempPhotoFile.exists()) {
            tempPhotoFile.delete();
        }
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempPhotoUri);
        startActivityForResult(intentFromCapture, 22239);
    }

    /**
     * Created as the activity is constructed, so it runs its messages and posted Runnables on the
     * main thread. Both handled cases dismiss the progress dialog shown for album processing and
     * refresh the grid.
     */
    Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS: // 成功
                    ProgressDialog.getInstance().dismiss();
                    refreshPictureGrid();
                    break;
                case MSG_ERROR:// 错误
                    ProgressDialog.getInstance().dismiss();
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    refreshPictureGrid();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restores the grid rules after pictures are inserted before the placeholder. A list over nine
     * entries is cut from the end, which drops the placeholder first. A list under nine without a
     * trailing placeholder gets one. Example: if inserts leave 11 entries (ten pictures and the
     * add slot), trimming removes the add slot and the tenth picture. At exactly nine real
     * pictures nothing changes.
     */
    final void refreshPictureGrid() {
        if (pictureUris.size() > 9) {
            while (pictureUris.size() > 9) {
                pictureUris.remove(pictureUris.size() - 1);
            }
        } else if (pictureUris.size() < 9 && !pictureUris.get(pictureUris.size() - 1).toString().equals(ADD_PIC_PLACEHOLDER)) {
            pictureUris.add(Uri.parse(ADD_PIC_PLACEHOLDER));
        }
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e(TAG, "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.e(TAG, "resultCode == Activity.RESULT_OK");
            // Album result: PictureUtils converts each picked Uri on a worker thread, and the list
            // is changed only through the handler.
            if (requestCode == 22238) {
                // 调用XiangCeActivity后，选好的Uri存入List后返回
                if (data == null) {
                    return;
                }
                final ArrayList<Uri> mList = data.getParcelableArrayListExtra("uris");
                for (Uri uri : mList) {
                    LogUtil.e(TAG, "uri: " + uri);
                }
                Logger.d("ProgressDialog.getInstance().show(this, R.string.progressing)");
                ProgressDialog.getInstance().show(this, R.string.is_progressing);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // This runs off the main thread. The list changes, grid refresh and
                            // dialog dismissal are left to uploadHandler, which posts back to the
                            // thread that built the activity.
                            for (Uri rawUri : mList) {
                                // A picture whose info or file cannot be obtained is skipped
                                // without any message.
                                PictureInfo pictureInfo = PictureUtils.getPictureInfo(CLASS_CIRCLE_MODULE, rawUri);
                                if (pictureInfo == null || pictureInfo.getFile() == null) {
                                    continue;
                                }
                                final Uri picUri = Uri.fromFile(pictureInfo.getFile());
                                Logger.d("picUri.toString()" + picUri.toString() + ", picUri.getPath(): " + picUri.getPath());
                                // Each file goes in at index size - 1, just before the placeholder
                                // when one is last. These Runnables queue on the same handler
                                // ahead of the final message, so the grid refresh sees every
                                // insert.
                                uploadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pictureUris.add(pictureUris.size() - 1, picUri);
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            Message errorMessage = uploadHandler.obtainMessage();
                            errorMessage.what = MSG_ERROR;
                            errorMessage.sendToTarget();
                        }

                        // MSG_SUCCESS makes the handler dismiss the dialog and call
                        // refreshPictureGrid.
                        Message successMessage = uploadHandler.obtainMessage();
                        successMessage.what = MSG_SUCCESS;
                        successMessage.sendToTarget();
                    }
                }.start();
            } else if (requestCode == 22239) {
                LogUtil.e(TAG, "CHOOSE_PICTURE_FROM_CAMERA: ");
                // Only a file written by the camera counts, because takePhoto removed any earlier
                // one.
                if (tempPhotoFile.exists()) {
                    PictureInfo pictureInfo = PictureUtils.getPictureInfo(CLASS_CIRCLE_MODULE, tempPhotoUri);
                    if (null == pictureInfo) {
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        // Runs the same insert-then-trim steps as refreshPictureGrid, directly,
                        // because this branch already runs on the main thread.
                        pictureUris.add(pictureUris.size() - 1, Uri.fromFile(pictureInfo.getFile()));
                        if (pictureUris.size() > 9) {
                            while (pictureUris.size() > 9) {
                                pictureUris.remove(pictureUris.size() - 1);
                            }
                        } else if (pictureUris.size() < 9 && !pictureUris.get(pictureUris.size() - 1).toString().equals(ADD_PIC_PLACEHOLDER)) {
                            pictureUris.add(Uri.parse(ADD_PIC_PLACEHOLDER));
                        }
                        gridAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 22240) {
                // The preview result replaces the whole list; without a "uris" extra the current
                // list is kept.
                if (null == data || !data.hasExtra("uris")) {
                    return;
                }
                ArrayList<Uri> mList = (ArrayList<Uri>) data.getSerializableExtra("uris");
                pictureUris.clear();
                pictureUris.addAll(mList);
                // The returned list holds only pictures, so the add slot is put back unless nine
                // remain.
                if (pictureUris.size() < 9) {
                    pictureUris.add(Uri.parse(ADD_PIC_PLACEHOLDER));
                }
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Gets a Qiniu upload token for one picture and hands it to uploadPictureFile. A first attempt
     * may reuse the cached config; a retry always asks the server for a fresh one.
     */
    private void fetchUploadConfig(final boolean isRetry, final int footprintId, final int pictureIndex) {
        LogUtil.e(TAG, "getPictureUploadConfig: isRetry: " + isRetry);
        RoomGetUploadConfigResponse.UploadConfig uploadConfig = null;
        if (!isRetry) {
            uploadConfig = CacheUtil.get("circle_upload_config_" + Common.getInstance().getCurrentUserId(),
                    RoomGetUploadConfigResponse.UploadConfig.class);
        }
        // A cached config is used while timestamp + expires * 1000 is later than now. Example:
        // stored at 1,000,000 ms with expires 3600, it is used until 4,600,000 ms. An absent
        // config, an empty token or an expired one all trigger a new request.
        if (uploadConfig == null || TextUtils.isEmpty(uploadConfig.getUpToken())
                || !(uploadConfig.getTimestamp() + uploadConfig.getExpires() * 1000L > System.currentTimeMillis())) {
            LogUtil.e(TAG, "UsersGetFootprintUpTokenRequest:");
            UsersGetFootprintUpTokenRequest uploadConfigRequest = new UsersGetFootprintUpTokenRequest(
                    new ResponseListener<RoomGetUploadConfigResponse>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(RoomGetUploadConfigResponse response) {
                            RoomGetUploadConfigResponse.UploadConfig uploadConfig = response.getUploadConfig();
                            // The local receipt time becomes the base for the expiry check in
                            // later calls. The config is cached under the current user's key only
                            // after the upload has been started.
                            uploadConfig.setTimestamp(System.currentTimeMillis());
                            uploadPictureFile(uploadConfig, isRetry, footprintId, pictureIndex);
                            CacheUtil.put("circle_upload_config_" + Common.getInstance().getCurrentUserId(), uploadConfig);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            if (error instanceof CustomError) {
                                InterfaceResponse response = ((CustomError) error).getResponse();
                                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                            }
                            // Walking backward lets remove(i) run without skipping the next entry.
                            // Every footprint in the shared list with this id is dropped, and no
                            // further upload is started for it.
                            for (int i = Common.getInstance().getFootprints().size() - 1; i >= 0; i--) {
                                if (Common.getInstance().getFootprints().get(i).getId() == footprintId) {
                                    Common.getInstance().getFootprints().remove(i);
                                }
                            }
                        }

                        @Override
                        public void onFinish2() {

                        }

                        @Override
                        public void onCache(RoomGetUploadConfigResponse response) {

                        }

                    });
            uploadConfigRequest.setShouldCache(false);
            VolleyUtil.addToRequestQueue(uploadConfigRequest, TAG);
        } else {
            uploadPictureFile(uploadConfig, isRetry, footprintId, pictureIndex);
        }
    }

    /**
     * Uploads picture pictureIndex of pictureUris. On success it calls fetchUploadConfig for the
     * next index until pendingPictureCount is reached, so pictures go up one at a time in list
     * order. A failed upload is retried once with a fresh token before the footprint is given up.
     */
    private void uploadPictureFile(RoomGetUploadConfigResponse.UploadConfig uploadConfig, final boolean isRetry, final int footprintId, final int pictureIndex) {
        // A null config ends the chain: after a failure toast, the footprint is removed from the
        // shared list.
        if (uploadConfig == null) {
            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
            for (int i = Common.getInstance().getFootprints().size() - 1; i >= 0; i--) {
                if (Common.getInstance().getFootprints().get(i).getId() == footprintId) {
                    Common.getInstance().getFootprints().remove(i);
                }
            }
            return;
        }

        // The index refers to pictureUris, whose real pictures come before the placeholder, so
        // indexes 0 to pendingPictureCount - 1 map to the chosen files.
        File pictureFile = new File(pictureUris.get(pictureIndex).getPath());

        // A missing file or a directory only logs and returns, so no later picture of this
        // footprint is uploaded.
        if (!pictureFile.exists() || pictureFile.isDirectory()) {
            LogUtil.e(TAG, "!pictureFile.exists(): " + pictureFile.toString());
            return;
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("x:id", String.valueOf(footprintId));
        // The order number is 1-based: index 0 goes out as "1", matching the display order given
        // to the local attachment.
        paramsMap.put("x:order_num", String.valueOf(pictureIndex + 1));
        paramsMap.put("x:fname", pictureFile.getName());
        //未选择同步在成长档案时，不会同步
        paramsMap.put("x:is_sync", syncCheckBox.isChecked() ? "1" : "0");

        LogUtil.e(TAG, "paramsMap: " + paramsMap);
        UploadManager uploadManager = new UploadManager();

        // The storage key is the config's key prefix plus the file name, and the config's token
        // goes with the put.
        uploadManager.put(pictureFile.getPath(), uploadConfig.getKeyPrefix() + pictureFile.getName(), uploadConfig.getUpToken(), new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                LogUtil.e(TAG, "complete: key: " + key + ", info.isOK(): " + info.isOK() + ", info: " + info + ", response: " + response);
                if (info.isOK()) {
                    // The footprint found here may be null if its row can't be matched; the
                    // chain then still goes on, with nothing to mark, post or save.
                    Footprint footprint = findFootprintById(footprintId);
                    // Marks the attachment at this index with id -1. The guard leaves unchanged a
                    // footprint that has fewer local attachments than the index.
                    if (footprint != null && footprint.getLocalAttachments() != null && footprint.getLocalAttachments().size() > pictureIndex) {
                        footprint.getLocalAttachments().get(pictureIndex).setId(-1);
                    }
                    // Example: with pendingPictureCount 3, indexes 0 and 1 fetch a config for the
                    // next index, and index 2 runs the final branch.
                    if (pictureIndex + 1 < pendingPictureCount) {
                        // Passing isRetry false lets the next picture use the cached token and
                        // gives it its own single retry.
                        fetchUploadConfig(false, footprintId, pictureIndex + 1);
                    } else {
                        // After the last picture is up, the footprint leaves the shared footprint
                        // list and its id goes into the getBlockedUserIds collection. The stored
                        // copy is then marked finished and posted on the default EventBus.
                        for (int i = Common.getInstance().getFootprints().size() - 1; i >= 0; i--) {
                            if (Common.getInstance().getFootprints().get(i).getId() == footprintId) {
                                Common.getInstance().getFootprints().remove(i);
                            }
                        }
                        Common.getInstance().getBlockedUserIds().add(footprintId);
                        Toast.makeText(MyApplication.getInstance(), R.string.all_pic_upload, Toast.LENGTH_SHORT).show();
                        if (footprint != null) {
                            footprint.setIsUnfinished(false);
                            EventBus.getDefault().post(footprint);
                        }
                    }
                    saveOrUpdateFootprint(footprint);
                } else if (!isRetry) {
                    // On the first failure, the same index is retried with isRetry true, which
                    // skips the cache and fetches a new token.
                    fetchUploadConfig(true, footprintId, pictureIndex);
                } else {
                    // A second failure for the same picture drops the footprint from the shared
                    // list and stops the chain.
                    for (int i = Common.getInstance().getFootprints().size() - 1; i >= 0; i--) {
                        if (Common.getInstance().getFootprints().get(i).getId() == footprintId) {
                            Common.getInstance().getFootprints().remove(i);
                        }
                    }
                    LogUtil.e(TAG, "uploadPictureFile: !info.isOK() && isRetry");
                    Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                }
            }
        }, new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {

            }
        }, null));
    }

    /**
     * Callbacks for the create request. On success the server's footprint gets the app, user and
     * class ids and is stored locally and in the shared list. The picture upload chain is then
     * started, and the footprint goes back to the caller before the activity finishes.
     */
    private class FootprintsCreateFootprintResponseListener implements
            ResponseListener<FootprintsCreateFootprintResponse> {
        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(PostClassCircleActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onSuccess(FootprintsCreateFootprintResponse response) {
            if (response != null && response.getFootprint() != null) {
                Footprint footprint = response.getFootprint();
                footprint.setAppId(Integer.valueOf(AppConfig.getInstance().getClientId()));
                footprint.setCurrentUserId(Common.getInstance().getCurrentUserId());
                footprint.setClassId(Integer.valueOf(NormalUtil.getCurrentUserId()));
                // With pictures pending, the footprint is flagged unfinished and gets one local
                // attachment per non-placeholder entry. Each attachment's display order is i + 1,
                // the same as the x:order_num later sent for that picture.
                if (pendingPictureCount > 0) {
                    footprint.setIsUnfinished(true);
                    ArrayList<ImageAttachment> localAttachments = new ArrayList<>();
                    for (int i = 0; i < pictureUris.size(); i++) {
                        if (!pictureUris.get(i).toString().equals(ADD_PIC_PLACEHOLDER)) {
                            ImageAttachment imageAttachment = new ImageAttachment();
                            imageAttachment.setLocalPath(pictureUris.get(i).toString());
                            imageAttachment.setDisplayOrder(i + 1);
                            localAttachments.add(imageAttachment);
                        }
                    }
                    footprint.setIsAttach(1);
                    footprint.setHasLocalAttachments(true);
                    footprint.setLocalAttachments(localAttachments);
                }
                // Saved before the chain starts, because uploadPictureFile looks the footprint up
                // in the database by id.
                saveFootprint(footprint);
                Common.getInstance().getFootprints().add(footprint);
                if (pendingPictureCount > 0) {
                    // The chain starts at index 0. Later uploads run from upload callbacks, even
                    // after this activity finishes below.
                    fetchUploadConfig(false, footprint.getId(), 0);
                }
                Intent intent = new Intent();
                //发布，将数据回填到朋友圈前一页面
                intent.putExtra("posted", true);
                intent.putExtra("footprint", footprint);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
            // Reset even when the response carried no footprint; in that case the screen stays
            // open.
            isSubmitting = false;
        }

        @Override
        public void onError(VolleyError error) {
            // A server message is shown only if the CustomError has a response, an error object
            // and non-empty text; any other error shows the generic network message.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (null != customError && null != customError.getResponse() && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCache(FootprintsCreateFootprintResponse response) {
            LogUtil.e(TAG, "onCacheResponse: " + response);
        }

        @Override
        public void onFinish2() {
            // Closes the dialog opened in onStart once the request is done.
            ProgressDialog.getInstance().dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under "mList", the key onCreate reads back, so the chosen pictures and the
        // placeholder survive recreation.
        outState.putSerializable("mList", pictureUris);
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks up the stored footprint by id within the current app, user and class. With several
     * matches the newest dateline wins. Returns null when nothing matches or the query throws.
     */
    private Footprint findFootprintById(int footprintId) {
        Footprint footprint = null;
        try {
            Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(Footprint.class);
            QueryBuilder<Footprint, Integer> queryBuilder = footprintDao.queryBuilder();
            queryBuilder.orderBy("dateline", false);
            Where<Footprint, Integer> where = queryBuilder.where();
            where.and(
                    where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("class_id", NormalUtil.getCurrentUserId()),
                    where.eq("id", footprintId)
            );
            footprint = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return footprint;
    }

    /**
     * createOrUpdate inserts or updates by id. The status is null if a SQLException was caught and
     * printed.
     */
    private Dao.CreateOrUpdateStatus saveOrUpdateFootprint(Footprint footprint) {
        Dao.CreateOrUpdateStatus createOrUpdateStatus = null;
        try {
            Dao<Footprint, Integer> footprintDao = DatabaseHelper.getInstance().getDao(Footprint.class);
            createOrUpdateStatus = footprintDao.createOrUpdate(footprint);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return createOrUpdateStatus;
    }
}
