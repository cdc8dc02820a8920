/*
 * Lets a teacher create a school class from three inputs: a grade picked on a separate screen, a
 * class name, and a date chosen in a dialog. The grade comes back through onActivityResult and the
 * date through the dialog's confirm button; they are stored in gradeId and selectedDate, which the
 * submit branch of onClick checks before it sends anything. A successful create request starts a
 * second request for the user's classes. That second request stores the classes in Common, makes
 * the first one current, refreshes the badges, and opens MainActivity with the newly created
 * class.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.view.date.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.request.CreateSchoolClassRequest;
import net.pellato.android.duxue.entity.request.UsersClassesRequest;
import net.pellato.android.duxue.entity.response.CreateSchoolClassResponse;
import net.pellato.android.duxue.entity.response.TeachersShowSchoolGradeResponse;
import net.pellato.android.duxue.entity.response.UsersClassesResponse;
import net.pellato.android.duxue.module.main.MainActivity;
import com.renvenia.util.NormalUtil;

public class CreateClassesActivity extends BaseActivity implements View.OnClickListener {
    private TextView groupNameView;
    private EditText classNameInput;
    TextView timeView;
    /**
     * Stays null until the date dialog is confirmed, and submit is refused while it is null.
     */
    Date selectedDate = null;
    /**
     * A value of -1 means no grade has been chosen yet. It is replaced only by a non-null grade
     * returned to onActivityResult.
     */
    private int gradeId = -1;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_classes);
        initViews();
    }

    private void initViews() {
        // The two choice rows, the submit text and the back icon all go to onClick, which tells
        // them apart by view id.
        findViewById(R.id.ll_choose_group).setOnClickListener(this);
        findViewById(R.id.ll_choose_time).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        groupNameView = (TextView) findViewById(R.id.tv_group_name);
        classNameInput = (EditText) findViewById(R.id.et_class_name);
        timeView = (TextView) findViewById(R.id.tv_choose_time);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_submit: {
                // The checks run in the order grade, name, date. The first one that fails shows
                // its toast and returns, so no request is built.
                if (gradeId == -1) {
                    showToastResId(R.string.please_choose_group);
                    return;
                }
                // Only an exactly empty string is rejected, so a name made only of spaces is sent
                // as typed.
                if ("".equals(classNameInput.getText().toString())) {
                    showToastResId(R.string.hint_class_name);
                    return;
                }
                if (selectedDate == null) {
                    showToastResId(R.string.choose_time);
                    return;
                }
                // the chosen date is sent in seconds
                CreateSchoolClassRequest request = new CreateSchoolClassRequest(AppConfig.getInstance().getClientId(), gradeId, classNameInput.getText().toString(), selectedDate.getTime() / 1000L + "", new ResponseListener<CreateSchoolClassResponse>() {
                    @Override public void onStart() {

                    }

                    @Override public void onFinish2() {

                    }

                    // Shows the generic network message unless the error is a CustomError, in
                    // which case the server's own error text replaces it.
                    @Override public void onError(VolleyError error) {
                        String errorMessage = getString(R.string.internet_error);
                        if (error instanceof CustomError) {
                            errorMessage = ((CustomError) error).getResponse().getError().getError();
                        }
                        Toast.makeText(MyApplication.getInstance(), errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onSuccess(CreateSchoolClassResponse createSchoolClassResponse) {
                        // A null body does nothing, so the user stays on this screen with the
                        // inputs kept.
                        if (createSchoolClassResponse != null) {
                            requestUserClasses(createSchoolClassResponse);
                        }
                    }

                    @Override public void onCache(CreateSchoolClassResponse responseT) {

                    }
                });
                // Volley will not store this response in its cache, so every submit reaches the
                // server.
                request.setShouldCache(false);
                VolleyUtil.addRequest(request);
            }
            break;
            case R.id.ll_choose_group:
                // Request code 1 must match the check in onActivityResult, or the chosen grade is
                // never read.
                startActivityForResult(new Intent(this, ChooseGradeActivity.class), 1);
                break;
            case R.id.ll_choose_time:
                showDatePicker();
                break;
        }
    }

    private void requestUserClasses(
            final CreateSchoolClassResponse createSchoolClassResponse) {
        // Runs only after a class has been created. It reloads the user's class list so that
        // Common reflects the new class before MainActivity opens.
        UsersClassesRequest usersClassesRequest = new UsersClassesRequest(new ResponseListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish2() {
                // Closes the shared ProgressDialog when the request ends, whether it succeeded or
                // failed.
                ProgressDialog.getInstance().dismiss();
            }
            @Override
            public void onError(VolleyError error) {
                // The server's message is shown only when the whole chain down to a non-empty
                // error string is present. In every other case the screen logs the error and shows
                // the generic network toast.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null
                            && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(
                            customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(),
                                customError.getResponse().getError().getError(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                LogUtil.e("error", "getUserClassInfo");
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object o) {
                handleUserClasses((UsersClassesResponse) o);
            }

            @Override
            public void onCache(Object o) {
                ignoreClassesResponse((UsersClassesResponse) o);
            }

            private void ignoreClassesResponse(UsersClassesResponse o) {
            }

            private void handleUserClasses(UsersClassesResponse usersClassesResponse) {
                // If the body or its class list is null, nothing is stored and no navigation
                // happens.
                if (usersClassesResponse != null && usersClassesResponse.getClasses() != null) {
                    Common.getInstance().setSchoolClasses(usersClassesResponse);
                    // With an empty list the current class in Common is left as it was. Otherwise
                    // the first class in the list becomes current.
                    if (!usersClassesResponse.getClasses().isEmpty()) {
                        Common.getInstance()
                                .setCurrentClass(usersClassesResponse.getClasses().get(0));
                    }
                    NormalUtil.updateFootPrintBadge();;
                    NormalUtil.updateWechatMessageBadge(null);
                    NormalUtil.updateMineBadge();
                    // The class passed on comes from the earlier create response, captured through
                    // the final parameter, not from the list just loaded.
                    CreateSchoolClassResponse.UserClass userClass = createSchoolClassResponse.getUserClass();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("classes",userClass);
                    openActivityWithBundle(MainActivity.class,bundle);
                }
            }
        });
        usersClassesRequest.setShouldCache(false);
        VolleyUtil.addRequest(usersClassesRequest);
    }

    private void showDatePicker() {
        // A new dialog and picker are built on every tap, so the picker always starts at today's
        // date rather than at the last selection.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.birthday_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
        Calendar calendar = Calendar.getInstance();
        datePicker.getYearPicker().setValue(calendar.get(Calendar.YEAR));
        // The zero-based Calendar.MONTH value is written into the picker here and read back
        // unchanged into Calendar.MONTH on confirm, so both ends use the same numbering.
        datePicker.getMonthPicker().setValue(calendar.get(Calendar.MONTH));
        datePicker.getDayPicker().setValue(calendar.get(Calendar.DAY_OF_MONTH));
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A fresh Calendar keeps the current time of day, and only year, month and day are
                // replaced. The seconds value sent on submit therefore includes the clock time at
                // confirmation.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
                Date date = calendar.getTime();
                SimpleDateFormat simpleDateFormat =
                        new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Set before the label is updated. The submit check looks only at this field, not
                // at the text shown.
                selectedDate = date;
                timeView.setText(simpleDateFormat.format(date));
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is ignored, so any returned intent for request 1 is read. That
        // includes one delivered when the screen was backed out of with data.
        if (requestCode == 1 && data != null) {
            TeachersShowSchoolGradeResponse.SchoolGrade schoolGrade = (TeachersShowSchoolGradeResponse.SchoolGrade) data.getSerializableExtra(
                    "grades");
            // A missing or null "grades" extra keeps the previous grade and label.
            if (schoolGrade != null) {
                groupNameView.setText(schoolGrade.getGradeName());
                gradeId = schoolGrade.getGradeId();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
