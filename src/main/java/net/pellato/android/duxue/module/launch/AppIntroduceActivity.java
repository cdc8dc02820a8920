/*
 * Shows a static introduction screen with the app theme applied, and closes it when the back text
 * or the back icon is tapped.
 */
package net.pellato.android.duxue.module.launch;

import android.os.Bundle;
import android.view.View;

import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;

public class AppIntroduceActivity extends BaseActivity implements View.OnClickListener {

  private static final String TAG = AppIntroduceActivity.class.getSimpleName();

  private static final int[] splashImages = new int[]{
      R.drawable.bg_splash_child,
      R.drawable.bg_splash_primary,
      R.drawable.bg_splash_child
  };

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ThemeUtils.applyTheme(this);
    setContentView(R.layout.activity_app_introduce);
    findViewById(R.id.tv_back_btn).setOnClickListener(this);
    findViewById(R.id.iv_back_icon).setOnClickListener(this);
  }

  /**
   * Both registered views share this handler, so any click finishes the activity without checking
   * which view was tapped.
   */
  @Override public void onClick(View v) {
    finish();
  }
}
