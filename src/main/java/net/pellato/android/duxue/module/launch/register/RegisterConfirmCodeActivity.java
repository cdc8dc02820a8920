/*
 * Runs the SMS-code step of registration. The user enters a phone number and asks for a code, then
 * enters the code and a password; the server checks the code, and on success the flow moves to
 * RegisterCompleteActivity with the school info, phone and password. The school's app id, read
 * from the "info" extra in onCreate, goes with the send-code request. A countdown timer locks the
 * send button for about a minute after each request and is reset early when sending fails. The
 * codeSent flag links the two requests: verification is only attempted after a send has reported
 * success.
 */
package net.pellato.android.duxue.module.launch.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.TextViewParser;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersIsSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.request.UsersSigninSmsVerifyCodeRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse.Info;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.SiginVerifyResponse;

/**
 * 注册确认验证码界面
 * 
 */
public class RegisterConfirmCodeActivity extends BaseActivity implements OnClickListener {
	/**
	 * Set in onCreate from the school in the "info" extra and sent with every code request.
	 */
	private String appId;

	/**
	 * Holds the most recently started timer so that onDestroy can cancel it.
	 */
	private MyCountTimer countTimer;

	// 定义手机号，验证码，密码输入框
	private EditText phoneInput, codeInput, passwordInput;
	private TextView sendCodeButton;

