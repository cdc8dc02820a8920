/*
 * Screen for creating or editing one student's growth record (the footprint), with a title,
 * content, type and up to three pictures. onCreate picks NEW or EDIT mode from the "footprint"
 * extra, fills the views and starts loading the type list. Pictures come from the album, the
 * camera or the picture viewer through onActivityResult, and all of them edit the shared picUris
 * list. On submit, a create or update request is sent. Its success handler posts a GrowFileEvent,
 * sets the result and finishes, then uploads local pictures one by one through fetchUploadConfig
 * and uploadPicture.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.util.NetUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.FileUtils;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.request.UsersCreateStudentFootprintRequest;
import net.pellato.android.duxue.entity.request.UsersGetFootprintUpTokenRequest;
import net.pellato.android.duxue.entity.request.UsersShowStudentFootprintTypeRequest;
import net.pellato.android.duxue.entity.request.UsersUpdateStudentFootprintRequest;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.entity.response.UsersCreateStudentFootprintResponse;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.entity.response.UsersShowStudentFootprintTypeResponse;
import net.pellato.android.duxue.entity.response.UsersUpdateStudentFootprintResponse;
import net.pellato.android.duxue.module.home.circle.ShowPicturesPagerActivity;
import net.pellato.android.duxue.module.mine.growthfile.adapter.AddGrowthFilePicsAdapter;
import net.pellato.android.duxue.module.mine.growthfile.bean.GrowFileEvent;

import org.json.JSONObject;

public class AddGrowthFileActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = AddGrowthFileActivity.class.getSimpleName();

    /**
     * Upper bound on picUris size, counting the add-picture placeholder; the trimming in
     * onActivityResult keeps the list at or below this.
     */
    public static final int MAX_PIC_COUNT = 3;

    /**
     * Placeholder Uri string that marks the "add picture" cell; every loop over picUris compares
     * against it to tell real pictures apart.
     */
    public static final String ADD_PIC_URI = "add_pic";

    private static final String CLASS_CIRCLE_DIR = "class_circle";

    private EditText titleEdit;
    private EditText contentEdit;
    private GridView picGrid;
    private AddGrowthFilePicsAdapter picsAdapter;
    private String studentName;

    /**
     * Fixed camera output file, shared by openCamera and the 22239 result branch; it is deleted
     * before each capture, so its existence afterwards shows the camera wrote it.
     */
    private File tempCaptureFile;
    private Uri tempCaptureUri;

    /**
     * types and typeNames are parallel lists filled in the same order by UserGetTypeListener, so a
     * position in the type dialog indexes both.
     */
    List<UsersShowStudentFootprintTypeResponse.Type> types;
    List<String> typeNames = new ArrayList<>();

    TextView classifyView;
    /**
     * Selected pictures in display order, either http URLs of saved attachments or local Uris,
     * followed by ADD_PIC_URI whenever there is room; the list is saved under "mList" across
     * recreation.
     */
    ArrayList<Uri> picUris = new ArrayList<Uri>();
    private UsersPublicTimeLineResponse.Footprint footprint;
    private List<ImageAttachment> attachments;
    /**
     * Id of the chosen type sent with create and update requests; -1 until a type is picked or
     * matched.
     */
    int typeId = -1;

    private int studentId = 0;
    private int flag;
    private RelativeLayout layout;
    private enum Mode { NEW, EDIT }
    /**
     * EDIT only when a non-null footprint extra arrives; it controls the title text, the prefilled
     * fields and which request submit sends.
     */
    private Mode mode = Mode.NEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_add_growth_file);
        // Keeps the keyboard closed when the screen opens, so the picture grid is not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = getIntent();
        if (intent != null) {
            studentId = intent.getIntExtra("student_id", 0);
            if(intent.hasExtra("student_name")){
                studentName = intent.getStringExtra("student_name");
            }
            // Mode must be settled before initViews and initData, because both branch on it.
            if (intent.hasExtra("footprint")) {
                footprint = (UsersPublicTimeLineResponse.Footprint) intent.getSerializableExtra("footprint");
                if(footprint != null){
                    mode = Mode.EDIT;
                }
            }
            initViews();
            initData();
            // After recreation the saved list replaces what initData just built; the saved list
            // already holds its own placeholder, so nothing is appended.
            if (savedInstanceState != null && savedInstanceState.getSerializable("mList") != null) {
                ArrayList<Uri> savedUris = (ArrayList<Uri>) savedInstanceState.getSerializable("mList");
                picUris.clear();
                picUris.addAll(savedUris);
                picsAdapter.notifyDataSetChanged();
            }
        } else {
            finish();
        }
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_top_bar_title);
        titleEdit = (EditText) findViewById(R.id.et_title);
        String string = getString(R.string.add_grow_record);
        title.setText(mode== Mode.EDIT?getString(R.string.update_grow_record):string);
        contentEdit = (EditText) findViewById(R.id.et_content);
        picGrid = (GridView) findViewById(R.id.gv_pictures);
        classifyView = (TextView) findViewById(R.id.tv_classify);
        classifyView.setOnClickListener(this);

        // Prefills the form from the footprint being edited.
        if (mode == Mode.EDIT) {
            titleEdit.setText(footprint.getTitle());
            contentEdit.setText(footprint.getDetail());
            // Looks up the id whose name equals the footprint's type name; typeNames only gains
            // entries when the type request started in initData succeeds.
            if (typeNames != null) {
                for(int i = 0; i < typeNames.size(); i++) {
                    if (footprint.getTypeName().equals(typeNames.get(i))) {
                        typeId = types.get(i).getId();
                    }
                }
            }
            if (footprint.getTypeName() != null) {
                classifyView.setText(footprint.getTypeName());
            }
        }
    }

    private void initData() {
        if (!TextUtils.isEmpty(studentName)) {
            ((TextView) findViewById(R.id.tv_student)).setText(studentName);
        }
        // Asynchronous; the type dialog shows an empty list until the response fills typeNames.
        requestTypes();
        if (mode == Mode.EDIT) {
            // Saved attachments enter picUris as their photo URL strings; updateFootprint later
            // relies on the "http" prefix to recognise them as already uploaded.
            if (footprint.getAttachments() != null && footprint.getAttachments().size() > 0) {
                for (ImageAttachment attachment : footprint.getAttachments()) {
                    Uri attachmentUri = Uri.parse(attachment.getPhoto());
                    LogUtil.e(TAG,"uri: " + attachmentUri);
                    picUris.add(attachmentUri);
                }
            }
        }

        // Adds the placeholder cell only while there is room; with three saved attachments the
        // grid shows no add cell.
        if(picUris.size() < MAX_PIC_COUNT){
            picUris.add(Uri.parse(ADD_PIC_URI));
        }
        picsAdapter = new AddGrowthFilePicsAdapter(AddGrowthFileActivity.this, picUris);
        picGrid.setAdapter(picsAdapter);
        picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the placeholder opens the source chooser; tapping a picture opens the
                // viewer at that position.
                if (picUris.get(position).toString().equals(ADD_PIC_URI)) {
                    showPictureSourceDialog();
                } else {
                    Intent intent = new Intent(AddGrowthFileActivity.this, ShowPicturesPagerActivity.class);
                    ArrayList<Uri> newUris = new ArrayList<>();
                    newUris.addAll(picUris);
                    // Drops the trailing placeholder so the viewer receives only real pictures;
                    // the position stays valid because the placeholder is always last.
                    if(picUris.get(picUris.size()-1).toString().equals(ADD_PIC_URI)){
                        newUris.remove(newUris.size()-1);
                    }
                    intent.putExtra("uris", newUris);
                    intent.putExtra("current_index", position);
                    startActivityForResult(intent, 22240);
                }
            }
        });
        // The camera file is resolved here, so openCamera and the camera result branch depend on
        // initData having run.
        tempCaptureFile = FileUtils.getFile(CLASS_CIRCLE_DIR, "tempCapture.jpg");
        tempCaptureUri = Uri.fromFile(tempCaptureFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Counts album picks already in the list; they are skipped and reported in one toast.
        int repeatCount = 0;
        LogUtil.e(TAG, "onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.e(TAG, "resultCode == Activity.RESULT_OK");
            // Album result (started by openAlbum). New Uris are inserted at size-1, just before
            // the placeholder, so the placeholder stays last.
            if (requestCode == 22238) {
                LogUtil.e("size",picUris.size()+"");
                if (data != null) {
                    ArrayList<Uri> newPicUris = data.getParcelableArrayListExtra("uris");
                    for (Uri uri : newPicUris) {
                        LogUtil.e(TAG, "uri: " + uri);
                    }
                    // Example: picUris [a, add] and the album returns [b, c]; after inserting, the
                    // list is [a, b, c, add].
                    for (Uri uri : newPicUris) {
                        if(picUris.contains(uri)){
                            repeatCount++;
                        }else{
                            picUris.add(picUris.size()-1,uri);
                        }
                    }
                    if(repeatCount > 0){
                        Toast.makeText(this, getString(R.string.repeat_add) + repeatCount + getString(R.string.pic_be_ignore),Toast.LENGTH_LONG).show();
                    }
                    // Trimming from the end drops the placeholder first, then any extra pictures;
                    // [a, b, c, add] becomes [a, b, c].
                    if(picUris.size() > MAX_PIC_COUNT){
                        while (picUris.size() > MAX_PIC_COUNT) {
                            picUris.remove(picUris.size() - 1);
                        }
                    }else if(picUris.size() < MAX_PIC_COUNT){
                        // Puts the placeholder back when there is room and the last cell is a
                        // picture; at exactly MAX_PIC_COUNT the list is left as it is.
                        if(!picUris.get(picUris.size()-1).toString().equals(ADD_PIC_URI)){
                            picUris.add(Uri.parse(ADD_PIC_URI));
                        }
                    }
                    picsAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 22239) {
                LogUtil.e(TAG, "CHOOSE_PICTURE_FROM_CAMERA: ");
                // The file exists only if the capture wrote it, since openCamera deletes it
                // beforehand.
                if (tempCaptureFile.exists()) {
                    // Turns the raw capture into a processed file under the same directory; a null
                    // result means the picture could not be prepared.
                    PictureInfo pictureInfo = PictureUtils.getPictureInfo(CLASS_CIRCLE_DIR, tempCaptureUri, 1800);

                    if (pictureInfo == null) {
                        LogUtil.e(TAG, "pictureInfo == null");
                        Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                    } else {
                        // Inserted before the placeholder, then trimmed or refilled with the same
                        // rules as the album branch.
                        picUris.add(picUris.size()-1,Uri.fromFile(pictureInfo.getFile()));
                        if(picUris.size() > MAX_PIC_COUNT){
                            while (picUris.size() > MAX_PIC_COUNT) {
                                picUris.remove(picUris.size() - 1);
                            }
                        }else if(picUris.size() < MAX_PIC_COUNT){
                            if(!picUris.get(picUris.size()-1).toString().equals(ADD_PIC_URI)){
                                picUris.add(Uri.parse(ADD_PIC_URI));
                            }
                        }
                        picsAdapter.notifyDataSetChanged();
                    }
                } else {
                    LogUtil.e(TAG, "!mTempCaptureFile.exists()");
                    Toast.makeText(MyApplication.getInstance(), R.string.error_pic_get, Toast.LENGTH_SHORT).show();
                }
            } else if(requestCode == 22240){
                if(data != null && data.hasExtra("uris")){
                    LogUtil.e(TAG, "requestCode == Constant.REQUEST_CODE.SHOW_PICTURES");
                    // Viewer result: the returned list, possibly with pictures removed, replaces
                    // picUris wholesale, and the placeholder is appended again if there is room.
                    ArrayList<Uri> newPics = (ArrayList<Uri>) data.getSerializableExtra("uris");
                    picUris.clear();
                    picUris.addAll(newPics);
                    if(picUris.size() < MAX_PIC_COUNT){
                        picUris.add(Uri.parse(ADD_PIC_URI));
                    }
                    picsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Caching is off so the type list is fetched fresh each time the screen opens.
     */
    private void requestTypes() {
        UsersShowStudentFootprintTypeRequest request = new UsersShowStudentFootprintTypeRequest(new UserGetTypeListener());
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, TAG);
    }

    public void showTypeDialog() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.dlg_leave_type, null);
        ListView typeList = (ListView) contentView.findViewById(R.id.lv_choices);
        // The adapter shows typeNames directly, so the list is empty if the type request has not
        // succeeded.
        ArrayAdapter typeAdapter = new ArrayAdapter(this, R.layout.item_lv_choose_leave_type, R.id.tv_leave, typeNames);
        typeList.setAdapter(typeAdapter);
        ((TextView) contentView.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        typeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                String type = typeNames.get(position);
                classifyView.setText(type);
                // Same position in the parallel types list gives the id sent with the request.
                typeId = types.get(position).getId();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                String title = titleEdit.getText().toString();
                String content = contentEdit.getText().toString();
                // Title is checked before content, so only the first missing field is reported.
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(this, R.string.input_title, Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, R.string.input_content, Toast.LENGTH_SHORT).show();
                } else {
                    // Without a network nothing is sent and no message is shown.
                    boolean isNetworkConnected = NetUtil.isNetworkAvailable();
                    if (isNetworkConnected) {
                        // EDIT sends the footprint's own id; NEW lets the server assign one.
                        if (mode == Mode.NEW) {
                            createFootprint(title,content);
                        } else if(mode == Mode.EDIT){
                            updateFootprint(footprint.getId(), title, content);
                        }
                    }
                }
                break;
            case R.id.tv_classify:
                showTypeDialog();
                break;
        }
    }

    public void createFootprint(String title, String content) {
        // The success callback goes to handleCreateResponse; onCache routes to an empty method, so
        // cached responses have no effect.
        UsersCreateStudentFootprintRequest request = new UsersCreateStudentFootprintRequest(typeId, studentId, title, content, new ResponseListener<UsersCreateStudentFootprintResponse>(){
            public void onCreateResponse(UsersCreateStudentFootprintResponse response) {

            }

            public void handleCreateResponse(UsersCreateStudentFootprintResponse response) {
                if (response != null && response.getFootprint() != null) {
                    // The placeholder is present whenever fewer than three pictures exist, so size
                    // > 1 means at least one real picture: [add] has size 1, [a, add] has size 2.
                    if (picUris.size() > 1) {
                        // Starts the upload chain at index 0 with the new record id. It runs on
                        // after finish() because the callbacks keep using this instance's picUris.
                        fetchUploadConfig(false, response.getFootprint().getId(), 0);
                        // The event and the result both carry the footprint with attachments
                        // rebuilt from local Uris, so listeners can show pictures before the
                        // uploads end.
                        EventBus.getDefault().post(new GrowFileEvent(buildFootprint(response.getFootprint()), 1));
                        Intent date = new Intent();
                        date.putExtra("growth_file", buildFootprint(response.getFootprint()));
                        setResult(RESULT_OK, date);
                    } else {
                        EventBus.getDefault().post(new GrowFileEvent(response.getFootprint(), 1));
                        Intent date = new Intent();
                        date.putExtra("growth_file", response.getFootprint());
                        setResult(RESULT_OK, date);
                    }
                    finish();
                }
            }

            @Override
            public void onStart() {
                // The progress dialog opens when the request starts and closes in onFinish2.
                ProgressDialog.getInstance().showProgress(AddGrowthFileActivity.this, R.string.wait_for_submit);
            }

            @Override
            public void onError(VolleyError error) {
                // Shows the server's error text when the CustomError carries one, otherwise a
                // generic network message.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null) {
                        if (customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                            Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismissProgress();
            }

            @Override
            public void onSuccess(UsersCreateStudentFootprintResponse response) {
                handleCreateResponse(response);
            }

            @Override
            public void onCache(UsersCreateStudentFootprintResponse response) {
                onCreateResponse(response);
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request);
    }

    /**
     * Replaces the footprint's attachments in place with one ImageAttachment per real picture (the
     * photo is the Uri string) and returns the same object; the placeholder is skipped.
     */
    private UsersPublicTimeLineResponse.Footprint buildFootprint(UsersPublicTimeLineResponse.Footprint footprint){
        ArrayList<ImageAttachment> attachments = new ArrayList<>();
        for(Uri uri : picUris){
            if(!uri.toString().equals(ADD_PIC_URI)){
                ImageAttachment attachment = new ImageAttachment();
                attachment.setPhoto(uri.toString());
                attachments.add(attachment);
                LogUtil.e(TAG, "createFootprint: uri.toString(): " + uri.toString());
            }
        }
        footprint.setAttachments(attachments);
        return footprint;
    }

    public void updateFootprint(int id, String title, String detail) {
        // Comma-separated ids of saved attachments the user removed; it stays empty when nothing
        // is to be deleted.
        String deleteIds = "";
        if (footprint.getAttachments() != null && footprint.getAttachments().size() > 0) {
            LogUtil.e(TAG, "1");
            ArrayList<ImageAttachment> footprintAttachments = footprint.getAttachments();
            // No real pictures remain ([add] only), so every saved attachment id is listed, e.g.
            // ids 5 and 7 give "5,7".
            if (picUris.size() <= 1) {
                LogUtil.e(TAG, "2");
                for (int i = 0; i < footprintAttachments.size(); i++) {
                    if (i == 0) {
                        deleteIds = String.valueOf(footprintAttachments.get(i).getId());
                    } else {
                        deleteIds = deleteIds + "," + footprintAttachments.get(i).getId();
                    }
                }
            } else {
                LogUtil.e(TAG, "3");
                // Starts from all saved ids and removes each one still shown; what is left is
                // deleted.
                List<Integer> photoIds = new ArrayList<Integer>();
                for (ImageAttachment attachment : footprintAttachments) {
                    photoIds.add(attachment.getId());
                }

                // Caps the scan at MAX_PIC_COUNT cells.
                int size = picUris.size() > MAX_PIC_COUNT ? MAX_PIC_COUNT : picUris.size();
                for (int i = 0; i < size; i++) {
                    LogUtil.e(TAG, "mList.get(i).toString(): " + picUris.get(i).toString());
                    // Only http entries can match saved attachments; local Uris are new pictures.
                    if(picUris.get(i).toString().startsWith("http")){
                        for (int j = 0; j < footprintAttachments.size(); j++) {
                            String listString = picUris.get(i).toString();
                            String attachString = footprintAttachments.get(j).getPhoto();
                            LogUtil.e(TAG, "listString： " + listString + ", attachString: " + attachString);
                            if (listString.equals(attachString)) {
                                // Boxing to Integer picks List.remove(Object), removing the id
                                // value rather than the element at that index. Example: ids [5,
                                // 7], and picUris still holds photo 5's URL, so the list becomes
                                // [7] and deleteIds is "7".
                                photoIds.remove(new Integer(footprintAttachments.get(j).getId()));
                                break;
                            }
                        }
                    }
                }
                if (photoIds.size() > 0) {
                    for (int i = 0; i < photoIds.size(); i++) {
                        if (i == 0) {
                            deleteIds = String.valueOf(photoIds.get(i));
                        } else {
                            deleteIds = deleteIds + "," + photoIds.get(i);
                        }
                    }
                }
            }
        }

        // The progress dialog is shown here rather than in onStart; the listener's onFinish2
        // closes it.
        ProgressDialog.getInstance().showProgress(this, R.string.wait_for_submit);
        UsersUpdateStudentFootprintRequest request =
                new UsersUpdateStudentFootprintRequest(id, typeId, title, detail, deleteIds, new UpdateStudentFootprintResponseListener());
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request);
    }

    /**
     * Fills types and typeNames on success. Cached responses go to an empty method, and errors
     * only show a toast.
     */
    private class UserGetTypeListener implements ResponseListener<UsersShowStudentFootprintTypeResponse> {

        public void onTypesResponse(UsersShowStudentFootprintTypeResponse response) {

        }

        public void handleTypesResponse(UsersShowStudentFootprintTypeResponse response) {
            if (response != null && response.getTypes() != null) {
                types = response.getTypes();
                for (UsersShowStudentFootprintTypeResponse.Type type : types) {
                    // Appends without clearing, so each successful response adds its names to
                    // whatever is already in the list.
                    typeNames.add(type.getName());
                }
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null) {
                    if (customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(UsersShowStudentFootprintTypeResponse response) {
            handleTypesResponse(response);
        }

        @Override
        public void onCache(UsersShowStudentFootprintTypeResponse response) {
            onTypesResponse(response);
        }
    }

    final void showPictureSourceDialog() {
        // Hides the keyboard before the dialog opens, using the decor view's window token.
        View v = getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // The content view is set after show(), so the custom layout replaces what the AlertDialog
        // installs when it is first shown.
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dlg_choose_picture_source);
        TextView view = (TextView) window.findViewById(R.id.tv_choice_0);
        view.setText(R.string.take_phone);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
                dialog.cancel();
            }
        });
        view = (TextView) window.findViewById(R.id.tv_choice_1);
        view.setText(R.string.from_pic);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
                dialog.cancel();
            }
        });
        ((TextView) window.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    final void openAlbum() {
        //去相册
        Intent intent = new Intent(this, XiangCeActivity.class);
        // picUris includes the placeholder, so 4 - size equals the free slots: [a, add] allows 2
        // and [add] allows 3.
        intent.putExtra("canSelectCount",4-picUris.size());
        intent.putExtra("isSetResult", true);
        startActivityForResult(intent, 22238);
    }

    final void openCamera() {

        //拍照
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Deleting the old capture makes the exists() check in onActivityResult reflect only this
        // capture.
        if (tempCaptureFile.exists()) {
            tempCaptureFile.delete();
        }
        // The camera writes the full image to the temp file instead of returning a thumbnail.
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempCaptureUri);

        startActivityForResult(captureIntent, 22239);
    }

    /**
     * Gets a valid upload token for picture number, then hands off to uploadPicture; isFlag marks
     * a retry after a failed upload.
     */
    private void fetchUploadConfig(boolean isFlag, final int id, final int number) {
        LogUtil.e(TAG, "getPictureUploadConfig: isRetry: " + isFlag);
        RoomGetUploadConfigResponse.UploadConfig uploadConfig = null;
        // A retry skips the cache and always asks the server for a fresh token.
        if (!isFlag) {
            String cacheKey = "growth_upload_config_" + Common.getInstance().getCurrentUserId();
            uploadConfig = CacheUtil.get(cacheKey, RoomGetUploadConfigResponse.UploadConfig.class);
        }

        // Refetches when there is no cached config, the token is empty, or it has expired; e.g. a
        // timestamp t with expires 3600 stays valid until t + 3,600,000 ms.
        if (uploadConfig == null || TextUtils.isEmpty(uploadConfig.getUpToken())
                || uploadConfig.getTimestamp() + uploadConfig.getExpires() * 1000L <= System.currentTimeMillis()) {
            LogUtil.e(TAG, "UsersGetFootprintUpTokenRequest:");
            // Copied into a final local so the anonymous listener can pass the retry flag on to
            // uploadPicture.
            final boolean isRetry = isFlag;
            UsersGetFootprintUpTokenRequest upTokenRequest = new UsersGetFootprintUpTokenRequest("users/get_student_footprint_uptoken.honggu",
                    new ResponseListener<RoomGetUploadConfigResponse>() {
                        public void onUploadConfigEmpty(RoomGetUploadConfigResponse response) {

                        }

                        public void handleUploadConfig(RoomGetUploadConfigResponse response) {
                            RoomGetUploadConfigResponse.UploadConfig uploadConfig = response.getUploadConfig();
                            // The timestamp is the local receive time, which is the base for the
                            // expiry check above on later pictures.
                            uploadConfig.setTimestamp(System.currentTimeMillis());
                            uploadPicture(uploadConfig, isRetry, id, number);
                            String cacheKey = "growth_upload_config_" + Common.getInstance().getCurrentUserId();
                            // Cached per current user id, so the next picture in the chain can
                            // reuse the token.
                            CacheUtil.put(cacheKey, uploadConfig);
                        }

                        @Override
                        public void onError(VolleyError error) {
                            // A failed token request ends the upload chain with event code 4.
                            EventBus.getDefault().post(new GrowFileEvent(null, 4));
                            if (error instanceof CustomError) {
                                CustomError customError = (CustomError) error;
                                if (customError != null && customError.getResponse() != null) {
                                    if (customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                            }
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish2() {

                        }

                        @Override
                        public void onStart() {

                        }

                        public void onSuccess(RoomGetUploadConfigResponse response) {
                            handleUploadConfig(response);
                        }

                        public void onCache(RoomGetUploadConfigResponse response) {
                            onUploadConfigEmpty(response);
                        }
                    });
            upTokenRequest.setShouldCache(false);
            VolleyUtil.addToRequestQueue(upTokenRequest, TAG);
        } else {
            // The cached token is still valid, so the upload starts without a network round trip.
            uploadPicture(uploadConfig, isFlag, id, number);
        }
    }

    /**
     * Uploads picUris[number] with key keyPrefix + file name and the custom x: params. On success
     * it chains to the next index. A failed upload gets one retry with a fresh token, and a second
     * failure ends the chain. Every end of the chain posts GrowFileEvent code 4, including a
     * picture that cannot be prepared locally.
     */
    private void uploadPicture(RoomGetUploadConfigResponse.UploadConfig uploadConfig, final boolean isRetry, final int id, final int number) {
        LogUtil.e(TAG, "uploadPictureFile： mList.get(number): " + picUris.get(number).toString());
        // Each picture is run through the same preparation as camera captures before upload, so
        // the uploaded file may differ from the selected one.
        PictureInfo pictureInfo = PictureUtils.getPictureInfo(CLASS_CIRCLE_DIR, picUris.get(number), 1800);
        if (pictureInfo == null || pictureInfo.getFile() == null) {
            LogUtil.e(TAG, "pictureInfo == null： " + (pictureInfo == null) + ", pictureInfo.getFile() == null: " + (pictureInfo != null && pictureInfo.getFile() == null));
            Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
            EventBus.getDefault().post(new GrowFileEvent(null, 4));
        } else {
            LogUtil.e(TAG, "uploadPictureFile: " + pictureInfo.getFile() + ", uploadConfig.getKeyPrefix: " + uploadConfig.getKeyPrefix() + ", uploadConfig.getUpToken: " + uploadConfig.getUpToken());
            File file = pictureInfo.getFile();
            if (file.exists() && !file.isDirectory()) {
                Map<String, String> paramsMap = new HashMap<>();
                // Custom x: params tell the storage callback which record the picture belongs to
                // and its 1-based position; index 0 is sent as order_num 1.
                paramsMap.put("x:id",String.valueOf(id));
                paramsMap.put("x:order_num", String.valueOf(number + 1));
                paramsMap.put("x:fname", file.getName());
                LogUtil.e(TAG, "paramsMap: " + paramsMap);
                UploadManager uploadManager = new UploadManager();
                // The storage key is the server-given prefix plus the prepared file's name.
                uploadManager.put(file.getPath(), uploadConfig.getKeyPrefix() + file.getName(), uploadConfig.getUpToken(),
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                LogUtil.e(TAG, "complete: key: " + key + ", info.isOK(): " + info.isOK() + ", info: " + info + ", response: " + response);
                                if (info.isOK()) {
                                    // Moves to the next index unless the list ends or the next
                                    // cell is the placeholder; [a, b, add] uploads index 0, then
                                    // 1, then stops.
                                    if(number+1 < picUris.size() && !picUris.get(number+1).toString().equals(ADD_PIC_URI)){
                                        fetchUploadConfig(false, id, number + 1);
                                    }else{
                                        LogUtil.e(TAG, "图片全部上传完毕");
                                        Toast.makeText(MyApplication.getInstance(), R.string.all_pic_upload, Toast.LENGTH_SHORT).show();
                                        EventBus.getDefault().post(new GrowFileEvent(null, 4));
                                    }
                                } else if (!isRetry) {
                                    // First failure: refetch a token, skipping the cache, and
                                    // retry the same index.
                                    fetchUploadConfig(true, id, number);
                                } else {
                                    LogUtil.e(TAG, "uploadPictureFile: !info.isOK() && isRetry");
                                    Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post(new GrowFileEvent(null, 4));
                                }
                                // Runs after every completion, whether it succeeded or failed.
                                MyApplication.getInstance().getJobManager().start();
                            }
                        }
                        , new UploadOptions(paramsMap, null, false, new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {

                            }

                        }, null));
            } else {
                LogUtil.e(TAG, "!pictureFile.exists(): " +pictureInfo.getFile());
                Toast.makeText(MyApplication.getInstance(), R.string.pic_upload_fail_all, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new GrowFileEvent(null, 4));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the full list, placeholder included; onCreate restores it under the same key.
        outState.putSerializable("mList", picUris);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles the update response. It reports success, posts event code 2, sets an IS_UPDATE
     * result and, if needed, starts uploading the new local pictures.
     */
    private class UpdateStudentFootprintResponseListener implements ResponseListener<UsersUpdateStudentFootprintResponse> {

        public void onUpdateResponse(UsersUpdateStudentFootprintResponse response) {

        }

        public void handleUpdateResponse(UsersUpdateStudentFootprintResponse response) {

            if (response != null && response.getFootprint() != null) {
                LogUtil.e(TAG, "UpdateStudentFootprintResponseListener: mList.size(): " + picUris.size());
                LogUtil.e(TAG, "修改成功");
                Toast.makeText(MyApplication.getInstance(), R.string.submit_success, Toast.LENGTH_SHORT).show();
                // Same size > 1 test as in create: at least one real picture remains.
                if (picUris.size() > 1) {
                    // index of the first local picture that still has to be uploaded
                    int start = -1;
                    for (int i = 0; i < picUris.size(); i++) {
                        Uri pictureUri = picUris.get(i);
                        LogUtil.e(TAG, "uri.toString(): " + pictureUri.toString());
                        // Finds the first cell that is neither the placeholder nor an http URL,
                        // i.e. the first picture not yet on the server.
                        if(!pictureUri.toString().equals(ADD_PIC_URI) && !pictureUri.toString().startsWith("http")){
                            start = i;
                            break;
                        }
                    }
                    LogUtil.e(TAG, "start: " + start);
                    // With a local picture, the result is set and uploading starts at that index;
                    // with only saved URLs, only the result is set.
                    if (start >= 0) {
                        EventBus.getDefault().post(new GrowFileEvent(buildFootprint(response.getFootprint()), 2));
                        Intent date = new Intent();
                        date.putExtra("growth_file", buildFootprint(response.getFootprint()));
                        date.putExtra("IS_UPDATE",true);
                        setResult(RESULT_OK, date);
                        // Runs on after finish() below, posting its own events as the chain ends.
                        fetchUploadConfig(false, response.getFootprint().getId(), start);
                    } else {
                        EventBus.getDefault().post(new GrowFileEvent(buildFootprint(response.getFootprint()), 2));
                        Intent date = new Intent();
                        date.putExtra("growth_file", buildFootprint(response.getFootprint()));
                        date.putExtra("IS_UPDATE", true);
                        setResult(RESULT_OK, date);
                    }
                } else {
                    EventBus.getDefault().post(new GrowFileEvent(response.getFootprint(), 2));
                    Intent date = new Intent();
                    date.putExtra("growth_file", response.getFootprint());
                    date.putExtra("IS_UPDATE",true);
                    setResult(RESULT_OK, date);
                }
                // Finishes only on a valid response; otherwise the screen stays open so the user
                // can resubmit.
                finish();
            } else {
                GravityToast.show(MyApplication.getInstance(), R.string.submit_fail, Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                if (customError != null && customError.getResponse() != null) {
                    if (customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {
            // Closes the progress dialog opened in updateFootprint, whether the request succeeded
            // or failed.
            ProgressDialog.getInstance().dismissProgress();
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(UsersUpdateStudentFootprintResponse response) {
            handleUpdateResponse(response);
        }

        @Override
        public void onCache(UsersUpdateStudentFootprintResponse response) {
            onUpdateResponse(response);
        }
    }

}
