/*
 * Collects a time range, a reason and, for one type, a destination for a single leave request,
 * then sends it to the server. onCreate reads the mode and leave type from the intent and shows or
 * hides the reason and address fields by type id. Start and end times come from a date-time dialog
 * that writes startDate or endDate. The submit handler validates them and calls submitLeave, which
 * builds a student-mode or teacher-mode request and queues it through Volley. The response
 * listener shows progress, posts a local leave entry on EventBus after success, and closes this
 * screen on both success and error.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.view.date.DatePicker;
import com.renvenia.ui.view.date.TimePicker;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ClassesCreateStudentLeaveRequest;
import net.pellato.android.duxue.entity.response.ClassesCreateStudentLeaveResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;

public class CreateStudentLeaveActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also used as the tag the request is queued under in VolleyUtil.
     */
    private static String TAG = CreateStudentLeaveActivity.class
            .getSimpleName();
    private Button confirmButton;
    private AskForLeaveTotalTypeActivity.Mode mode;
    private TextView submitView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView typeView;
    private LinearLayout addressLayout;
    /**
     * Comes from the "leave_type" extra and must be non-null, since onCreate reads its name
     * straight away.
     */
    StudentsShowLeaveTypeResponse.LeaveType leaveType;

    DatePicker datePicker;
    TimePicker timePicker;

    EditText targetInput, reasonInput;
    private Button cancelButton;

    /**
     * Both stay null until picked in the dialog; submit refuses to send while either is null.
     */
    Date startDate, endDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_create_student_leave);
        // Any value other than STUDENT, including a missing extra, takes the teacher branch in
        // submitLeave.
        mode = (AskForLeaveTotalTypeActivity.Mode) getIntent().getSerializableExtra("mode");
        leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");
        submitView = (TextView) findViewById(R.id.iv_top_bar_leave_submit);
        reasonInput = (EditText) findViewById(R.id.et_reasonContent);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);

        addressLayout = (LinearLayout) findViewById(R.id.ll_target_address);
        typeView = (TextView) findViewById(R.id.tv_type);
        typeView.setText(leaveType.getName());
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        TextView backButton = (TextView) findViewById(R.id.iv_top_bar_back);
        targetInput = (EditText) findViewById(R.id.et_target);

        // Id 7 swaps the reason box for the address field and makes the address required on
        // submit. Ids 4, 5 and 6 only hide the reason, so their reason falls back to the type
        // name.
        if (leaveType.getId() == 7) {
            reasonInput.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
        }
        if (leaveType.getId() == 6 || leaveType.getId() == 4 || leaveType.getId() == 5) {
            reasonInput.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and the first failure shows its toast. A start earlier
                // than now passes only if it is still today: 08:00 picked at 10:00 the same day
                // passes, but yesterday fails. The end must be strictly after the start, and equal
                // times get their own message.
                if ((leaveType.getId() == 7 && targetInput.getText().toString().isEmpty()) || startDate == null || endDate == null) {
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.please_input_all_to_submit, Toast.LENGTH_SHORT).show();
                } else if (startDate.getTime() < System.currentTimeMillis() && !DateUtils.isToday(startDate.getTime())) {
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.leave_start_time_not_normal, Toast.LENGTH_SHORT).show();
                } else if (startDate.getTime() > endDate.getTime()) {
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.leave_end_time_not_normal, Toast.LENGTH_SHORT).show();
                } else if (startDate.getTime() == endDate.getTime()){
                    Toast.makeText(CreateStudentLeaveActivity.this, R.string.leave_start_end_time_not_normal, Toast.LENGTH_SHORT).show();
                } else {
                    String reason = reasonInput.getText().toString();
                    // A hidden or empty reason is replaced by the type name, so the request always
                    // carries a reason.
                    if (TextUtils.isEmpty(reason)) {
                        reason = leaveType.getName();
                    }
                    String address = targetInput.getText().toString();
                    // Dates are sent as whole seconds since the epoch, cast to int. The type's own
                    // id and name are passed as parentId and parentName.
                    submitLeave(String.valueOf(leaveType.getId()), leaveType.getName(), reason, (int) (startDate.getTime() / 1000), (int) (endDate.getTime() / 1000), address);
                }

            }
        });

    }

    /**
     * Both branches pass the signed-in user id parsed as an int, so it must be numeric. Student
     * mode uses the constructor without a student id; the other mode puts the "student_id" extra
     * (0 when absent) first.
     */
    final void submitLeave(String parentId, String parentName, String reason, int startTime, int endTime, String targetAddress) {
        ClassesCreateStudentLeaveRequest request;
        if (mode == AskForLeaveTotalTypeActivity.Mode.STUDENT) {
            request = new ClassesCreateStudentLeaveRequest(
                    String.valueOf(leaveType.getId()), parentId, parentName,
                    null, null, Integer.parseInt(NormalUtil.getCurrentUserId()), reason,
                    startTime, endTime, null,
                    0, 0, 0,
                    null, null, null,
                    targetAddress,
                    new AppUsersCreateStudentLeaveResponseListener());

        } else {
            int id = getIntent().getIntExtra("student_id", 0);
            request = new ClassesCreateStudentLeaveRequest(
                    String.valueOf(id), String.valueOf(leaveType.getId()), parentId, parentName,
                    null, null, Integer.parseInt(NormalUtil.getCurrentUserId()), reason,
                    startTime, endTime, null,
                    0, 0, 0,
                    null, null, null,
                    targetAddress,
                    new AppUsersCreateStudentLeaveResponseListener());
        }

        // Turns off Volley's response caching for this request before it is queued.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                // pickerType 0 makes the dialog write startDate and 1 makes it write endDate.
                showDateTimePicker(startTimeView, 0);
                break;
            case R.id.tv_end_time:
                showDateTimePicker(endTimeView, 1);
                break;
        }
    }

    private void showDateTimePicker(final TextView targetView, final int pickerType) {
        // Hides the keyboard opened by the address input so it does not cover the dialog.
        ViewUtils.hideSoftInput(targetInput);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View root = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null);
        datePicker = (DatePicker) root.findViewById(R.id.datePicker);
        timePicker = (TimePicker) root.findViewById(R.id.timePicker);
        Button confirmBtn = (Button) root.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) root.findViewById(R.id.cancelBtn);

        // The date pickers are seeded with today's date.
        Calendar c = Calendar.getInstance();
        datePicker.getYearPicker().setValue(c.get(Calendar.YEAR));
        datePicker.getMonthPicker().setValue(c.get(Calendar.MONTH));
        datePicker.getDayPicker().setValue(c.get(Calendar.DAY_OF_MONTH));

        timePicker.setIs24Hour(true);
        // The hour range is limited to 8 through 18 before the current hour is set.
        timePicker.getHourPicker().setMinValue(8);
        timePicker.getHourPicker().setMaxValue(18);

        timePicker.getHourPicker().setValue(c.get(Calendar.HOUR_OF_DAY));
        // The minute picker is seeded with the current minute divided by ten, so 10:47 gives 4;
        // confirm reads the value back through getMinute.
        timePicker.getMinPicker().setValue(c.get(Calendar.MINUTE) / 10);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar starts at "now"; year through minute come from the pickers and the
                // seconds are cleared, so two picks of the same minute are equal.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
                calendar.set(Calendar.MINUTE, timePicker.getMinute());
                Date date = calendar.getTime();
                // Only the date matching pickerType is replaced, and the other keeps its earlier
                // pick.
                switch (pickerType) {
                    case 0:
                        startDate = date;
                        break;
                    case 1:
                        endDate = date;
                        break;
                }
                // The chosen time is shown in the tapped field, formatted by TimeUtil.
                targetView.setText(TimeUtil.formatDateTime(date));
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(root);
        dialog.show();
    }

    private class AppUsersCreateStudentLeaveResponseListener implements ResponseListener<ClassesCreateStudentLeaveResponse> {
        @Override
        public void onSuccess(ClassesCreateStudentLeaveResponse response) {
            // A reply without a leave object returns silently: no toast is shown and the screen
            // stays open.
            if (response == null || response.getStudentleave() == null)
                return;
            Toast.makeText(CreateStudentLeaveActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
            ClassesCreateStudentLeaveResponse.StudentLeave leave = response.getStudentleave();
            // Builds a local list entry from the reply for EventBus listeners. The type data is the
            // leave type's name, as sent.
            UsersShowMyLeavesResponse.leaves myLeave = new UsersShowMyLeavesResponse().new leaves();
            myLeave.setDateLine(leave.getDateLine());
            myLeave.setReason(leave.getReason());
            myLeave.setStatus(leave.getStatus());
            myLeave.setTypeData(leaveType.getName());
            EventBus.getDefault().post(myLeave);
            // Closes the type-selection screen through its static instance, then this one, so the
            // user lands before the whole flow.
            if (AskForLeaveTotalTypeActivity.instance != null) AskForLeaveTotalTypeActivity.instance.finish();
            finish();
        }

        @Override
        public void onError(VolleyError e) {
            // CustomError carries the server's message, which is shown as is; any other error
            // shows a generic network message. The screen closes in both cases and the entered
            // data is lost.
            if (e instanceof CustomError) {
                InterfaceResponse ifresp = ((CustomError) e).getResponse();
                String error = ifresp.getError().getError();
                Toast.makeText(MyApplication.getInstance(), error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
            finish();
        }

        @Override
        public void onStart() {
            // The progress dialog is shown when the request starts and dismissed in onFinish2.
            ProgressDialog.getInstance().show(CreateStudentLeaveActivity.this, R.string.wait_for_submit);
        }

        @Override
        public void onCache(ClassesCreateStudentLeaveResponse classesCreateStudentLeaveResponse) {

        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }
    }
}
