/*
 * Shows the pending join requests for one class, either new students or new teachers depending on
 * the launching intent, and lets the user approve or refuse each one. The list is fetched from the
 * server once on create and appended into a list shared with the adapter. The adapter reports row
 * actions back through the Handler, which sends an update request for that row. A successful fetch
 * also marks the matching locally stored notifications as read. The fields type and classId, read
 * once in initData, decide which list, requests and notification filter are used.
 */
package net.pellato.android.duxue.module.mine.classmanager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.UpdateSchoolStudentAuditRequest;
import net.pellato.android.duxue.entity.request.UpdateSchoolTeacherAuditRequest;
import net.pellato.android.duxue.entity.request.UsersShowSchoolStudentAuditCheckRequest;
import net.pellato.android.duxue.entity.request.UsersShowSchoolTeacherAuditCheckRequest;
import net.pellato.android.duxue.entity.response.CreateSchoolTeacherAuditResponse;
import net.pellato.android.duxue.entity.response.UsersShowSchoolStudentAuditCheckResponse;
import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditCheckResponse;
import net.pellato.android.duxue.module.mine.classmanager.adapter.NewStudentAdapter;
import net.pellato.android.duxue.module.mine.classmanager.adapter.NewTeacherAdapter;

/**
 * 新生和新老师验证界面
 */
public class NewStudentTeacherActivity extends BaseActivity implements View.OnClickListener {


    /**
     * emptyView is attached to the list in initViews, so it shows the no_student or no_teacher
     * text set in initData whenever the adapter holds no rows.
     */
    private TextView titleView, emptyView;
    private LoadMoreListView listView;
    private int classId;
    /**
     * Only the list matching type is created in initData, and the other stays null. The same
     * instance is handed to its adapter, so fetched rows are added to it in place and row
     * positions index straight into it.
     */
    List<UsersShowSchoolStudentAuditCheckResponse.SchoolStudentAudit> studentAudits;
    List<UsersShowSchoolTeacherAuditCheckResponse.SchoolTeacherAudit> teacherAudits;
    /**
     * 0 selects student mode and any other value selects teacher mode. It is read from the "type"
     * extra and later picks which notification type markNotificationsRead clears.
     */
    private int type = 0;

