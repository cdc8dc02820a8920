/*
 * Shows the teacher's audit-log records from the server in a list, and lets the user tap a record
 * to file an appeal against it. initViews builds the adapter around the shared records list and
 * then queues the load request. Both cached and fresh responses refill that list in place and
 * notify the adapter. A tapped row's id goes to showApplyDialog, which checks the reason and phone
 * before submitAppeal sends them under a progress dialog that onFinish2 closes. Both requests
 * report failures by toasting the server's error text when present, or a generic network message
 * otherwise.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.CreateAppealRequest;
import net.pellato.android.duxue.entity.request.UsersShowSchoolTeacherAuditLogRequest;
import net.pellato.android.duxue.entity.response.CreateAppealResponse;
import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditLogResponse;
import net.pellato.android.duxue.module.launch.register.teacher.adapter.ApplyRecordAdapter;

public class ApplyRecordActivity extends BaseActivity {

    private TextView titleView;
    private LoadMoreListView listView;

    /**
     * The adapter is built around this list object, and the response listener only ever clears and
     * refills it. The object itself is never replaced.
     */
    List<UsersShowSchoolTeacherAuditLogResponse.SchoolTeacherAudit> records;
    ApplyRecordAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_record);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.apply_record);

        listView = (LoadMoreListView) findViewById(R.id.lv_choose_school);
        TextView emptyView = (TextView) findViewById(R.id.empty);
        emptyView.setText(R.string.no_about_record);
        listView.setEmptyView(emptyView);
        // The list must exist before the adapter and the row click handler are created, because
        // both refer to it.
        records = new ArrayList<>();
        adapter = new ApplyRecordAdapter(this, records, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is used directly as an index into records, so rows are expected
                // to follow the list's order.
                showApplyDialog(records.get(position).getId());
            }
        });
        listView.setAdapter(adapter);

        // Load applied records and show them
        loadApplyRecords();

        findViewById(R.id.iv_top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadApplyRecords() {
        UsersShowSchoolTeacherAuditLogRequest request = new UsersShowSchoolTeacherAuditLogRequest(
                new ResponseListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        onAuditLogResponse((UsersShowSchoolTeacherAuditLogResponse) response);
                    }

                    @Override
                    public void onCache(Object response) {
                        // With caching enabled, a stored response can be shown first through the
                        // same refill logic. A later fresh response then replaces it in
                        // onAuditLogResponse.
                        onAuditLogLoaded((UsersShowSchoolTeacherAuditLogResponse) response);
                    }

                    public void onAuditLogLoaded(
                            UsersShowSchoolTeacherAuditLogResponse response) {
                        // A null response or a null list leaves the current rows untouched. An
                        // empty list clears them, so the empty view set in initViews appears.
                        if (response != null && response.getSchoolTeacherAudits() != null) {
                            records.clear();
                            records.addAll(response.getSchoolTeacherAudits());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    public void onAuditLogResponse(
                            UsersShowSchoolTeacherAuditLogResponse response) {
                        if (response != null && response.getSchoolTeacherAudits() != null) {
                            records.clear();
                            records.addAll(response.getSchoolTeacherAudits());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFinish2() {
                    }

                    @Override
                    public void onError(VolleyError e) {
                        // The server's own message is shown only when the error is a CustomError
                        // whose nested error text is non-empty. Every other failure gets the
                        // generic internet_error toast.
                        if (e instanceof CustomError
                                && ((CustomError) e).getResponse() != null
                                && ((CustomError) e).getResponse().getError() != null
                                && !TextUtils.isEmpty(((CustomError) e).getResponse().getError()
                                .getError())) {
                            Toast.makeText(
                                    MyApplication.getInstance(),
                                    ((CustomError) e).getResponse().getError().getError(),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            LogUtil.e("error", "getData");
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // Caching is on so that onCache can fill the list from an earlier stored response.
        request.setShouldCache(true);
        VolleyUtil.add(request);
    }

    // Show a dialog to appeal.
    public void showApplyDialog(final int applyId) {
        final Dialog dialog = new Dialog(this, R.style.dialog);

        View content = LayoutInflater.from(ApplyRecordActivity.this).inflate(
                R.layout.dialog_record_apply, null);
        final EditText reasonText = (EditText) content.findViewById(R.id.et_reasonContent);
        final EditText phoneText = (EditText) content.findViewById(R.id.et_phone_number);

        content.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and only the first failure is reported. For example, an
                // empty reason with a bad phone shows only please_input_apply_reason. A reason of
                // just spaces passes, because only the exact empty string is rejected.
                if (reasonText.getText().toString().equals("")) {
                    showToastResId(R.string.please_input_apply_reason);
                } else if (phoneText.getText().toString().equals("")) {
                    showToastResId(R.string.please_input_your_phone);
                } else if (!TextUtil.isMobile(phoneText.getText().toString())) {
                    showToastResId(R.string.please_input_real_phone);
                } else {
                    submitAppeal(
                            applyId,
                            reasonText.getText().toString(),
                            phoneText.getText().toString());

                    // The dialog closes as soon as the request is queued. The outcome is reported
                    // later by toasts, not inside the dialog.
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(content);
        dialog.show();
    }

    /**
     * Submit appeal of a previous apply.
     */
    private void submitAppeal(int applyId, String applyReason, String phoneNumber) {
        // The progress dialog is shown before queuing and is dismissed in onFinish2.
        ProgressDialog.getInstance().show(ApplyRecordActivity.this, R.string.wait_for_submit);
        // The request constructor takes the phone number before the reason, the reverse of this
        // method's parameter order.
        CreateAppealRequest request = new CreateAppealRequest(
                applyId, phoneNumber, applyReason, new ResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                handleAppealResult((CreateAppealResponse) response);
            }

            @Override
            public void onCache(Object response) {
                onAppealResponse((CreateAppealResponse) response);
            }

            // Cached appeal responses are ignored here. Caching is also turned off for this
            // request below.
            public void onAppealResponse(CreateAppealResponse response) {
            }

            public void handleAppealResult(CreateAppealResponse response) {
                // A null response shows no toast at all. Otherwise isStatus chooses between the
                // success and failure messages.
                if (response != null) {
                    if (response.isStatus()) {
                        showToastResId(R.string.have_done_submit_apply);
                    } else {
                        showToastResId(R.string.apply_fail);
                    }
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            @Override
            public void onError(VolleyError e) {
                if (e instanceof CustomError
                        && ((CustomError) e).getResponse() != null
                        && ((CustomError) e).getResponse().getError() != null
                        && !TextUtils.isEmpty(((CustomError) e).getResponse().getError()
                        .getError())) {
                    Toast.makeText(MyApplication.getInstance(),
                            ((CustomError) e).getResponse().getError().getError(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.e("error", "sendApply:" + e);
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Caching is off, so each submitted appeal goes to the server.
        request.setShouldCache(false);
        VolleyUtil.add(request);
    }
}
