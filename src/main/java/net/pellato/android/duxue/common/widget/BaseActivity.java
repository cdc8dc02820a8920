/*
 * Reports each resume and pause to the MobclickAgent analytics library, after the framework's own
 * handling, so every subclass is tracked without further code.
 */
package net.pellato.android.duxue.common.widget;

import android.support.v4.app.FragmentActivity;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
