/*
 * Adds a pick-up person for the current user or, when an "info" extra is given, edits that one.
 * The fields are prefilled from info, and the avatar is picked through XiangCeActivity and
 * compressed into pictureFile. submit validates the input and posts either to the add path or,
 * with transfer_id, to the update path. The submitting flag spans onStart to onFinish of each
 * post. On success the saved record is returned as the "info" result and the screen closes.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.XiangCeActivity;
import com.renvenia.util.ImageUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.PictureUtils;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.PictureInfo;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;

import org.apache.http.Header;
import org.json.JSONObject;

public class CreatePickUpActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CreatePickUpActivity.class.getSimpleName();
    /**
     * Matches the album's result in onActivityResult.
     */
    private static final int REQUEST_PICTURE = 22238;

    /**
     * Null means adding a new person; otherwise it selects the edit title, the prefilled fields,
     * transfer_id and the update path.
     */
    private SchoolStudentTransfers info;
    private ImageView avatarView;
    private EditText nameEdit;
    private EditText relationEdit;
    private EditText phoneEdit;
    private CheckBox defaultCheckBox;
    /**
     * Stays null until a picture is picked; while null, no "pic" part is sent.
     */
    private File pictureFile;
    /**
     * Set in onStart and cleared in onFinish, so taps during a running post send nothing.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pick_up);
        info = (SchoolStudentTransfers) getIntent().getSerializableExtra("info");

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(info == null ? R.string.pick_up_add_title : R.string.pick_up_edit_title);
        avatarView = (ImageView) findViewById(R.id.iv_header);
        avatarView.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_name);
        relationEdit = (EditText) findViewById(R.id.et_relation);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        defaultCheckBox = (CheckBox) findViewById(R.id.cb_default);

        if (info != null) {
            nameEdit.setText(info.getTransferName());
            relationEdit.setText(info.getRelation());
            phoneEdit.setText(info.getTelephone());
            defaultCheckBox.setChecked(info.getIsDefault() == 1);
            // A missing avatar map or "small" entry passes an empty path, with df_avatar as the
            // default image.
            String small = info.getAvatar() != null ? info.getAvatar().get("small") : null;
            ImageUtil.displayImageSimple(avatarView, small == null ? "" : small, R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.iv_header:
                Intent intent = new Intent(this, XiangCeActivity.class);
                // The album is asked for one picture, returned as the result instead of being
                // handled there.
                intent.putExtra("canSelectCount", 1);
                intent.putExtra("isSetResult", true);
                startActivityForResult(intent, REQUEST_PICTURE);
                break;
            case R.id.tv_top_bar_right:
                submit();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra("uris");
            if (uris != null && !uris.isEmpty()) {
                // Only the first uri is used. If compression yields no file, a toast is shown and
                // any earlier picture stays.
                PictureInfo picture = PictureUtils.compress("pick_up", uris.get(0), 800);
                if (picture == null || picture.getFile() == null) {
                    showToastResId(R.string.error_pic_get);
                    return;
                }
                pictureFile = picture.getFile();
                // The preview loads the compressed file through its file URI, the same file that
                // is later uploaded.
                ImageUtil.displayImageSimple(avatarView, Uri.fromFile(pictureFile).toString(), R.drawable.df_avatar, ImageScaleType.EXACTLY, false);
            }
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String relation = relationEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // The checks run in order: name and relation must be non-empty after trimming, then the
        // phone must pass isMobileNumber. A blank relation, for example, stops here with a toast
        // and sends no request.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(relation)) {
            showToastResId(R.string.please_input_all_to_submit);
            return;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            showToastResId(R.string.please_input_real_phone);
            return;
        }
        // The in-flight check comes after validation, so a repeated tap still shows validation
        // toasts but never a second post.
        if (submitting) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("student_id", String.valueOf(Common.getInstance().getCurrentUserId()));
        params.put("transfer_name", name);
        params.put("relation", relation);
        params.put("telephone", phone);
        // The check box is sent as "1" or "0", the same encoding that getIsDefault() == 1 reads in
        // onCreate.
        params.put("is_default", defaultCheckBox.isChecked() ? "1" : "0");
        if (info != null) {
            params.put("transfer_id", String.valueOf(info.getId()));
        }
        if (pictureFile != null) {
            try {
                // If the file has gone, the exception is logged and the request still goes out,
                // just without the picture.
                params.put("pic", pictureFile);
            } catch (FileNotFoundException e) {
                LogUtil.logException(TAG, "picture gone", e);
            }
        }
        String path = info == null ? Constant.URL.classesAddSchoolStudentTransfer : Constant.URL.classesUpdateSchoolStudentTransfer;
        FileTransferClient.getInstance().post(AppConfig.getInstance().getDomain2() + path, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                submitting = true;
                ProgressDialog.getInstance().show(CreatePickUpActivity.this, R.string.wait_for_submit);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A non-zero error_code shows the server's message and keeps the screen open; a
                // missing error object counts as success.
                JSONObject error = response.optJSONObject("error");
                if (error != null && error.optInt("error_code") != 0) {
                    Toast.makeText(MyApplication.getInstance(), error.optString("error"), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject transfer = response.optJSONObject("schoolStudentTransfer");
                // A missing or unparsable schoolStudentTransfer counts as a failed submit even
                // after a success status.
                SchoolStudentTransfers saved = transfer == null ? null
                        : new JsonUtil<SchoolStudentTransfers>().fromJson(transfer.toString(), SchoolStudentTransfers.class.getName());
                if (saved == null) {
                    Toast.makeText(MyApplication.getInstance(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(MyApplication.getInstance(), R.string.save_success, Toast.LENGTH_SHORT).show();
                // The saved record goes back as "info", the same extra this screen reads when
                // editing.
                Intent data = new Intent();
                data.putExtra("info", saved);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                LogUtil.e(TAG, "onFailure: " + statusCode + ", " + responseString);
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                LogUtil.e(TAG, "onFailure: " + statusCode);
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // onFinish follows success and failure alike, so the flag and the dialog are
                // always reset.
                submitting = false;
                ProgressDialog.getInstance().dismiss();
            }
        });
    }
}