	/**
	 * phone is captured when the code is requested, not when submitting, so verification and the
	 * next screen use the number the code was sent to even if the field is edited afterwards.
	 */
	String phone, password;
	TextView noticeView, nextButton;
	Info info;
	/**
	 * Becomes true only when the send request returns status 1 and is never reset, so one
	 * successful send allows any number of verification attempts.
	 */
	boolean codeSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_register_code);
		initViews();

		// The launching intent must carry an "info" extra with a school, because getSchool() is
		// called on it directly.
		info = (Info) getIntent().getSerializableExtra("info");
		appId = info.getSchool().getActualAppId();
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so the timer no longer writes into the views of a destroyed activity.
		if (countTimer != null) {
			countTimer.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

		noticeView = (TextView) findViewById(R.id.tv_registered_notice);
		// 初始化各个输入框
		phoneInput = (EditText) findViewById(R.id.et_phone_number);
		// 发送验证信息
		sendCodeButton = (TextView) findViewById(R.id.send_message);
		sendCodeButton.setOnClickListener(this);
		codeInput = (EditText) findViewById(R.id.input_code);
		passwordInput = (EditText) findViewById(R.id.input_password);

		nextButton = (TextView) findViewById(R.id.tv_next_step);
		nextButton.setOnClickListener(this);

		// 提示
		TextView tip = (TextView) findViewById(R.id.tv_register_code_tip);
		TextViewParser parser = new TextViewParser();
		// The tip is built from two spans at 16dp in the same gray, and the second span is
		// clickable.
		parser.appendText(getString(R.string.reg_code_tip_front), BaseInfoUtil.dipToPx(16.0F), getResources().getColor(R.color.dark_gray_text));
		parser.appendClickableText(getString(R.string.reg_code_tip_back), BaseInfoUtil.dipToPx(16.0F), getResources().getColor(
				R.color.dark_gray_text), new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		parser.applyTo(tip);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			finish();
			break;
		case R.id.send_message:
			// Only emptiness is checked here, so any non-empty text is sent to the server as the
			// number.
			phone = phoneInput.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				noticeView.setVisibility(View.VISIBLE);
				noticeView.setText(R.string.hint_input_phone_num);
			} else {
				requestSmsCode();
			}
			break;
		case R.id.tv_next_step:
			// 获取用户输入
			password = passwordInput.getText().toString();

			// Requires at least six characters: "abc12" (5) shows the notice, while "abc123" goes
			// on to the code checks.
			if (TextUtils.isEmpty(password) || password.length() < 6) {
				noticeView.setVisibility(View.VISIBLE);
				noticeView.setText(R.string.please_input_at_lease_six);
			} else {
				submitCode();
			}
			break;
		default:
			break;
		}
	}

	private void requestSmsCode() {
		// The timer starts before the request is sent, and its ticks soon replace the "sending"
		// text below with the seconds left.
		final MyCountTimer timer = new MyCountTimer(sendCodeButton);
		countTimer = timer;
		timer.start();

		sendCodeButton.setText(R.string.sending);
		sendCodeButton.setEnabled(false);
		noticeView.setVisibility(View.INVISIBLE);

		UsersSigninSmsVerifyCodeRequest request = new UsersSigninSmsVerifyCodeRequest(appId, phone,
				new ResponseListener<SiginVerifyResponse>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(SiginVerifyResponse response) {

						// Status 1 marks the code as sent. Status -1 shows the send-failure text
						// and status 0 the have_done_reg text, and both of these reset the button.
						// Any other status changes nothing and lets the countdown run on.
						if (response.getStatus() == 1) {
							noticeView.setVisibility(View.VISIBLE);
							noticeView.setText(R.string.send_code_success);
							codeSent = true;
						} else if (response.getStatus() == -1) {
							noticeView.setVisibility(View.VISIBLE);
							noticeView.setText(R.string.send_code_fail);
							// cancel() does not invoke onFinish, so onFinish is called by hand to
							// restore the resend text and re-enable the button at once.
							timer.cancel();
							timer.onFinish();
						} else if (response.getStatus() == 0) {
							noticeView.setVisibility(View.VISIBLE);
							noticeView.setText(R.string.have_done_reg);
							timer.cancel();
							timer.onFinish();
						}
					}

					@Override
					public void onCache(SiginVerifyResponse response) {
					}

					@Override
					public void onError(VolleyError err) {
						// A CustomError carries the server's own error text, which is shown
						// inline. Any other error is treated as a network failure and shown as a
						// toast.
						if (err instanceof CustomError) {
							InterfaceResponse response = ((CustomError) err).getResponse();
							noticeView.setVisibility(View.VISIBLE);
							noticeView.setText(response.getError().getError());
						} else {
							noticeView.setVisibility(View.GONE);
							Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
						}
						timer.cancel();
						timer.onFinish();
					}

					@Override
					public void onFinish2() {
					}
				});
		// With caching off, every tap reaches the server instead of replaying an earlier reply.
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);
	}

	private void submitCode() {
		noticeView.setVisibility(View.GONE);

		String code = codeInput.getText().toString();
		// The codeSent check comes before the empty-code check, so a user who never requested a
		// code is told to do that first.
		if (!codeSent) {
			noticeView.setVisibility(View.VISIBLE);
			noticeView.setText(R.string.please_get_check_code_first);
		} else {
			if (TextUtils.isEmpty(code)) {
				noticeView.setVisibility(View.VISIBLE);
				noticeView.setText(R.string.please_input_check_code);
			} else {
				verifySmsCode(phone, code);
			}
		}
	}

	private void verifySmsCode(String mobile, String code) {
		// The dialog and the disabled button block repeated submits until onFinish2 undoes both.
		ProgressDialog.getInstance().show(this, R.string.wait_for_submit);

		nextButton.setText(R.string.submitting);
		nextButton.setEnabled(false);

		UsersIsSmsVerifyCodeRequest request = new UsersIsSmsVerifyCodeRequest(mobile, code, new ResponseListener<ResultResponse>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(ResultResponse response) {
				// On success, mode 0, the info, the phone and the password go to
				// RegisterCompleteActivity, and this screen finishes so Back does not return to
				// it.
				if (response.isStatus()) {
					noticeView.setVisibility(View.GONE);
					Intent nextIntent = new Intent(RegisterConfirmCodeActivity.this, RegisterCompleteActivity.class);
					nextIntent.putExtra("mode", 0);
					nextIntent.putExtra("info", info);
					nextIntent.putExtra("mobile", phone);
					nextIntent.putExtra("password", password);
					startActivity(nextIntent);
					finish();
				} else {
					noticeView.setVisibility(View.VISIBLE);
					noticeView.setText(R.string.check_fail);
					Toast.makeText(MyApplication.getInstance(), R.string.check_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCache(ResultResponse response) {
			}

			@Override
			public void onError(VolleyError err) {
				if (err instanceof CustomError) {
					InterfaceResponse response = ((CustomError) err).getResponse();
					noticeView.setVisibility(View.VISIBLE);
					noticeView.setText(response.getError().getError());
				} else {
					GravityToast.show(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT, Gravity.CENTER);
				}

			}

			@Override
			public void onFinish2() {
				ProgressDialog.getInstance().dismiss();
				nextButton.setEnabled(true);
				nextButton.setText(R.string.next_step);
			}
		});
		request.setShouldCache(false);
		VolleyUtil.addRequest(request);

	}

	/**
	 * 定义CountDownTimer
	 * 
	 * 
	 */
	public class MyCountTimer extends CountDownTimer {
		/**
		 * With a one-second interval the first tick sees about 60999 ms, which shows as "60s"
		 * after integer division, and the count then falls to "1s" or so before onFinish.
		 */
		public static final int TIMEOUT_MS = 61000;
		/**
		 * String resource that onFinish puts back on the button.
		 */
		private int idleTextResId;
		private TextView textView;
		/**
		 * Applied only when positive; the default zero leaves the text color unchanged.
		 */
		private int finishColor, tickColor;

		public MyCountTimer(TextView textView, int idleTextResId) {
			super(TIMEOUT_MS, 1000);
			this.textView = textView;
			this.idleTextResId = idleTextResId;
		}

		public MyCountTimer(TextView textView) {
			super(TIMEOUT_MS, 1000);
			this.textView = textView;
			// The constructor the activity uses, restoring the resend text when the countdown
			// ends.
			this.idleTextResId = R.string.resend;
		}

		public MyCountTimer(TextView textView, int finishColor, int tickColor) {
			this(textView);
			this.finishColor = finishColor;
			this.tickColor = tickColor;
		}

		/**
		 * Lets the caller choose the duration and interval instead of the fixed 61-second,
		 * one-second countdown.
		 */
		public MyCountTimer(long millisInFuture, long countDownInterval, TextView textView, int idleTextResId) {
			super(millisInFuture, countDownInterval);
			this.textView = textView;
			this.idleTextResId = idleTextResId;
		}

		@Override
		public void onFinish() {
			if (finishColor > 0)
				textView.setTextColor(finishColor);
			textView.setText(idleTextResId);
			textView.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (tickColor > 0)
				textView.setTextColor(tickColor);
			// Re-disabled on every tick so the button stays locked while time remains.
			textView.setEnabled(false);
			textView.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
