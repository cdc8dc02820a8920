/*
 * Lets the user register as teacher or student, and opens the class-choosing registration screen
 * in the matching mode. The title text has the app name appended to it.
 */
package net.pellato.android.duxue.module.launch.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

public class RegisterChooseStatus extends BaseActivity implements View.OnClickListener {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_choose_status);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        // The layout's title text is kept and the app name is appended to it, so the string
        // resource supplies only the leading words.
        titleView.setText(titleView.getText().toString() +
                getString(R.string.app_name));
        findViewById(R.id.tv_teacher).setOnClickListener(this);
        findViewById(R.id.tv_student).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The "mode" key carries one of RegisterChoseClassActivity's MODE_ constants, and that
        // screen branches on it. The bundle is built on every click but is used only by the two
        // role buttons.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_student:
                bundle.putInt("mode", RegisterChoseClassActivity.MODE_STUDENT);
                openActivityWithBundle(RegisterChoseClassActivity.class, bundle);
                break;
            case R.id.tv_teacher:
                bundle.putInt("mode", RegisterChoseClassActivity.MODE_TEACHER);
                openActivityWithBundle(RegisterChoseClassActivity.class, bundle);
                break;

        }
    }


}
