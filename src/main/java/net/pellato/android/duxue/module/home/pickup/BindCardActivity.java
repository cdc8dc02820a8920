/*
 * Binds a transfer card number to the student given by the "student_id" extra; the number is
 * either typed into the field or scanned. The submit button opens QRCodeActivity with type 1 and
 * request code 1. onActivityResult copies the scanned "result" into the field and calls onClick
 * with the bind view, so a scan runs the same bind path as a tap. Binding sends
 * ClassesAddSchoolStudentTransferCardRequest without caching. When the response carries transfer
 * logs, they are returned to the caller under "classes" with RESULT_OK.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ClassesAddSchoolStudentTransferCardRequest;
import net.pellato.android.duxue.entity.response.AddSchoolStudentTransferCardResponse;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;

public class BindCardActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = BindCardActivity.class.getSimpleName();
    private EditText cardNumberInput;
    private View bindLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card);
        initViews();
    }

    private void initViews() {
        bindLayout = findViewById(R.id.rl_bind);
        // The whole rl_bind layout acts as the bind button, and onActivityResult reuses it to
        // start binding.
        bindLayout.setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        cardNumberInput = (EditText) findViewById(R.id.et_bind);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_top_bar_back:
                finish();
                break;

            case R.id.tv_submit:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                // Request code 1 must match the check in onActivityResult.
                openActivityForResultWithBundle(QRCodeActivity.class, bundle, 1);
                break;

            case R.id.rl_bind:
                // Only an exactly empty string is rejected; input of only spaces is still sent.
                if (cardNumberInput.getText().toString().equals("")) {
                    showToastResId(R.string.please_input_card);
                } else {
                    ProgressDialog.getInstance().show(BindCardActivity.this, R.string.wait_for_submit);

                    // student_id falls back to 0 when the caller did not pass it.
                    ClassesAddSchoolStudentTransferCardRequest request = new ClassesAddSchoolStudentTransferCardRequest(cardNumberInput.getText().toString(), getIntent().getIntExtra("student_id", 0), new ResponseAdapter<AddSchoolStudentTransferCardResponse>() {
                        @Override
                        public void onSuccess(AddSchoolStudentTransferCardResponse addSchoolStudentTransferCardResponse) {

                            ProgressDialog.getInstance().dismiss();

                            // Success is judged by the presence of transfer logs, not by a status
                            // flag; a response without them counts as failure.
                            if (addSchoolStudentTransferCardResponse != null && addSchoolStudentTransferCardResponse.getSchoolStudentTransferLogs() != null) {
                                showToastResId(R.string.binding_success);
                                Intent i = new Intent();
                                // CardManagerActivity reads this "classes" extra back and casts it
                                // to a single SchoolStudentTransferLog.
                                i.putExtra("classes", addSchoolStudentTransferCardResponse.getSchoolStudentTransferLogs());
                                setResult(RESULT_OK, i);
                                finish();
                            } else {
                                showToastResId(R.string.binding_fail);
                            }
                        }

                        @Override
                        public void onFinish2() {
                            ProgressDialog.getInstance().dismiss();
                        }
                    });

                    // With caching off, the response is never served from Volley's cache.
                    request.setShouldCache(false);
                    VolleyUtil.addToRequestQueue(request, TAG);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 and non-null data are checked, and resultCode is ignored, so any
        // returned data fills the field and starts a bind.
        if (requestCode == 1 && data != null) {
            cardNumberInput.setText(data.getStringExtra("result"));
            // Passing bindLayout sends control into the rl_bind branch, so the scanned text also
            // goes through the empty check.
            onClick(bindLayout);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
