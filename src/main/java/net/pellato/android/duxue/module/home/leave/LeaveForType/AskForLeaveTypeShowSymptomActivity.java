/*
 * Collects the symptom details of a leave request and submits it. The form keeps two lists of text
 * rows, symptoms and diagnosed diseases, each starting with one fixed row. Tapping a row or an add
 * button opens SelectSymptomTypeActivity, whose choice comes back as a LeaveTypeBuffer event that
 * either rewrites the current row or appends a new one. Each row shows readable names, and its
 * tag_second tag holds the chosen ids; saving joins both into a Volley request. Date-time dialogs
 * fill three second-based timestamps, a yes/no dialog toggles the diagnosis section, and the
 * response listener closes this screen and, when set, AskForLeaveTotalTypeActivity.instance.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ClassesCreateStudentLeaveRequest;
import net.pellato.android.duxue.entity.response.ClassesCreateStudentLeaveResponse;
import net.pellato.android.duxue.entity.response.ClassesCreateStudentLeaveResponse.StudentLeave;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse.LeaveType;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse.leaves;
import net.pellato.android.duxue.module.home.leave.bean.LeaveTypeBuffer;

/**
 * 请假类型症状选择界面
 */
public class AskForLeaveTypeShowSymptomActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent and passed unchanged to every SelectSymptomTypeActivity this
     * screen opens.
     */
    private ArrayList<LeaveType> leaveTypes;
    private LeaveType leaveType;
    /**
     * Chooses which request constructor submitLeave uses, and whether a successful response is
     * re-posted as a leaves event.
     */
    private AskForLeaveTotalTypeActivity.Mode mode;

    /**
     * Position in symptomViews that a type-0 event rewrites. It is reset to 0 when the fixed row
     * is tapped and moved to the new row whenever a row is appended.
     */
    private int symptomIndex = 0;
    /**
     * Same role as symptomIndex, but for diseaseViews.
     */
    private int diseaseIndex = 0;

    // 是否确诊 "ll_confirmed_container"
    View confirmedContainer;

    /** 疾病列表 **/
    private LinearLayout diseaseContainer; // 疾病容器
    private View addDiseaseButton;// 疾病添加按钮
    private View diseaseTypeView;// 疾病类型选择

    private LinearLayout symptomContainer;// 症状列表容器

    TextView isConfirmText; // 是否诊断
    /**
     * Set only by the diagnosis dialog. When true, saving requires a hospital name, and
     * submitLeave sends "1" instead of "0".
     */
    boolean hasDefiniteDiagnosis; // 是否有确认诊断书
    /**
     * Holds one TextView per symptom row in display order. Index 0 is the fixed layout row, so the
     * indices line up with symptomIndex.
     */
    private List<TextView> symptomViews;// 症状列表
    private List<TextView> diseaseViews;// 疾病列表

    /**
     * Read only on save. Its text is sent even if the diagnosis section is hidden.
     */
    private EditText hospitalEdit;
    private String hospitalName;
    /** 时间选择 **/
    DatePicker datePicker;
    /**
     * Reassigned each time a picker dialog opens, so the confirm button always reads the pickers
     * of the dialog currently shown.
     */
    TimePicker timePicker;
    /**
     * Each time is in Unix seconds. A value of 0 means it was never picked; it passes the
     * future-time check and is sent as 0.
     */
    int attachTime = 0;// 开始时间
    int seeDoctorTime = 0;// 就医时间
    int confirmTime = 0;// 确诊时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_leave_show_symptom_type);
        // The unchecked cast relies on the caller putting an ArrayList of LeaveType under this
        // key.
        leaveTypes = (ArrayList<LeaveType>) getIntent().getSerializableExtra("leave_types");
        leaveType = (LeaveType) getIntent().getSerializableExtra("leave_type");
        mode = (AskForLeaveTotalTypeActivity.Mode) getIntent().getSerializableExtra("mode");

        // The lists must exist before initViews, which seeds each with its fixed row.
        symptomViews = new ArrayList<>();
        diseaseViews = new ArrayList<>();
        initViews();
        // Registration lets onEventMainThread receive the picker's results. It is matched by the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);

    }

    private void initViews() {
        confirmedContainer = findViewById(R.id.ll_confirmed_container);
        diseaseContainer = (LinearLayout) findViewById(R.id.ll_disease_container);
        diseaseTypeView = findViewById(R.id.ll_disease_type);
        diseaseTypeView.setOnClickListener(this);

        addDiseaseButton = findViewById(R.id.ll_add_disease);
        addDiseaseButton.setOnClickListener(this);

        findViewById(R.id.ll_symptom_type).setOnClickListener(this);
        findViewById(R.id.ll_extra_symptom).setOnClickListener(this);

        findViewById(R.id.ll_is_confirm).setOnClickListener(this);

        findViewById(R.id.ll_attach_time).setOnClickListener(this);
        findViewById(R.id.ll_see_doctor_time).setOnClickListener(this);
        findViewById(R.id.ll_confirm_time).setOnClickListener(this);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        hospitalEdit = (EditText) findViewById(R.id.tv_confirm_hospital);
        isConfirmText = (TextView) findViewById(R.id.tv_is_confirm);

        symptomContainer = (LinearLayout) findViewById(R.id.ll_symptom_container);

        // Each list starts with the row built into the layout, so index 0 is always valid for the
        // type-0 event path.
        symptomViews.add((TextView) findViewById(R.id.tv_symptom_type));
        diseaseViews.add((TextView) findViewById(R.id.tv_disease_type));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                this.finish();
                break;
            case R.id.tv_top_bar_right: // 保存信息
                // Checks run in this order: hospital required with a diagnosis, then at least one
                // symptom id, then no picked time in the future. The first failure shows a toast
                // and stops the save.
                hospitalName = hospitalEdit.getText().toString();
                String symptomTags = getSymptomTags(symptomViews);
                // getSymptomTags works on any list of rows, so the same call collects the disease
                // ids.
                String diseaseIds = getSymptomTags(diseaseViews);
                if (hasDefiniteDiagnosis && TextUtils.isEmpty(hospitalName)) {
                    Toast.makeText(MyApplication.getInstance(), R.string.please_input_definite_diagnosis_hospital, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only symptoms are mandatory. Disease ids may be empty even when a diagnosis is
                // claimed.
                if (TextUtils.isEmpty(symptomTags)) {
                    Toast.makeText(MyApplication.getInstance(), R.string.please_make_sure_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses whole seconds, the same unit as the three picked times.
                int currentTime = (int) (System.currentTimeMillis() / 1000);
                if (attachTime > currentTime || seeDoctorTime > currentTime || confirmTime > currentTime) {
                    Toast.makeText(MyApplication.getInstance(), R.string.wrong_time_not_normal, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The symptom names are passed twice, once as the names and once as the type data.
                submitLeave(symptomTags, getSymptomNames(symptomViews), diseaseIds, getSymptomNames(diseaseViews), getSymptomNames(symptomViews));

                break;
            case R.id.ll_symptom_type: // 症状选择（不需要确诊）
                // Mode 0 asks the picker to replace a row. Resetting the index here makes the
                // returned event rewrite the fixed row rather than the last appended one.
                symptomIndex = 0;
                Intent intent = new Intent(this, SelectSymptomTypeActivity.class);
                intent.putExtra("leave_types", leaveTypes);
                intent.putExtra("leave_type", leaveType);
                intent.putExtra("mode", 0);
                intent.putExtra("is_confirm", false);
                startActivity(intent);
                break;
            // Mode 1 asks the picker to append a row. The index is not touched, because
            // onEventMainThread sets it when it adds the row.
            case R.id.ll_extra_symptom: // 添加症状按钮(不需要确诊)
                intent = new Intent(this, SelectSymptomTypeActivity.class);
                intent.putExtra("leave_types", leaveTypes);
                intent.putExtra("leave_type", leaveType);
                intent.putExtra("is_confirm", false);
                intent.putExtra("mode", 1);
                startActivity(intent);
                break;
            case R.id.ll_is_confirm:
                showDiagnosisDialog();
                break;
            case R.id.ll_disease_type:// 疾病选择
                diseaseIndex = 0;
                intent = new Intent(this, SelectSymptomTypeActivity.class);
                intent.putExtra("leave_types", leaveTypes);
                intent.putExtra("leave_type", leaveType);
                intent.putExtra("mode", 0);
                intent.putExtra("is_confirm", true);
                startActivity(intent);
                break;
            case R.id.ll_add_disease:// 添加疾病按钮(需要确诊)
                intent = new Intent(this, SelectSymptomTypeActivity.class);
                intent.putExtra("leave_types", leaveTypes);
                intent.putExtra("leave_type", leaveType);
                intent.putExtra("is_confirm", true);
                intent.putExtra("mode", 1);
                startActivity(intent);
                break;
            case R.id.ll_attach_time:
                TextView textView = (TextView) findViewById(R.id.tv_attach_time);
                showDateTimePicker(textView, 0);
                break;
            case R.id.ll_see_doctor_time:
                TextView textView2 = (TextView) findViewById(R.id.tv_see_doctor_time);
                showDateTimePicker(textView2, 1);
                break;
            case R.id.ll_confirm_time:
                TextView textView3 = (TextView) findViewById(R.id.tv_confirm_time);
                showDateTimePicker(textView3, 2);
                break;
            // Delete buttons share their row's timestamp tag, so the row is looked up by that tag,
            // first among symptoms and then among diseases.
            case R.id.delete_btn:
                // 删除
                View symptom = symptomContainer.findViewWithTag(v.getTag());
                if (symptom != null) {
                    symptomContainer.removeView(symptom);
                } else {
                    symptom = diseaseContainer.findViewWithTag(v.getTag());
                }
                // The row's TextView is removed from both lists. List.remove(Object) changes only
                // the list that holds it.
                if (symptom != null) {
                    diseaseContainer.removeView(symptom);
                    symptomViews.remove(symptom.findViewById(R.id.tv_symptom_type));
                    diseaseViews.remove(symptom.findViewById(R.id.tv_symptom_type));
                }
            // With no break, the delete case falls through into default, which only breaks.
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(LeaveTypeBuffer leaveTypeBuffer) {
        // Type 0 means the picker was opened in replace mode; any other type appends a new row.
        boolean isConfirm = leaveTypeBuffer.isConfirm();
        if (leaveTypeBuffer.getType() == 0) {
            // buildSymptomText also sets the id tag on the row at the current index, so the index
            // must already point at the row that gets the text.
            String result = buildSymptomText(leaveTypeBuffer.getLeaveTypes(), leaveTypeBuffer.getSymptomName(), isConfirm);
            if (isConfirm) {
                diseaseViews.get(diseaseIndex).setText(result);
            } else {
                symptomViews.get(symptomIndex).setText(result);
            }
            return;
        }
        // The duplicate check is a substring test on the joined text of all rows. A name that
        // appears anywhere in an existing row's text, even inside a longer name, is rejected.
        String tags = isConfirm ? getSymptomNames(diseaseViews) : getSymptomNames(symptomViews);
        if (tags.contains(leaveTypeBuffer.getSymptomName())) {
            // 如果要添加的症状与原来的症状重复就终止
            Toast.makeText(MyApplication.getInstance(), R.string.repeat_type, Toast.LENGTH_SHORT).show();
            return;
        }
        LinearLayout symptomView = (LinearLayout) View.inflate(this, R.layout.item_symptom_type, null);
        // The same millisecond value tags both the row and its delete button, which is how the
        // delete case finds the row to remove.
        long currentTimeMillis = System.currentTimeMillis();
        symptomView.setTag(currentTimeMillis);
        TextView symptomTypeView = (TextView) symptomView.findViewById(R.id.tv_symptom_type);
        if (isConfirm) {
            // The index is set to the new row's position, and the view is added before
            // buildSymptomText runs, so the ids are tagged onto this new row.
            diseaseIndex = diseaseViews.size();
            diseaseViews.add(symptomTypeView);
        } else {
            symptomIndex = symptomViews.size();
            symptomViews.add(symptomTypeView);
        }
        symptomTypeView.setText(buildSymptomText(leaveTypeBuffer.getLeaveTypes(), leaveTypeBuffer.getSymptomName(), isConfirm));
        symptomTypeView.setOnClickListener(this);
        View deleteButton = symptomView.findViewById(R.id.delete_btn);
        deleteButton.setTag(currentTimeMillis);
        deleteButton.setOnClickListener(this);
        if (isConfirm) {
            diseaseContainer.addView(symptomView);
        } else {
            symptomContainer.addView(symptomView);
        }
    }

    /**
     * Builds the create-leave request and queues it. Results arrive at
     * AppUsersCreateStudentLeaveResponseListener.
     */
    private void submitLeave(String symptomTags, String symptomNames, String diseaseIds, String diseaseNmaes, String typeData) {
        int hasDiagnosis = 0;
        if (hasDefiniteDiagnosis) {
            hasDiagnosis = 1;
        }
        ClassesCreateStudentLeaveRequest request = null;
        // In STUDENT mode no student id is sent. Otherwise the "student_id" extra is sent, and it
        // defaults to 0 when absent.
        if (mode == AskForLeaveTotalTypeActivity.Mode.STUDENT) {
            // 自己请假症状
            request = new ClassesCreateStudentLeaveRequest(String.valueOf(leaveType.getId()), symptomTags, symptomNames, diseaseIds, diseaseNmaes, Integer.parseInt(NormalUtil.getCurrentUserId()), typeData, 0, 0, String.valueOf(hasDiagnosis), attachTime, seeDoctorTime, confirmTime, hospitalName, null, null, null, new AppUsersCreateStudentLeaveResponseListener());
        } else {
            int studentId = getIntent().getIntExtra("student_id", 0);
            // 监护人帮自己孩子请假症状
            request = new ClassesCreateStudentLeaveRequest(String.valueOf(studentId), String.valueOf(leaveType.getId()), symptomTags, symptomNames, diseaseIds, diseaseNmaes, Integer.parseInt(NormalUtil.getCurrentUserId()), typeData, 0, 0, String.valueOf(hasDiagnosis), attachTime, seeDoctorTime, confirmTime, hospitalName, null, null, null, new AppUsersCreateStudentLeaveResponseListener());
        }
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    /**
     * Concatenates the tag_second strings of the rows, skipping rows with no tag or the text
     * "null". Each tag ends in a comma, so only the final comma is dropped. Example: "3,5," and
     * "7," become "3,5,7,". Deleting the last character gives "3,5,7". With no tagged rows the
     * result is "".
     */
    private String getSymptomTags(List<TextView> symptomViews) {
        StringBuffer symptomTags = new StringBuffer();
        for (TextView symptomView : symptomViews) {
            String tag = (String) symptomView.getTag(R.id.tag_second);
            if (TextUtils.isEmpty(tag) || tag.equals("null")) {
                continue;
            }
            symptomTags.append(tag);
        }
        // The guard keeps the deletion from running on an empty buffer.
        if (symptomTags.length() > 0) {
            symptomTags.delete(symptomTags.length() - 1, symptomTags.length());
        }
        return symptomTags.toString();
    }

    /**
     * Turns each non-blank row into one line. The line break between the name and its types
     * becomes a colon, and the line ends with "; " and a newline. Example: "Cold\nFever、Cough"
     * becomes "Cold:Fever、Cough; \n". Blank rows add nothing, so all-blank input gives "".
     */
    private String getSymptomNames(List<TextView> symptomViews) {
        StringBuffer symptomNames = new StringBuffer();
        for (TextView symptomView : symptomViews) {
            String symptomName = symptomView.getText().toString().trim();
            if (!TextUtils.isEmpty(symptomName)) {
                symptomName = symptomName.replace("\n", ":");
                symptomNames.append(symptomName);
                symptomNames.append("; ");
                symptomNames.append("\n");
            }
        }
        return symptomNames.toString();
    }

    /**
     * 症状请求返回
     */
    private class AppUsersCreateStudentLeaveResponseListener implements ResponseListener<ClassesCreateStudentLeaveResponse> {

        @Override
        public void onSuccess(ClassesCreateStudentLeaveResponse response) {
            // A null response or a response without a leave leaves the screen open and does
            // nothing.
            if (response != null && response.getStudentleave() != null) {
                StudentLeave studentleave = null;
                if (mode == AskForLeaveTotalTypeActivity.Mode.STUDENT) {
                    //创建状态刷第一条
                    studentleave = response.getStudentleave();
                    // leaves is an inner class, so it needs an enclosing UsersShowMyLeavesResponse
                    // instance. The copied fields go out as an event for a leave list to show the
                    // new entry first.
                    leaves rep = new UsersShowMyLeavesResponse().new leaves();
                    rep.setDateLine(studentleave.getDateLine());
                    rep.setReason(studentleave.getReason());
                    rep.setStatus(studentleave.getStatus());
                    // The type data is filled from the reason, not from a separate field.
                    rep.setTypeData(studentleave.getReason());
                    EventBus.getDefault().post(rep);
                }
                // The total-type screen is closed through its static instance, and then this one,
                // so the user leaves the whole request flow.
                if (AskForLeaveTotalTypeActivity.instance != null) AskForLeaveTotalTypeActivity.instance.finish();
                finish();
            }
        }

        @Override
        public void onCache(ClassesCreateStudentLeaveResponse response) {
            if (!response.getStudentleave().toString().isEmpty() && response.toString().isEmpty()) {
            }
        }

        @Override
        public void onError(VolleyError error) {
            // A CustomError carries the server's error text, which is shown as-is. Any other
            // failure shows the generic network message.
            if (error instanceof CustomError) {
                InterfaceResponse errorResponse = ((CustomError) error).getResponse();

                Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
            // The screen closes after any error, so the values entered are not kept.
            finish();
        }

        @Override
        public void onFinish2() {
            // Pairs with onStart, so the progress dialog shown there is dismissed here.
            ProgressDialog.getInstance().dismiss();
        }

        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(AskForLeaveTypeShowSymptomActivity.this, R.string.progressing);
        }
    }

    private void showDiagnosisDialog() {
        // The keyboard is hidden first so the dialog is not covered by the hospital field's input.
        ViewUtils.hideKeyboard(hospitalEdit);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.please_choose) + "...");
        alertDialog.setMessage(getResources().getString(R.string.is_already_definite_diagnosis));
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes shows the confirmed section and makes the hospital name required on save.
                hasDefiniteDiagnosis = true;
                isConfirmText.setText(R.string.yes);
                confirmedContainer.setVisibility(View.VISIBLE);
            }
        });
        alertDialog.setNegativeButton(R.string.not, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hiding the section does not clear the hospital, diseases or confirm time already
                // entered; save still reads and sends them.
                hasDefiniteDiagnosis = false;
                isConfirmText.setText(R.string.not);
                confirmedContainer.setVisibility(View.GONE);
            }
        });
        alertDialog.create().show();
    }

    /**
     * @param view     时间对应的文本框
     * @param timeType 时间类型 0-开始时间，1-就医时间，2-确诊时间
     */
    private void showDateTimePicker(final TextView view, final int timeType) {
        ViewUtils.hideKeyboard(hospitalEdit);
        // A new dialog and picker view are built on every call, and the current date and time are
        // preloaded.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View dateTimePickerView = LayoutInflater.from(this).inflate(R.layout.datetime_picker, null);
        datePicker = (DatePicker) dateTimePickerView.findViewById(R.id.datePicker);
        timePicker = (TimePicker) dateTimePickerView.findViewById(R.id.timePicker);
        Button confirmBtn = (Button) dateTimePickerView.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) dateTimePickerView.findViewById(R.id.cancelBtn);
        Calendar instance = Calendar.getInstance();
        datePicker.getYearPicker().setValue(instance.get(Calendar.YEAR));
        datePicker.getMonthPicker().setValue(instance.get(Calendar.MONTH));
        datePicker.getDayPicker().setValue(instance.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24Hour(true);
        // Hours are limited to 8–18 before the current hour is set.
        timePicker.getHourPicker().setMinValue(8);
        timePicker.getHourPicker().setMaxValue(18);
        timePicker.getHourPicker().setValue(instance.get(Calendar.HOUR_OF_DAY));
        // The minute picker gets the current minute divided by ten. For example, 47 gives 4.
        timePicker.getMinPicker().setValue(instance.get(Calendar.MINUTE) / 10);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year, month, day, hour and minute come from the pickers and the seconds are
                // cleared. Calendar.MONTH is zero-based, as in the initial setValue calls.
                Calendar instance = Calendar.getInstance();
                instance.set(Calendar.SECOND, 0);
                instance.set(Calendar.YEAR, datePicker.getYear());
                instance.set(Calendar.MONTH, datePicker.getMonth());
                instance.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
                instance.set(Calendar.HOUR_OF_DAY, timePicker.getHourOfDay());
                instance.set(Calendar.MINUTE, timePicker.getMinute());
                Date time = instance.getTime();
                // Any other timeType leaves all three fields unchanged but still writes the text.
                switch (timeType) {
                    case 0: // 开始时间
                        // Milliseconds are divided down to whole seconds and cast to int, matching
                        // the check on save.
                        attachTime = (int) (time.getTime() / 1000);
                        break;
                    case 1://就医时间
                        seeDoctorTime = (int) (time.getTime() / 1000);
                        break;
                    case 2://确诊时间
                        confirmTime = (int) (time.getTime() / 1000);
                        break;
                }
                view.setText(TimeUtil.formatDateTime(time));
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dateTimePickerView);
        dialog.show();
    }

    /**
     * Returns the display text "name\nType1、Type2", and as a side effect stores "id1,id2," as the
     * id tag of the row at the current index. Example: "Cold" with ids 3 "Fever" and 5 "Cough"
     * gives the text "Cold\nFever、Cough" and the tag "3,5,".
     */
    private String buildSymptomText(List<LeaveType> types, String symptomName, boolean isConfirm) {
        StringBuilder builder = new StringBuilder();
        StringBuilder symptomTag = new StringBuilder();
        builder.append(symptomName);
        builder.append("\n");
        for (LeaveType type : types) {
            builder.append(type.getName());
            builder.append("、");
            symptomTag.append(type.getId());
            symptomTag.append(",");
        }
        if (isConfirm) {
            diseaseViews.get(diseaseIndex).setTag(R.id.tag_second, symptomTag.toString());
        } else {
            symptomViews.get(symptomIndex).setTag(R.id.tag_second, symptomTag.toString());
        }
        // The last character removed is the trailing "、". When types is empty it is the newline,
        // leaving just the name and an empty tag that getSymptomTags skips.
        builder.delete(builder.length() - 1, builder.length());
        return builder.toString();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops events from reaching a destroyed activity and its views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
