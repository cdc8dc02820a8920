/*
 * A two-step password-reset screen that runs in one of two modes, picked by the "mode" extra. In
 * CAPTCHA mode it fetches a text captcha from the server, checks the typed mobile number and
 * captcha first locally and then with the server, and on success relaunches itself in SMS mode
 * carrying the mobile number. In SMS mode it shows the masked number, sends an SMS code behind a
 * countdown lock, verifies the code with the server and then opens ChangePasswordActivity with the
 * number and code. All network calls go through Volley requests whose ResponseListener callbacks
 * update the tip line, the buttons and a shared progress dialog.
 */
package net.pellato.android.duxue.module.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersCreatePictureVerifyCodeRequest;
import net.pellato.android.duxue.entity.request.UsersIsLoginNameRequest;
import net.pellato.android.duxue.entity.request.UsersIsSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.request.UsersSendSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.UsersCreatePictureVerifyCodeResponse;
import net.pellato.android.duxue.module.mine.userinfo.ChangePasswordActivity;

public class ResetPasswordStep1Activity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag attached to every Volley request this screen queues.
     */
    private static final String TAG = ResetPasswordStep1Activity.class.getSimpleName();

    /**
     * The string form of a constant is what travels in the "mode" extra, both when this screen
     * relaunches itself and when callers start it.
     */
    public enum Mode {
        CAPTCHA,
        SMS
    }

    /**
     * Set once in onCreate. Views, listeners and data setup follow it, so only one mode's widgets
     * are ever bound in an instance.
     */
    private Mode mode;

    TextView tipView;
    EditText mobileInput;
    private EditText captchaInput;
    TextView captchaText;
    TextView changeCaptchaButton;
    TextView submitButton;
    private TextView mobileText;
    EditText smsInput;
    private TextView sendSmsButton;
    TextView verifyButton;

    /**
     * Last captcha text received from the server. The typed captcha is compared against it before
     * any server check.
     */
    String captchaCode;
    /**
     * Shared by both modes with different meanings. In CAPTCHA mode it means a non-empty captcha
     * arrived; in SMS mode it means the server accepted a send-code request. It is never reset to
     * false, so a later failed request leaves an earlier success standing.
     */
    boolean captchaRequested = false;
    /**
     * Filled only in SMS mode, from the "mobile" extra. CAPTCHA mode reads the number from
     * mobileInput instead.
     */
    String mobile;
    /**
     * Created anew on each send-SMS click; held so onDestroy can stop it.
     */
    private MyCountTimer myCountTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);

        setContentView(R.layout.activity_reset_password_step_1);

        Intent intent = getIntent();
        // The extra is compared against the enum names. An absent or unrecognised mode finishes
        // the screen before initViews, so the rest of the class never sees a null mode.
        if (intent.hasExtra("mode") && intent.getStringExtra("mode").equals(Mode.CAPTCHA.toString())) {
            mode = Mode.CAPTCHA;
        } else if (intent.hasExtra("mode") && intent.getStringExtra("mode").equals(Mode.SMS.toString())) {
            mode = Mode.SMS;
            mobile = intent.getStringExtra("mobile");
        } else {
            finish();
            return;
        }

        initViews();

        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the send button after the activity is gone.
        if (myCountTimer != null) {
            myCountTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        // 初始化顶部
        ImageView backView = (ImageView) findViewById(R.id.iv_top_bar_back);

        backView.setOnClickListener(this);

        TextView titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        tipView = (TextView) findViewById(R.id.tv_tip);

        // Views for the other mode are hidden and left unbound; their fields stay null. Only bound
        // buttons get this listener, so onClick never routes to the other mode's handlers.
        if (mode == Mode.CAPTCHA) {
            titleView.setText(R.string.make_sure_account);

            findViewById(R.id.ll_sms).setVisibility(View.GONE);

            mobileInput = (EditText) findViewById(R.id.et_mobile);
            captchaInput = (EditText) findViewById(R.id.et_captcha);
            captchaText = (TextView) findViewById(R.id.tv_captcha);

            changeCaptchaButton = (TextView) findViewById(R.id.tv_change_captcha);
            changeCaptchaButton.setOnClickListener(this);

            submitButton = (TextView) findViewById(R.id.tv_submit);
            submitButton.setOnClickListener(this);
        } else if (mode == Mode.SMS) {
            titleView.setText(R.string.make_sure_safe);

            findViewById(R.id.ll_captcha).setVisibility(View.GONE);

            mobileText = (TextView) findViewById(R.id.tv_mobile);
            smsInput = (EditText) findViewById(R.id.et_sms);

            // 发送短信按钮
            sendSmsButton = (TextView) findViewById(R.id.tv_send_sms);
            sendSmsButton.setOnClickListener(this);

            verifyButton = (TextView) findViewById(R.id.tv_verify);
            verifyButton.setOnClickListener(this);
        }
    }

    private void initData() {
        if (mode == Mode.CAPTCHA) {
            requestCaptcha();
        } else if (mode == Mode.SMS) {
            // Example: "13812345678" with 4 retained gives start (11-4)/2 = 3, and indices 3 to 6
            // become '*', giving "138****5678".
            mobileText.setText(maskCenter(mobile, 4, '*'));
        }
    }

    private void requestCaptcha() {
        // Shows a loading text, clears any old tip and locks the change button so only one captcha
        // request is in flight; onFinish2 unlocks it.
        captchaText.setText(R.string.getting);

        tipView.setVisibility(View.GONE);
        changeCaptchaButton.setEnabled(false);

        UsersCreatePictureVerifyCodeRequest request = new UsersCreatePictureVerifyCodeRequest(new ResponseListener<UsersCreatePictureVerifyCodeResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(UsersCreatePictureVerifyCodeResponse response) {
                // An empty code leaves captchaCode and the flag unchanged, so submitting still
                // asks the user to fetch a captcha first.
                if (!TextUtils.isEmpty(response.getVerifyCode())) {
                    captchaText.setText(response.getVerifyCode());

                    captchaRequested = true;
                    captchaCode = response.getVerifyCode();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A CustomError carries the server's own message, shown as is; any other failure
                // shows a generic network error. The application context keeps the toast valid if
                // the activity closes.
                if (error instanceof CustomError) {
                    InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();

                    Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCache(UsersCreatePictureVerifyCodeResponse response) {
            }

            @Override
            public void onFinish2() {
                captchaText.setText("");
                changeCaptchaButton.setEnabled(true);
            }
        });
        // Caching is turned off so every captcha or verification comes fresh from the server; the
        // empty onCache callbacks rely on this.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void checkCaptchaInput() {
        tipView.setVisibility(View.GONE);

        String mobile = mobileInput.getText().toString();
        String captcha = captchaInput.getText().toString();

        // Checks run in order: both fields filled, a captcha received, a case-insensitive match.
        // The first failure shows its message and stops, so no request is sent.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.please_input_all_types);

            return;
        } else if (!captchaRequested) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.please_get_pic_check_num_first);

            return;
        } else if (!captcha.equalsIgnoreCase(captchaCode)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.check_code_wrong);

            return;
        }

        verifyCaptcha(mobile, captcha);
    }

    private void verifyCaptcha(String mobile, String captcha) {
        // The dialog and the disabled submit button block repeat submits until onFinish2 restores
        // both.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        submitButton.setText(R.string.submitting);
        submitButton.setEnabled(false);

        UsersIsLoginNameRequest request = new UsersIsLoginNameRequest(mobile, captcha, new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResultResponse response) {
                if (response.isStatus()) {
                    tipView.setVisibility(View.GONE);

                    // Restarts this same activity in SMS mode, passing the number as currently
                    // typed in mobileInput.
                    Intent intent = new Intent(ResetPasswordStep1Activity.this, ResetPasswordStep1Activity.class);
                    intent.putExtra("mode", Mode.SMS.toString());
                    intent.putExtra("mobile", mobileInput.getText().toString());
                    startActivity(intent);

                    // Finishing removes the captcha step, so Back from the SMS step does not
                    // return to it.
                    finish();
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(R.string.check_fail);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();

                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(interfaceResponse.getError().getError());
                } else {
                    // Unlike the CustomError branch, the tip line is left as it was and a centred
                    // toast is shown.
                    GravityToast.show(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }

            @Override
            public void onCache(ResultResponse response) {
            }

            // Runs after either outcome and puts the submit button back to its normal label.
            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
                submitButton.setText(R.string.next_step);
                submitButton.setEnabled(true);
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void sendSmsCode() {
        //开始计时，阻止用户多次点击发送按钮
        myCountTimer = new MyCountTimer(sendSmsButton);
        myCountTimer.start();

        sendSmsButton.setText(R.string.sending);
        sendSmsButton.setEnabled(false);
        tipView.setVisibility(View.GONE);

        UsersSendSmsVerifyCodeRequest request = new UsersSendSmsVerifyCodeRequest(mobile, new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResultResponse response) {
                if (response.isStatus()) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(R.string.send_code_success);

                    // Allows checkSmsInput to proceed; a failed send leaves it false.
                    captchaRequested = true;
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(R.string.send_code_fail);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(interfaceResponse.getError().getError());
                } else {
                    tipView.setVisibility(View.GONE);

                    GravityToast.show(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }

            @Override
            public void onCache(ResultResponse response) {
            }

            @Override
            public void onFinish2() {
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void checkSmsInput() {
        tipView.setVisibility(View.GONE);

        String sms = smsInput.getText().toString();

        // The send must have succeeded before an empty code is even reported.
        if (!captchaRequested) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.please_get_check_code_first);
            return;
        } else if (TextUtils.isEmpty(sms)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.please_input_check_code);
            return;
        }

        verifySmsCode(mobile, sms);
    }

    private void verifySmsCode(String mobile, String sms) {
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        verifyButton.setText(R.string.submitting);
        verifyButton.setEnabled(false);

        UsersIsSmsVerifyCodeRequest request = new UsersIsSmsVerifyCodeRequest(mobile, sms, new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResultResponse response) {
                if (response.isStatus()) {
                    tipView.setVisibility(View.GONE);

                    // Passes the mobile field and the code typed here, which
                    // ChangePasswordActivity receives as "mobile" and "verify_code" in RESET mode.
                    Intent intent = new Intent(ResetPasswordStep1Activity.this, ChangePasswordActivity.class);
                    intent.putExtra("mode", ChangePasswordActivity.Mode.RESET.toString());
                    intent.putExtra("mobile", ResetPasswordStep1Activity.this.mobile);
                    intent.putExtra("verify_code", smsInput.getText().toString());
                    startActivity(intent);

                    finish();
                } else {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(R.string.check_fail);

                    // A rejected code is reported both in the tip line and as a toast.
                    Toast.makeText(MyApplication.getInstance(), R.string.check_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(interfaceResponse.getError().getError());
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCache(ResultResponse response) {
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
                // Re-enables verify after success or failure so the user can retry.
                verifyButton.setEnabled(true);
                verifyButton.setText(R.string.check);

            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Ids belonging to the hidden mode never arrive here because those
        // views have no listener.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit:
                checkCaptchaInput();
                break;
            case R.id.tv_change_captcha:
                requestCaptcha();
                break;
            case R.id.tv_send_sms:
                sendSmsCode();
                break;
            case R.id.tv_verify:
                checkSmsInput();
                break;
            default:
                break;
        }
    }

    /**
     * Replaces retainLength characters in the middle of source with mask;
     * a source not longer than retainLength is masked entirely.
     */
    public static String maskCenter(String source, int retainLength, char mask) {
        // A null source or a non-positive length returns the source unchanged; an empty string
        // comes back empty.
        if (source == null || retainLength < 1) {
            return source;
        }
        char[] chr = source.toCharArray();
        int start = 0;
        // When source is no longer than retainLength, start stays 0 and end is the source length,
        // so every character is masked. Example: "abc" with 4 gives "***".
        if (chr.length - retainLength > 0) {
            start = (chr.length - retainLength) / 2;
        }
        int end = Math.min(start + retainLength, chr.length);

        while (start < end) {
            chr[start] = mask;
            start++;
        }
        String result = new String(chr);
        return result;
    }

    public class MyCountTimer extends CountDownTimer {
        /**
         * 61 s of time with 1 s ticks, so the label counts down from about 60 instead of starting
         * at 61.
         */
        public static final int  DURATION_MS   = 61000;

        private TextView textView;
        /**
         * The colours stay 0 unless set through the colour constructor; 0 means "leave the text
         * colour alone".
         */
        private int      finishTextRes, finishTextColor, tickTextColor;

        /**
         * The only constructor that takes its own duration and tick interval; the others use
         * DURATION_MS and 1000 ms.
         */
        public MyCountTimer(long millisInFuture, long countDownInterval, TextView textView, int finishRes) {
            super(millisInFuture, countDownInterval);

            this.textView = textView;
            this.finishTextRes = finishRes;
        }

        public MyCountTimer(TextView textView, int finish) {
            super(DURATION_MS, 1000);
            this.textView = textView;
            this.finishTextRes = finish;
        }

        public MyCountTimer(TextView textView) {
            super(DURATION_MS, 1000);
            this.textView = textView;
            this.finishTextRes = R.string.resend;
        }

        public MyCountTimer(TextView textView, int finishTextColor, int tickTextColor) {
            // Reuses the single-view constructor, so the finish text is R.string.resend, then adds
            // the two colours.
            this(textView);

            this.finishTextColor = finishTextColor;
            this.tickTextColor = tickTextColor;
        }

        @Override
        public void onFinish() {
            // Restores the finish colour only when one was given, then shows the finish text and
            // unlocks the view for another send.
            if (this.finishTextColor > 0) {
                textView.setTextColor(this.finishTextColor);
            }

            textView.setText(this.finishTextRes);
            textView.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (this.tickTextColor > 0) {
                textView.setTextColor(this.tickTextColor);
            }

            textView.setEnabled(false);
            // Whole seconds left, rounded down. Example: 59500 ms remaining shows "59s". The view
            // is disabled again on every tick so it stays locked until onFinish.
            textView.setText((millisUntilFinished / 1000) + "s");
        }
    }
}
