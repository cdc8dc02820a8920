/*
 * Collects a student's name, parent phone and gender for one class, posts them to the
 * create-student endpoint and returns the created contact to the caller. onCreate picks the target
 * class and may prefill the fields from a passed Contact. The top bar's right button runs submit,
 * which checks the input and sends the request. The submitting flag is set before the post and
 * cleared in onFinish, so a second request cannot start while one is running. A good reply sets
 * RESULT_OK with the new contact in the "contact" extra and finishes; on any error the screen
 * stays open.
 */
package net.pellato.android.duxue.module.mine.classmanager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.asynchttp.FileTransferClient;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddStudentActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddStudentActivity.class.getSimpleName();

    private EditText nameEdit;
    private EditText phoneEdit;
    private RadioGroup genderGroup;
    private String classId;
    /**
     * True from the moment submit queues a request until onFinish runs; while it is true, further
     * taps that pass validation are ignored.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_add_student);
        // An absent or empty extra falls back to the current class held by Common, turned into
        // text with String.valueOf, e.g. class 12 becomes "12".
        classId = getIntent().getStringExtra("class_id");
        if (TextUtils.isEmpty(classId)) {
            classId = String.valueOf(Common.getInstance().getCurrentClassId());
        }

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_student_name);
        phoneEdit = (EditText) findViewById(R.id.et_parent_phone);
        genderGroup = (RadioGroup) findViewById(R.id.rg_gender);

        // An optional contact prefills the name and phone; the gender choice is left as the layout
        // sets it.
        Contact contact = (Contact) getIntent().getSerializableExtra("contact");
        if (contact != null) {
            nameEdit.setText(contact.getScreenName());
            phoneEdit.setText(contact.getTelephone());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                submit();
                break;
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Validation runs before the busy check, so a bad name or phone still shows its message
        // while a request is in flight.
        if (TextUtils.isEmpty(name)) {
            showToastResId(R.string.add_student_input_name);
            return;
        }
        if (!StringUtils.isMobileNumber(phone)) {
            showToastResId(R.string.please_input_real_phone);
            return;
        }
        if (submitting) {
            return;
        }
        // Set here, before the request is queued, so a quick second tap is rejected whether or not
        // onStart has run yet.
        submitting = true;
        RequestParams params = new RequestParams();
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("class_id", classId);
        params.put("screen_name", name);
        params.put("telephone", phone);
        // Any choice other than the female button, including no choice at all (id -1), sends "M".
        params.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.rb_female ? "F" : "M");
        // The URL is AppConfig's getDomain2() value followed by Constant.URL.classesCreateStudent.
        FileTransferClient.getInstance().post(AppConfig.getInstance().getDomain2() + Constant.URL.classesCreateStudent,
                params, new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        submitting = true;
                        ProgressDialog.getInstance().show(AddStudentActivity.this, R.string.wait_for_submit);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A reply whose error object has a non-zero error_code is a rejection: its
                        // message is shown and the screen stays open. A missing error object or
                        // code 0 counts as success.
                        JSONObject error = response.optJSONObject("error");
                        if (error != null && error.optInt("error_code") != 0) {
                            // Toasts use the application context, so the success toast still shows
                            // after finish().
                            Toast.makeText(MyApplication.getInstance(), error.optString("error"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // A missing student object, or one JsonUtil cannot turn into a Contact, is
                        // treated as a failed submit.
                        JSONObject student = response.optJSONObject("student");
                        Contact contact = student == null ? null
                                : new JsonUtil<Contact>().fromJson(student.toString(), Contact.class.getName());
                        if (contact == null) {
                            Toast.makeText(MyApplication.getInstance(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The created contact gets type 2 before it goes back to the caller.
                        contact.setType(2);
                        Toast.makeText(MyApplication.getInstance(), R.string.add_success, Toast.LENGTH_SHORT).show();
                        Intent data = new Intent();
                        data.putExtra("contact", contact);
                        setResult(RESULT_OK, data);
                        finish();
                    }

                    // The handler reports a failure through one of two overloads, with either a
                    // plain-text body or a parsed JSON body; both show the same network error.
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

                    // Runs after success or failure, including the early returns in onSuccess, so
                    // the busy flag and the progress dialog are reset on every outcome.
                    @Override
                    public void onFinish() {
                        submitting = false;
                        ProgressDialog.getInstance().dismiss();
                    }
                });
    }
}
