/*
 * Entry screen of registration: one button opens the login screen, and the other opens the city
 * chooser with "is_check_school" set to true.
 */
package net.pellato.android.duxue.module.launch.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.module.launch.ChooseCityActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
		setContentView(R.layout.activity_register_main);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_find_school).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				startActivity(new Intent(this, LoginActivity.class));
				break;
			// The extra is a boolean flag that the city chooser reads. This screen starts it
			// without waiting for a result.
			case R.id.tv_find_school:
				Intent intent = new Intent(this, ChooseCityActivity.class);
				intent.putExtra("is_check_school", true);
				startActivity(intent);
				break;
		}
	}
}
