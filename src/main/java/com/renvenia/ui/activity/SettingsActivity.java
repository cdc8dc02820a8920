/*
 * Builds the settings screen: four checkboxes that write boolean preferences, rows that open the
 * about, suggestion and language screens, a popup for choosing the network used for video upload,
 * and a logout action. init inflates the layout and wires every view, and it runs again when the
 * language screen returns, so the labels reflect the new choice. Clicks from the back button, the
 * network row, the language row and the popup's buttons all go through the activity's own onClick.
 * Logout and restartApp both end by relaunching the splash screen in a fresh task.
 */
package com.renvenia.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.PreferenceUtils;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.module.launch.SplashActivity;
import net.pellato.android.duxue.module.mine.language.ChooseLanguageActivity;

import com.path.android.jobqueue.CancelResult;
import com.path.android.jobqueue.TagConstraint;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each checkbox mirrors one boolean stored through PreferencesUtil, and each defaults to
	 * checked when nothing has been stored yet.
	 */
	private CheckBox messageNotifyBox;
	private CheckBox soundCheckBox;
	private CheckBox vibrateCheckBox;
	private CheckBox autoPlayCheckBox;
	private TextView netTypeText;
	/**
	 * Created on the first showNetTypePopup call and then reused; only its content view is
	 * replaced on later shows.
	 */
	private PopupWindow netTypePopup;
	private TextView languageText;

	private SharedPreferences preferences;

	/**
	 * Assigned in init and used by the row click listeners to build their intents.
	 */
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * The theme is applied before setContentView so the inflated views pick it up; because
	 * onActivityResult calls this again, every findViewById lookup and listener is rebound to the
	 * newly inflated layout.
	 */
	private void init() {
		ThemeUtils.applyTheme(SettingsActivity.this);
		setContentView(R.layout.activity_settings);

		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		initBackButton();
		initSettingItems();

	}

	private void initSettingItems() {
		autoPlayCheckBox = (CheckBox) findViewById(R.id.cb_wifi_autoplay);
		// The listener is attached before setChecked, so restoring the stored value can fire it
		// and write that same value straight back.
		autoPlayCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferencesUtil.putBoolean("autoplay", isChecked);
					}
				});
		autoPlayCheckBox.setChecked(PreferencesUtil.getBoolean("autoplay", true));

		messageNotifyBox = (CheckBox) findViewById(R.id.totalNotificationsCheckBox);
		messageNotifyBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferencesUtil.putBoolean("new_message_notification",
								isChecked);
					}
				});
		messageNotifyBox.setChecked(PreferencesUtil.getBoolean(
				"new_message_notification", true));

		soundCheckBox = (CheckBox) findViewById(R.id.cb_notification_sound);
		soundCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferencesUtil.putBoolean("notification_sound", isChecked);
					}
				});

		soundCheckBox.setChecked(PreferencesUtil.getBoolean("notification_sound", true));

		vibrateCheckBox = (CheckBox) findViewById(R.id.cb_notification_vibrate);
		vibrateCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						PreferencesUtil.putBoolean("notification_vibrate", isChecked);
					}
				});

		vibrateCheckBox.setChecked(PreferencesUtil.getBoolean("notification_vibrate",
				true));

		findViewById(R.id.rl_about_us).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context,
								AboutCompanyActivity.class);
						startActivity(it);
					}
				});

		findViewById(R.id.rl_suggestion).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, AdviseActivity.class);
						startActivity(it);
					}
				});

		((RelativeLayout) findViewById(R.id.rl_upvideo_net)).setOnClickListener(this);

		((TextView) findViewById(R.id.tv_logout))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Background jobs are cancelled by a tag equal to the current user id as a
						// string, e.g. user 42 cancels jobs tagged "42"; the empty callback means
						// the result is ignored.
						MyApplication
								.getInstance()
								.getJobManager()
								.cancelJobsInBackground(new CancelResult.AsyncCancelCallback() {
									@Override
									public void onCancelled(
											CancelResult cancelResult) {
									}

								}, TagConstraint.ANY,
										String.valueOf(Common.getInstance()
												.getCurrentUserId()));

						// Both logouts run after the user id has been read for the job tag, and
						// restartApp comes last so the splash screen starts after the session is
						// ended.
						HXSDKHelper.getInstance()
								.logout(true, null);
						Common.getInstance().logout(true);
						restartApp();
					}
				});

		netTypeText = (TextView) findViewById(R.id.tv_upvideo_nettype);

		// A stored true, or no stored value, shows the Wi-Fi-only label; false shows the
		// Wi-Fi-plus-mobile label.
		if (PreferenceUtils.getBoolean(SettingsActivity.this,
				"nettype", true)) {
			netTypeText.setText(R.string.only_wifi);

		} else {
			netTypeText.setText(R.string.internet_wifi);
		}
		languageText = (TextView) findViewById(R.id.tv_more_lang);
		findViewById(R.id.rl_more_lang).setOnClickListener(this);

		updateLanguageText();
	}

	private void updateLanguageText() {
		// The stored language index selects the label: 0 or no stored value gives the
		// system-language text, 1 the Chinese text, 2 the English text; any other value leaves the
		// text as the layout sets it.
		switch (PreferencesUtil.getInt("language", 0)) {
			case 0:
				languageText.setText(R.string.to_system);
				break;
			case 1:
				languageText.setText(R.string.to_zh);
				break;
			case 2:
				languageText.setText(R.string.to_en);
				break;
			default:

		}
	}

	private void openHomeOrSplash() {
		AppShowAppHomeResponse response = CacheUtil.getObject(
				"app_show_app_home_" + Common.getInstance().getCurrentUserId(),
				AppShowAppHomeResponse.class);
		if (response.getCategories() != null) {
			restartApp();
		} else {
			startActivity(new Intent(this, SplashActivity.class));
		}
	}


	/**
	 * NEW_TASK together with CLEAR_TASK removes every activity in the current task, so the splash
	 * screen becomes the only one; pendingCount is reset to 0 before the launch.
	 */
	public void restartApp() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		MyApplication.pendingCount = 0;
		startActivity(intent);
	}

	public void initBackButton() {
		ImageView backBtn = (ImageView) findViewById(R.id.iv_top_bar_back);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id for the back button, the network row, the language
		// row and the three popup buttons.
		switch (v.getId()) {
			case R.id.iv_top_bar_back:
				finish();
				break;

			case R.id.rl_upvideo_net:
				showNetTypePopup();
				break;


			case R.id.rl_more_lang:
				// Request code 1 is the one onActivityResult matches to rebuild the screen.
				openActivityForResult(ChooseLanguageActivity.class, 1);
				break;

			// Choosing Wi-Fi plus mobile stores false under "nettype" and updates the label before
			// closing the popup.
			case R.id.wifi_mobile:
				netTypeText.setText(R.string.internet_wifi);
				PreferencesUtil.putBoolean("nettype", false);

				if (netTypePopup != null) {
					netTypePopup.dismiss();
				}
			case R.id.cancelbtn:
				if (netTypePopup != null) {
					netTypePopup.dismiss();
				}
				break;

			// Choosing Wi-Fi only stores true under "nettype", matching the default that
			// initSettingItems assumes.
			case R.id.only_wifi:
				netTypeText.setText(R.string.only_wifi);
				PreferencesUtil.putBoolean("nettype", true);

				if (netTypePopup != null) {
					netTypePopup.dismiss();
				}
				break;
		}
	}


	private void showNetTypePopup() {
		// A new menu view is inflated on every call, so each show gets fresh buttons and fresh
		// animations.
		View menuView = View.inflate(getApplicationContext(),
				R.layout.wangluo_popup_menu, null);
		Button onlyWifi = (Button) menuView.findViewById(R.id.only_wifi);
		Button wifiMobile = (Button) menuView.findViewById(R.id.wifi_mobile);
		Button cancelButton = (Button) menuView.findViewById(R.id.cancelbtn);
		onlyWifi.setOnClickListener(SettingsActivity.this);
		wifiMobile.setOnClickListener(SettingsActivity.this);
		cancelButton.setOnClickListener(SettingsActivity.this);

		Animation fade_in = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);
		menuView.startAnimation(fade_in);

		LinearLayout layout = (LinearLayout) menuView
				.findViewById(R.id.ll_popup);
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.push_bottom_in);
		layout.startAnimation(anim);

		// Full-screen size, a background drawable, focus and outside touch are set once, which
		// lets a touch outside the menu close the popup.
		if (netTypePopup == null) {
			netTypePopup = new PopupWindow(SettingsActivity.this);

			// 设置netTypePopup的宽
			netTypePopup.setWidth(LayoutParams.MATCH_PARENT);
			// 设置netTypePopup的高
			netTypePopup.setHeight(LayoutParams.MATCH_PARENT);
			// 设置netTypePopup的背景
			netTypePopup.setBackgroundDrawable(new BitmapDrawable());

			netTypePopup.setFocusable(true);
			netTypePopup.setOutsideTouchable(true);


		}
		// The top bar only supplies the window token; Gravity.BOTTOM with zero offsets places the
		// popup at the bottom of that window.
		netTypePopup.setContentView(menuView);
		// 将这个控件在某个View控件的底部显示
		netTypePopup.showAtLocation((View) findViewById(R.id.rl_top_bar), Gravity.BOTTOM,
				0, 0);
		netTypePopup.update();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Returning from the language screen rebuilds the whole layout so its texts load
				// in the newly chosen language; other request codes are ignored.
				init();
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

}
