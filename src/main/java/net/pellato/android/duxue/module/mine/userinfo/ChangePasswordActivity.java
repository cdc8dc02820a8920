package net.pellato.android.duxue.module.mine.userinfo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersResetPasswordRequest;
import net.pellato.android.duxue.entity.request.UsersUpdatePasswordRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.launch.LoginActivity;

/**
 * Changes the password of the logged-in user (Mode.CHANGE, with the old password), or sets a new
 * one after the SMS check of a forgotten password (Mode.RESET, extras "mobile" and "verify_code").
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ChangePasswordActivity.class.getSimpleName();

    private static final int MIN_PASSWORD_LENGTH = 6;

    public enum Mode {
        CHANGE,
        RESET
    }

    private Mode mode;
    private String mobile;
    private String verifyCode;

    private TextView tipView;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_change_password);

        Intent intent = getIntent();
        if (Mode.RESET.toString().equals(intent.getStringExtra("mode"))) {
            mode = Mode.RESET;
            mobile = intent.getStringExtra("mobile");
            verifyCode = intent.getStringExtra("verify_code");
        } else if (Mode.CHANGE.toString().equals(intent.getStringExtra("mode"))) {
            mode = Mode.CHANGE;
        } else {
            finish();
            return;
        }

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        tipView = (TextView) findViewById(R.id.tv_tip);
        oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);

        if (mode == Mode.RESET) {
            titleView.setText(R.string.change_password_reset_title);
            findViewById(R.id.ll_old_password).setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.change_password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                checkInput();
                break;
            default:
                break;
        }
    }

    private void checkInput() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if ((mode == Mode.CHANGE && TextUtils.isEmpty(oldPassword)) || TextUtils.isEmpty(newPassword)
                || TextUtils.isEmpty(confirmPassword)) {
            showTip(getString(R.string.password_not_be_null));
        } else if (newPassword.length() < MIN_PASSWORD_LENGTH) {
            showTip(getString(R.string.please_input_at_lease_six));
        } else if (!newPassword.equals(confirmPassword)) {
            showTip(getString(R.string.change_password_not_same));
        } else {
            tipView.setVisibility(View.GONE);
            submit(oldPassword, newPassword, confirmPassword);
        }
    }

    private void showTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    private void submit(String oldPassword, final String newPassword, String confirmPassword) {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        submitButton.setEnabled(false);

        ResponseListener<ResultResponse> listener = new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCache(ResultResponse response) {
            }

            @Override
            public void onSuccess(ResultResponse response) {
                if (response.isStatus()) {
                    onPasswordSaved(newPassword);
                } else {
                    showTip(getString(R.string.update_fail));
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError && ((CustomError) error).getResponse() != null
                        && ((CustomError) error).getResponse().getError() != null) {
                    InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                    showTip(interfaceResponse.getError().getError());
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
                submitButton.setEnabled(true);
            }
        };

        if (mode == Mode.RESET) {
            UsersResetPasswordRequest request = new UsersResetPasswordRequest(mobile, verifyCode, newPassword, confirmPassword, listener);
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        } else {
            UsersUpdatePasswordRequest request = new UsersUpdatePasswordRequest(oldPassword, newPassword, confirmPassword, listener);
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /**
     * The login screen fills its fields from "username" and "password", so they follow the new
     * password. After a reset the user logs in again.
     */
    private void onPasswordSaved(String newPassword) {
        Toast.makeText(MyApplication.getInstance(), R.string.update_success, Toast.LENGTH_SHORT).show();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        if (mode == Mode.RESET) {
            editor.putString("username", mobile);
        }
        editor.putString("password", newPassword);
        editor.commit();

        if (mode == Mode.RESET) {
            // Brings back the login screen under this one, made anew so that it reads the fields.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
