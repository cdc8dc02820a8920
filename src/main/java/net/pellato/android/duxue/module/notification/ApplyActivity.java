package net.pellato.android.duxue.module.notification;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.CreateClassActivityRegisterRequest;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.CreateClassActivityRegisterResponse;

public class ApplyActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ApplyActivity.class.getSimpleName();

    private ClassesShowClassMessageDetailResponse.MessageDetail message;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText countEdit;
    private EditText remarkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_apply);
        message = (ClassesShowClassMessageDetailResponse.MessageDetail) getIntent().getSerializableExtra("message");
        if (message == null) {
            finish();
            return;
        }
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_activity_title)).setText(message.getTitle());
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        countEdit = (EditText) findViewById(R.id.et_count);
        remarkEdit = (EditText) findViewById(R.id.et_remark);

        Contact user = Common.getInstance().getCurrentUser();
        if (user != null) {
            nameEdit.setText(user.getScreenName());
            phoneEdit.setText(user.getTelephone());
        }
        countEdit.setText("1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                submit();
                break;
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String count = countEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(MyApplication.getInstance(), R.string.apply_input_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(MyApplication.getInstance(), R.string.please_input_your_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        int countValue;
        try {
            countValue = TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
        } catch (NumberFormatException e) {
            countValue = 0;
        }
        if (countValue < 1) {
            Toast.makeText(MyApplication.getInstance(), R.string.apply_input_count, Toast.LENGTH_SHORT).show();
            return;
        }

        CreateClassActivityRegisterRequest request = new CreateClassActivityRegisterRequest(message.getId(),
                Common.getInstance().getCurrentClassId(), name, phone, count, remarkEdit.getText().toString().trim(),
                new ResponseListener<CreateClassActivityRegisterResponse>() {
                    @Override
                    public void onStart() {
                        ProgressDialog.getInstance().show(ApplyActivity.this, R.string.wait_for_submit);
                    }

                    @Override
                    public void onCache(CreateClassActivityRegisterResponse response) {
                    }

                    @Override
                    public void onSuccess(CreateClassActivityRegisterResponse response) {
                        Toast.makeText(MyApplication.getInstance(), R.string.have_done_apply, Toast.LENGTH_SHORT).show();
                        // Any result Intent tells the notice screen that the user has signed up.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }

                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        VolleyUtil.showError(error, R.string.apply_fail);
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }
}
