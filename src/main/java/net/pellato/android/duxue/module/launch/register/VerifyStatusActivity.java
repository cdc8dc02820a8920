/*
 * Shows the outcome of a class-join request, chosen by the "mode" extra. Mode 1 shows either
 * pending or rejected depending on "verify_status", while modes 0 and 2 show a registered-in
 * message built from the school and class names. The audit id, info and mobile are kept from the
 * intent so that the change-class button can forward them to RegisterChoseClassActivity. Both back
 * controls open RegisterActivity.
 */
package net.pellato.android.duxue.module.launch.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse.Info;

/**
 * 班级审核状态页
 * 
 */
public class VerifyStatusActivity extends BaseActivity implements OnClickListener {
	private TextView firstNoticeView;
	private TextView secondNoticeView;
	private String schoolName;
	private String className;
	private TextView statusText;
	private ImageView statusImage;
	/**
	 * Filled from the intent in showStatus, where 0 is rewritten to 2, and forwarded as-is to the
	 * class chooser.
	 */
	private int mode = 0;
	private int auditId;
	private Info info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_register_status);

		initViews();
		// Runs after initViews because it writes into the views found there.
		showStatus();
	}

	private void initViews() {
		firstNoticeView = (TextView) findViewById(R.id.tv_register_notice_first);
		secondNoticeView = (TextView) findViewById(R.id.tv_register_notice_second);

		findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
		findViewById(R.id.register_status_back).setOnClickListener(this);
		findViewById(R.id.register_change_class).setOnClickListener(this);

		statusImage = (ImageView) findViewById(R.id.iv_register_status);
		statusText = (TextView) findViewById(R.id.tv_register_status);

	}

	private String mobile;

	private void showStatus() {
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
		switch (mode) {
		case 1:
			auditId = intent.getIntExtra("audit_id", 0);
			info = (Info) intent.getSerializableExtra("info");
			mobile = intent.getStringExtra("mobile");
			String statusStr = intent.getStringExtra("verify_status");
			// Mode 1 needs a "verify_status" extra, since equals is called on it. Any value other
			// than "verify_ing" shows the rejected state.
			if (statusStr.equals("verify_ing")) {
				firstNoticeView.setText(R.string.join_class_not_confirm);
				secondNoticeView.setText(R.string.please_wait_confirm);
				statusImage.setImageResource(R.drawable.register_status_wait);
				statusText.setText(R.string.no_confirm);
			} else {
				firstNoticeView.setText(R.string.not_pass_confirm);
				secondNoticeView.setText(R.string.please_change_class);
				statusImage.setImageResource(R.drawable.register_status_fail);
				statusText.setText(R.string.too_bad);
			}
			break;
		case 2:
		case 0:
			// Mode 0 is turned into 2, so the class chooser only ever receives 1 or 2 from the
			// modes handled here.
			mode = 2;
			auditId = intent.getIntExtra("audit_id", 0);
			mobile = intent.getStringExtra("mobile");

			info = (Info) intent.getSerializableExtra("info");

			schoolName = intent.getStringExtra("school_name");
			className = intent.getStringExtra("class_name");
			// The message joins, in order, the you_have_reg_in text, the school name, the school
			// text, the class name and the tab_name_3 text.
			firstNoticeView.setText(getString(R.string.you_have_reg_in) + schoolName + getString(R.string.school) + className
					+ getString(R.string.tab_name_3));
			secondNoticeView.setText(R.string.please_wait_teacher_confirm);
			statusImage.setImageResource(R.drawable.register_status_ok);
			statusText.setText(R.string.congratulation);

			break;
		// Any other mode leaves the layout's default texts and keeps no extras.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_bar_back:
			// The arrow and the back button both start RegisterActivity without finishing this
			// screen.
			openRegister();
			break;
		case R.id.register_status_back:
			openRegister();
			break;
		case R.id.register_change_class:
			// Passes on the values read in showStatus; for an unhandled mode they are still null
			// or zero.
			Intent nextIntent = new Intent(VerifyStatusActivity.this, RegisterChoseClassActivity.class);
			nextIntent.putExtra("info", info);
			nextIntent.putExtra("mode", mode);
			nextIntent.putExtra("audit_id", auditId);
			nextIntent.putExtra("mobile", mobile);
			startActivity(nextIntent);
		break;
		default:
			break;
		}
	}

	/**
	 * 跳转到注册界面
	 */
	private void openRegister() {
		Intent nextIntent = new Intent(VerifyStatusActivity.this, RegisterActivity.class);
		startActivity(nextIntent);
	}
}
