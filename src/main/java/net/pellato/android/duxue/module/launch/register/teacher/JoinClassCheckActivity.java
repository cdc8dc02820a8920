/*
 * Sends a request to join a class, carrying a free-text message for the class to review. The class
 * name and id arrive as "class_name" and "class_id" extras on the launching intent. The message
 * box is filled in advance with a greeting string plus the current user's screen name. Submit
 * checks the text and the id, shows a progress dialog, and sends the audit request. A non-null
 * response returns RESULT_OK with the launching intent and closes the screen. Errors show either
 * the server's message or a generic network toast.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.CreateSchoolTeacherAuditRequest;
import net.pellato.android.duxue.entity.response.CreateSchoolTeacherAuditResponse;

public class JoinClassCheckActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText detailsInput;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class_check);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        Intent intent = getIntent();
        // The title shows whatever name the caller passed. The id is read separately on each
        // submit.
        String className = intent.getStringExtra("class_name");
        titleView.setText(className);
        detailsInput = (EditText) findViewById(R.id.et_details);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_delete).setOnClickListener(this);
        // The text is filled in advance only when Common holds a current user. Otherwise the box
        // starts empty and must be typed into.
        if (Common.getInstance().getCurrentUser() != null) {
            detailsInput.setText(
                    getString(R.string.i_am) + Common.getInstance().getCurrentUser().getScreenName());
        }
        // Selecting the whole text means the first keystroke replaces the filled-in greeting
        // instead of adding to it.
        Selection.selectAll(detailsInput.getText());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                // Rejects an empty box and text exactly equal to the hint string. The filled-in
                // greeting differs from both, so it passes unchanged.
                if (detailsInput.getText().toString().equals("")
                        || detailsInput.getText().toString()
                        .equals(getString(R.string.hint_join_class))) {
                    showToastResId(R.string.toast_no_input_join_class_check);
                    return;
                }
                // A missing "class_id" extra falls back to -1. That case asks the user to pick the
                // class again and sends nothing.
                if (getIntent().getIntExtra("class_id", -1) == -1) {
                    showToastResId(R.string.please_reselect_class);
                    return;
                }
                // This dialog is dismissed in onFinish2 and also in the success and error handlers,
                // so dismiss can run more than once per request.
                ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
                // The class id is read from the intent a second time. Because the check above has
                // already run, this value is never -1 here.
                CreateSchoolTeacherAuditRequest createSchoolTeacherAuditRequest
                        = new CreateSchoolTeacherAuditRequest(
                                AppConfig.getInstance().getClientId(), getIntent().getIntExtra("class_id", -1),
                                detailsInput.getText().toString(),
                                new ResponseListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onFinish2() {
                                        ProgressDialog.getInstance().dismiss();
                                    }

                                    @Override
                                    public void onSuccess(Object o) {
                                        handleAuditResponse(
                                                (CreateSchoolTeacherAuditResponse) o);
                                    }

                                    @Override
                                    public void onCache(Object o) {
                                        ignoreAuditResponse(
                                                (CreateSchoolTeacherAuditResponse) o);
                                    }

                                    private void ignoreAuditResponse(
                                            CreateSchoolTeacherAuditResponse o) {
                                    }

                                    private void handleAuditResponse(
                                            CreateSchoolTeacherAuditResponse createSchoolTeacherAuditResponse) {
                                        // A null body leaves the screen open. The dialog is still
                                        // closed through onFinish2.
                                        if (createSchoolTeacherAuditResponse != null) {
                                            ProgressDialog.getInstance().dismiss();
                                            // Hands back the same intent that started this screen,
                                            // so the caller gets its own extras, such as
                                            // "class_id", with RESULT_OK.
                                            setResult(RESULT_OK, getIntent());
                                            finish();
                                        }
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        // Closes the dialog before any toast is shown, whichever
                                        // error branch follows.
                                        ProgressDialog.getInstance().dismiss();
                                        if (error instanceof CustomError) {
                                            CustomError customError = (CustomError) error;
                                            // The server's text is used only when the response,
                                            // its error object and a non-empty message are all
                                            // present. Otherwise the code falls through to the log
                                            // line and the generic network toast.
                                            if (customError != null && customError.getResponse() != null
                                                    && customError.getResponse().getError() != null
                                                    && !TextUtils.isEmpty(customError.getResponse()
                                                    .getError()
                                                    .getError())) {
                                                Toast.makeText(MyApplication.getInstance(), customError.getResponse()
                                                        .getError()
                                                        .getError(), Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }
                                        }
                                        LogUtil.e("error", "getUserClassInfo");
                                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                // Turning off Volley's cache means each submit goes to the server and no stored
                // response is delivered.
                createSchoolTeacherAuditRequest.setShouldCache(false);
                VolleyUtil.addRequest(
                        createSchoolTeacherAuditRequest);
                break;
            case R.id.iv_delete:
                // Clears the message box completely. Submit is then refused until new text is
                // entered.
                detailsInput.setText("");
                break;
        }
    }
}
