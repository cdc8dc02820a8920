/*
 * Shows a scanned QR string passed in the "result" extra: if the string contains the sign-in path
 * it shows a login panel, otherwise it just displays the text. Pressing login sends the string
 * through WapUseQrcodeRequest on the Volley queue under this class's tag, with a progress dialog
 * shown while the request runs. A response with a true status toasts success and closes the
 * screen; anything else toasts failure and leaves the screen open so the user can try again.
 * Tapping the title or cancel just closes the screen.
 */
package net.pellato.android.duxue.module.home.mechine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.WapUseQrcodeRequest;
import net.pellato.android.duxue.entity.response.QrCodeResponse;

public class MachineLoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView qrCodeText;
    private static final String TAG = MachineLoginActivity.class.getSimpleName();
    private String qrResult;
    private View loginLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_machine_login);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.tv_top_bar_title).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        qrCodeText = (TextView) findViewById(R.id.tv_qr_code);
        loginLayout = findViewById(R.id.ll_login);
        // Required extra: the check below calls indexOf on this value, so the caller must always
        // pass "result".
        qrResult = getIntent().getStringExtra("result");

        // Sign-in QR codes show the login panel, anything else is just displayed
        if (qrResult.indexOf("wap/signin_qrcode") != -1) {
            loginLayout.setVisibility(View.VISIBLE);
            qrCodeText.setVisibility(View.GONE);
        } else {
            qrCodeText.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            qrCodeText.setText(qrResult);
        }

    }

    /**
     * qrCode is the raw scanned string, sent unchanged.
     */
    private void submitLogin(String qrCode) {

        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);

        VolleyUtil.addToRequestQueue(new WapUseQrcodeRequest(qrCode, new ResponseAdapter<QrCodeResponse>() {
            @Override
            public void onSuccess(QrCodeResponse qrCodeResponse) {
                // The dialog is dismissed in both onSuccess and onFinish2, so whichever callback
                // the adapter delivers closes it.
                ProgressDialog.getInstance().dismiss();
                if (qrCodeResponse != null && qrCodeResponse.isStatus()) {
                    Toast.makeText(MachineLoginActivity.this, R.string.check_success, Toast.LENGTH_SHORT).show();
                    // Only a non-null response with status true closes the screen.
                    finish();
                } else {
                    Toast.makeText(MachineLoginActivity.this, R.string.check_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        }), TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_bar_title:
                finish();
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_login:
                // Submits the qrResult stored in initViews.
                submitLogin(qrResult);
                break;
        }
    }
}