    NewStudentAdapter studentAdapter;
    NewTeacherAdapter teacherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData writes into titleView, emptyView
        // and listView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_record);
        initViews();
        initData();
    }

    private void initData() {
        // Missing extras fall back to 0, so an intent without "type" opens student mode, and a
        // missing class_id is sent to the server as class 0.
        type = getIntent().getIntExtra("type", 0);
        classId = getIntent().getIntExtra("class_id", 0);
        if (type == 0) {
            titleView.setText(R.string.student_confirm);
            emptyView.setText(R.string.no_student);
            studentAudits = new ArrayList<>();
            // The adapter gets the handler so row buttons can post approve or refuse messages back
            // to this activity.
            studentAdapter = new NewStudentAdapter(NewStudentTeacherActivity.this, studentAudits, handler);
            listView.setAdapter(studentAdapter);
            // The fetch starts only after the adapter is set, so the success callback only has to
            // append rows and notify.
            loadStudentData();
        } else {
            titleView.setText(R.string.teacher_confirm);
            emptyView.setText(R.string.no_teacher);
            teacherAudits = new ArrayList<>();
            teacherAdapter = new NewTeacherAdapter(NewStudentTeacherActivity.this, teacherAudits, handler);
            listView.setAdapter(teacherAdapter);
            loadTeacherData();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        emptyView = (TextView) findViewById(R.id.empty);
        listView = (LoadMoreListView) findViewById(R.id.lv_choose_school);
        listView.setEmptyView(emptyView);
        // The back arrow is routed to onClick, which finishes the activity.
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
    }

    /**
     * Created with the no-argument constructor, so it runs messages on the looper of the thread
     * that builds the activity. what 0 refers to teacherAudits and what 1 to studentAudits. arg1
     * is the row position and arg2 the status to send.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // An approval (arg2 == 1) is sent at once with a null reason. Any other status
                    // first opens the refuse dialog to collect a reason. For example, arg1 = 2 and
                    // arg2 = 1 calls updateTeacherAudit(2, id of the third row, 1, null).
                    if (msg.arg2 == 1) {
                        updateTeacherAudit(msg.arg1, teacherAudits.get(msg.arg1).getId(), msg.arg2, null);
                    } else {
                        showRefuseDialog(msg.arg1, teacherAudits.get(msg.arg1).getId(), msg.arg2);
                    }

                    break;
                case 1:
                    // Student audits take no reason, so every status, approval or not, is sent
                    // directly.
                    updateStudentAudit(msg.arg1, studentAudits.get(msg.arg1).getId(), msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示拒绝输入理由的对话框
     */
    public void showRefuseDialog(int position, int id, int status) {
        // A new dialog is built on each call, so the reason field starts empty every time.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_teacher_refuse, null);
        final EditText reasonEditText = (EditText) view.findViewById(R.id.et_reasonContent);
        view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty reason only shows a toast and leaves the dialog open. The dialog is
                // dismissed only after the update request has been queued with the typed text.
                if (reasonEditText.getText().toString().equals("")) {
                    showToastResId(R.string.reason_of_refuse);
                } else {
                    updateTeacherAudit(position, id, status, reasonEditText.getText().toString());
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * 获得新学生数据
     */
    private void loadStudentData() {
        // The listener is declared with the raw ResponseListener type, while its callbacks receive
        // the typed student response.
        ResponseListener listener = new ResponseListener<UsersShowSchoolStudentAuditCheckResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UsersShowSchoolStudentAuditCheckResponse response) {
                // Rows are appended, not replaced, so the list relies on this fetch running once
                // per activity. Notifications are marked read only when the server returned a
                // non-null list, which may be empty.
                if (response != null && response.getSchoolStudentAudits() != null) {
                    studentAudits.addAll(response.getSchoolStudentAudits());
                    studentAdapter.notifyDataSetChanged();
                    markNotificationsRead();
                }

            }

            @Override
            public void onCache(UsersShowSchoolStudentAuditCheckResponse response) {

            }

            @Override
            public void onError(VolleyError error) {
                // On failure, a non-empty message from the server's error body is shown when a
                // CustomError carries one. Otherwise the error is logged and a generic network
                // error toast is shown.
                ProgressDialog.getInstance().dismiss();
                if (error instanceof CustomError) {
                    CustomError err = (CustomError) error;
                    if (err != null && err.getResponse() != null
                            && err.getResponse().getError() != null
                            && !TextUtils.isEmpty(err.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), err.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                LogUtil.e("error", "getStudentData");
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFinish2() {

            }
        };
        // Caching is turned off, so each visit asks the server again and onCache is left empty.
        boolean needCache = false;
        UsersShowSchoolStudentAuditCheckRequest request = new UsersShowSchoolStudentAuditCheckRequest(classId,
                listener);
        request.setShouldCache(needCache);
        VolleyUtil.addRequest(request);
    }

    /**
     * 获得新老师数据
     */
    private void loadTeacherData() {
        ResponseListener listener = new ResponseListener<UsersShowSchoolTeacherAuditCheckResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(UsersShowSchoolTeacherAuditCheckResponse response) {
                // Mirrors the student fetch: teacher rows are appended to the shared list, and
                // notifications are cleared only for a non-null list.
                if (response != null && response.getSchoolTeacherAudits() != null) {
                    teacherAudits.addAll(response.getSchoolTeacherAudits());
                    teacherAdapter.notifyDataSetChanged();
                    markNotificationsRead();
                }

            }

            @Override
            public void onCache(UsersShowSchoolTeacherAuditCheckResponse response) {

            }

            @Override
            public void onError(VolleyError error) {
                ProgressDialog.getInstance().dismiss();
                if (error instanceof CustomError) {
                    CustomError err = (CustomError) error;
                    if (err != null && err.getResponse() != null
                            && err.getResponse().getError() != null
                            && !TextUtils.isEmpty(err.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), err.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                LogUtil.e("error", "getTeacherData");
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFinish2() {

            }
        };
        boolean needCache = false;
        // The request is keyed only by classId. Success and failure are both handled in the
        // listener above.
        UsersShowSchoolTeacherAuditCheckRequest request = new UsersShowSchoolTeacherAuditCheckRequest(classId, listener);
        request.setShouldCache(needCache);
        VolleyUtil.addRequest(request);
    }

    /**
     * 老师验证
     *
     * @param position 点击的位置
     * @param auditId  验证id
     * @param status   1 审核通过
     * @param reason   拒绝理由，通过时为 null
     */
    private void updateTeacherAudit(final int position, int auditId, final int status, String reason) {
        // The progress dialog is shown before queueing and closed in onFinish2, so it closes after
        // both success and error callbacks.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        ResponseListener listener = new ResponseListener<CreateSchoolTeacherAuditResponse>() {

            @Override
            public void onSuccess(CreateSchoolTeacherAuditResponse response) {
                // A null response changes nothing. With status true the row's status is updated
                // locally instead of reloading the list. With status false the row keeps its state
                // and a failure toast is shown.
                if (response != null) {
                    if (response.isStatus()) {
                        teacherAudits.get(position).setStatus(status);
                        teacherAdapter.notifyDataSetChanged();
                        // Only an approval sets RESULT_OK with the boolean extra "type" = true, so
                        // the caller can tell that someone was added. A refusal leaves the result
                        // as it was.
                        if (status == 1) {
                            Intent data = new Intent();
                            data.putExtra("type", true);
                            setResult(RESULT_OK, data);
                        }
                    } else {
                        showToastResId(R.string.operate_fail);
                    }
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCache(CreateSchoolTeacherAuditResponse response) {

            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    CustomError err = (CustomError) error;
                    if (err != null && err.getResponse() != null
                            && err.getResponse().getError() != null
                            && !TextUtils.isEmpty(err.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), err.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                LogUtil.e("error", "teacherUpdate");
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        };
        boolean needCache = false;
        // A null reason is passed through for approvals. A refusal carries the text typed in the
        // dialog.
        UpdateSchoolTeacherAuditRequest request = new UpdateSchoolTeacherAuditRequest(auditId, status, reason,
                listener);
        request.setShouldCache(needCache);
        VolleyUtil.addRequest(request);
    }

    /**
     * @param status 1 审核通过
     */
    final void updateStudentAudit(final int position, int auditId, final int status) {
        // Same flow as updateTeacherAudit but for students, with no reason. It reuses the teacher
        // audit response type for the server reply.
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        ResponseListener listener = new ResponseListener<CreateSchoolTeacherAuditResponse>() {

            @Override
            public void onSuccess(CreateSchoolTeacherAuditResponse response) {
                if (response != null) {
                    if (response.isStatus()) {
                        // position is the adapter row from the handler message, so studentAudits
                        // must not have been reordered between the click and this reply.
                        studentAudits.get(position).setStatus(status);
                        studentAdapter.notifyDataSetChanged();
                        // Just as for teachers, only status 1 sets RESULT_OK with "type" = true.
                        if (status == 1) {
                            Intent data = new Intent();
                            data.putExtra("type", true);
                            setResult(RESULT_OK, data);
                        }
                    } else {
                        showToastResId(R.string.operate_fail);
                    }
                }

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onCache(CreateSchoolTeacherAuditResponse response) {

            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    CustomError err = (CustomError) error;
                    if (err != null && err.getResponse() != null
                            && err.getResponse().getError() != null
                            && !TextUtils.isEmpty(err.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), err.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Logs under the same tag as the teacher update, so log lines alone cannot tell
                // the two apart.
                LogUtil.e("error", "teacherUpdate");
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        };
        boolean needCache = false;
        // Student updates carry only the audit id and status, with no reason field.
        UpdateSchoolStudentAuditRequest request = new UpdateSchoolStudentAuditRequest(auditId, status, listener);
        request.setShouldCache(needCache);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener. Any other id falls through and
        // does nothing.
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 把当前班级对应的新学生/新老师通知标记为已读
     */
    final void markNotificationsRead() {
        // Sets read_status to true on the stored notifications for this app, current user, class
        // and audit type that are still unread. An SQLException is caught and ignored, so a
        // database failure leaves those notifications unread and does not affect the list on
        // screen.
        try {
            // The DAO comes from the shared DatabaseHelper singleton, so this runs against the
            // app-wide notification table.
            Dao<Notification, Integer> dao = DatabaseHelper.getInstance().getDao(Notification.class);
            UpdateBuilder<Notification, Integer> ub = dao.updateBuilder();
            Where<Notification, Integer> where = ub.where();
            // type 0 clears "student_audit" notifications and any other value clears
            // "teacher_audit", matching the list this screen shows.
            String teacherOrStudent = type == 0 ? "student_audit" : "teacher_audit";
            where.and(where.eq("app_id", AppConfig.getInstance().getClientId()), where.eq("current_user_id", Common
                            .getInstance().getCurrentUserId()), where.eq("class_id", classId),
                    where.eq("type", teacherOrStudent), where.eq("read_status", false));
            // read_status is the only column changed. The builder writes nothing until update() is
            // called.
            ub.updateColumnValue("read_status", true);
            // update() returns the number of rows changed, which is logged, for example 0 when
            // this class had no unread notifications of this type.
            LogUtil.e("update", ub.update() + "");
        } catch (SQLException e) {
        }
    }

}
