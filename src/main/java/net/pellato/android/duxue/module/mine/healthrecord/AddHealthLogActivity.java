/*
 * Lets the user write a health log entry, checks that it is at least five characters long, and
 * posts it to the server with an insert request. While the request runs, a progress dialog is
 * shown. On success the activity finishes with RESULT_OK and hands the created log back under the
 * "health_log" extra. On failure it stays open and shows either the server's error text or a
 * generic network message.
 */
package net.pellato.android.duxue.module.mine.healthrecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersInsertStudentHealthLogRequest;
import net.pellato.android.duxue.entity.response.UsersInsertStudentHealthLogResponse;

public class AddHealthLogActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Taken from the "student_id" extra when that is non-zero, otherwise from the current user id;
     * onCreate fills it after the views exist.
     */
    private int studentId = 0;
    /**
     * Tag under which the insert request is added to the Volley queue.
     */
    private static final String tag=AddHealthLogActivity.class.getSimpleName();
    private EditText contentEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_health_log_add);
        initViews();
        loadStudentId();
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);
        contentEditText = (EditText) findViewById(R.id.et_content);
    }

    private void loadStudentId(){
        Intent intent = this.getIntent();
        // A missing extra and an explicit 0 both read as 0 here, so either one falls back to the
        // current user.
        if (intent.getIntExtra("student_id", 0) !=0) {
            studentId = intent.getIntExtra("student_id", 0);
        } else {
            studentId = Common.getInstance().getCurrentUserId();
        }
    }

    private void validateAndSubmit(){
        // The length counts the characters of the raw text, so "abcd" (4) is rejected and nothing
        // is sent, while "abcde" passes.
        if (TextUtils.isEmpty(contentEditText.getText().toString()) || contentEditText.getText().toString().length() < 5) {
            Toast.makeText(this, R.string.please_input_min_five_word, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog shown here is dismissed in onFinish2 of the request listener, on success and
        // on error alike.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        sendInsertRequest();
    }

    private void sendInsertRequest() {
        // Only the text content goes into the request; the listener drives all the feedback the
        // user sees.
        final UsersInsertStudentHealthLogRequest request = new UsersInsertStudentHealthLogRequest(contentEditText.getText().toString(), new ResponseListener<UsersInsertStudentHealthLogResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCache(UsersInsertStudentHealthLogResponse response) {

            }

            @Override
            public void onSuccess(UsersInsertStudentHealthLogResponse response) {
                // A success response without a health log is treated like a network failure, and
                // the screen stays open for another try.
                if (response.getHealthLog() != null) {
                    // Toasts use the application context, which stays valid after finish() ends
                    // this activity.
                    Toast.makeText(MyApplication.getInstance(), R.string.add_success, Toast.LENGTH_SHORT).show();
                    // 收集回传入数据并带回，
                    Intent intent = new Intent();
                    intent.putExtra("health_log", response.getHealthLog());
                    // The result must be set before finish() for the caller to receive it.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Only a CustomError can carry a server message, and it is shown only when every
                // level down to a non-empty error string is present; otherwise the generic text
                // below is used.
                if (error instanceof CustomError) {
                    CustomError ce = ((CustomError) error);
                    if (ce != null && ce.getResponse() != null
                            && ce.getResponse().getError() != null
                            && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Caching is off, so every submit reaches the server and onCache has nothing to do.
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, tag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                validateAndSubmit();
                break;
        }
    }
}
