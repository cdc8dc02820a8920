/*
 * Base for the app's activities. On create it applies the theme, records the activity in the
 * application's list of soft references when that list exists, and paints the window white. On
 * resume and pause it reports to the Umeng analytics agent. It also maps template codes to item
 * layouts and offers helpers for starting activities and showing short toasts.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.SoftReference;

import net.pellato.android.duxue.common.util.ThemeUtils;

public class BaseActivity extends net.pellato.android.duxue.common.widget.BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		if (MyApplication.getInstance().activityRefs != null) {
			// A soft reference lets the activity be garbage-collected without this list keeping it
			// alive.
			SoftReference<Activity> activityRef = new SoftReference<Activity>(this);
			MyApplication.getInstance().activityRefs.add(activityRef);
		}
		getWindow().getDecorView().setBackgroundColor(Color.parseColor("#ffffff"));
	}

	public interface TemplateType {
		int TYPE_ZERO = 0;
		int TYPE_ONE = 1;
		int TYPE_TWO = 2;
		int TYPE_101 = 101;
		int TYPE_202 = 202;

		int TYPE_FIVE = 5;
		int TYPE_SIX = 6;
		
		String CODE_1 = "1";
		String CODE_2 = "2";
		String CODE_3 = "3";
		String CODE_4 = "4";
		String CODE_5 = "5";
		String CODE_6 = "6";
		String CODE_8 = "8";
		String CODE_9 = "9";
	}
	/**
	 * Parses the code with Integer.valueOf, so a non-numeric or null code throws
	 * NumberFormatException. Code 9 returns -1, and any number not listed falls to the template 10
	 * layout; e.g. "3" gives item_channel_template_3 and "7" gives item_channel_template_10.
	 */
	public static int getLayoutForTemplate(String template) {
		int layout = -1;
		switch (Integer.valueOf(template)) {
			case 1:
				layout = R.layout.item_channel_template_1;
				break;
			case 2:
				layout = R.layout.item_channel_template_2;
				break;
			case 3:
				layout = R.layout.item_channel_template_3;
				break;
			case 4:
				layout = R.layout.item_channel_template_4;
				break;
			case 5:
				layout = R.layout.item_channel_template_5;
				break;
			case 6:
				layout = R.layout.item_channel_template_6;
				break;
			case 8:
				layout = R.layout.item_channel_template_88;
				break;
			case 9:
				break;
			case 10:
				layout = R.layout.item_channel_message_10;
				break;
			case 11:
				layout = R.layout.item_channel_template_11;
				break;
			case 12:
				layout = R.layout.item_channel_template_12;
				break;
			default:
				layout = R.layout.item_channel_template_10;
				break;
		}
		return layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume report here is matched by the pause report in onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void openActivity(Class<?> pClass) {
		Intent intent = new Intent(this, pClass);
		super.startActivity(intent);
	}

	public void openActivityWithBundle(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		intent.putExtras(pBundle);
		super.startActivity(intent);
	}

	public void openActivityForResultWithBundle(Class<?> pClass, Bundle pBundle, int requestCode) {
		Intent intent = new Intent(this, pClass);
		intent.putExtras(pBundle);
		super.startActivityForResult(intent, requestCode);
	}

	public void openActivityForResult(Class<?> pClass, int requestCode) {
		Intent intent = new Intent(this, pClass);
		super.startActivityForResult(intent, requestCode);
	}

	public void showToastMessage(CharSequence text) {
		// The application context is used, so the toast does not hold on to this activity.
		Toast.makeText(MyApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
	}

	public void showToastResId(int resid) {
		Toast.makeText(MyApplication.getInstance(), resid, Toast.LENGTH_SHORT).show();
	}

}
