/*
 * Collects a class and a student name, then submits them as a new or a changed student audit.
 * onCreate takes the school and any earlier class from the "info" extra. Outside MODE_STUDENT it
 * also fetches the audit's student by mobile number to fill in the name and the audit id. The
 * class comes back from ChooseSchoolClassActivity through onActivityResult. submit checks the
 * inputs, shows a progress dialog and disables the button; both request kinds share
 * SubmitListener, whose finish step undoes both. A successful reply moves on through openStatus,
 * which closes this screen.
 */
package net.pellato.android.duxue.module.launch.register;

import android.app.Activity;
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
import com.renvenia.ui.activity.BaseActivity;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.UsersChangeStudentAuditRequest;
import net.pellato.android.duxue.entity.request.UsersCreateStudentAuditRequest;
import net.pellato.android.duxue.entity.request.UsersShowAuditStudentInfoRequest;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse.Info;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.UsersChangeStudentAuditResponse;
import net.pellato.android.duxue.entity.response.UsersShowAuditStudentInfoResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;

/**
 * Last step of a parent's registration: the class of the chosen school and the student's name.
 * MODE_STUDENT creates the student's audit (extras "info", "mobile", "password"); MODE_COMPLETE_INFO
 * and MODE_UPDATE_INFO move the existing audit ("audit_id", read again by "mobile") to the chosen
 * school and class. Both end on the waiting page, VerifyStatusActivity.
 */
public class RegisterCompleteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = RegisterCompleteActivity.class.getSimpleName();

    private static final int CHOOSE_CLASS_REQ_CODE = 22229;

    /**
     * One of the RegisterChoseClassActivity modes, MODE_STUDENT when the extra is absent. It
     * decides which request is sent and whether the name can be edited.
     */
    private int mode;
    /**
     * Holds the chosen school and the class so far. openStatus writes the final class back into it
     * before passing it on.
     */
    private Info info;
    private String mobile;
    private String password;
    /**
     * 0 when there is no "audit_id" extra. It is replaced by a positive id from the audit lookup
     * or by the student id in the create reply.
     */
    private int auditId;
    /**
     * Null until a class is known; submit refuses to send while it is null.
     */
    private SchoolClass chosenClass;

    private TextView tipView;
    private TextView classView;
    private EditText studentNameInput;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_register_complete);

        Intent intent = getIntent();
        mode = intent.getIntExtra("mode", RegisterChoseClassActivity.MODE_STUDENT);
        info = (Info) intent.getSerializableExtra("info");
        mobile = intent.getStringExtra("mobile");
        password = intent.getStringExtra("password");
        auditId = intent.getIntExtra("audit_id", 0);
        // Cleared by RegisterChoseClassActivity when the school was changed.
        chosenClass = info.getSchoolClass();

        initViews();

        // MODE_STUDENT has no audit yet, so only the other modes look one up.
        if (mode != RegisterChoseClassActivity.MODE_STUDENT) {
            loadAuditInfo();
        }
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.register_complete_title);
        tipView = (TextView) findViewById(R.id.tv_tip);
        ((TextView) findViewById(R.id.tv_school)).setText(info.getSchool().getSchoolName());
        classView = (TextView) findViewById(R.id.tv_choose_class);
        classView.setOnClickListener(this);
        if (chosenClass != null) {
            classView.setText(chosenClass.getClassName());
        }
        studentNameInput = (EditText) findViewById(R.id.et_student_name);
        // An existing audit keeps its student; only the school and class change.
        studentNameInput.setEnabled(mode == RegisterChoseClassActivity.MODE_STUDENT);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(this);
    }

    /**
     * The audit's student (its id is the audit id) fills the name.
     */
    private void loadAuditInfo() {
        // Looked up by mobile number. Cached and fresh replies both go to showStudent, and errors
        // go through showError.
        UsersShowAuditStudentInfoRequest request = new UsersShowAuditStudentInfoRequest(mobile, new ResponseListener<UsersShowAuditStudentInfoResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onCache(UsersShowAuditStudentInfoResponse response) {
                showStudent(response);
            }

            @Override
            public void onSuccess(UsersShowAuditStudentInfoResponse response) {
                showStudent(response);
            }

            @Override
            public void onError(VolleyError error) {
                showError(error);
            }

            @Override
            public void onFinish2() {
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showStudent(UsersShowAuditStudentInfoResponse response) {
        if (response == null || response.getStudent() == null) {
            return;
        }
        UsersShowResponse student = response.getStudent();
        // A reply id of 0 or less keeps the id taken from the "audit_id" extra.
        if (student.getId() > 0) {
            auditId = student.getId();
        }
        // The name field is disabled in these modes, so this only displays the name. The change
        // request does not send it.
        studentNameInput.setText(student.getScreenName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_choose_class:
                Intent intent = new Intent(this, ChooseSchoolClassActivity.class);
                // The class list is for the chosen school, identified by its app id.
                intent.putExtra("school_id", info.getSchool().getActualAppId());
                startActivityForResult(intent, CHOOSE_CLASS_REQ_CODE);
                break;
            case R.id.tv_submit:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a returned "classes" extra counts; cancelling keeps the previous class.
        if (requestCode == CHOOSE_CLASS_REQ_CODE && resultCode == Activity.RESULT_OK && data != null
                && data.getSerializableExtra("classes") != null) {
            TeachersShowTeacherClassesResponse.Clazz clazz = (TeachersShowTeacherClassesResponse.Clazz) data.getSerializableExtra("classes");
            // The returned class is copied into a new SchoolClass holding just its id and name,
            // the two fields that submit and openStatus read.
            chosenClass = new SchoolClass();
            chosenClass.setId(clazz.getId());
            chosenClass.setClassName(clazz.getClassName());
            classView.setText(chosenClass.getClassName());
        }
    }

    private void submit() {
        String studentName = studentNameInput.getText().toString().trim();
        // The class is checked first, so with neither a class nor a name only the class tip shows.
        // The name is required only in MODE_STUDENT, the one mode that sends it.
        if (chosenClass == null) {
            showTip(getString(R.string.please_choose_class));
            return;
        }
        if (mode == RegisterChoseClassActivity.MODE_STUDENT && TextUtils.isEmpty(studentName)) {
            showTip(getString(R.string.please_check_student_name));
            return;
        }
        // Hides any earlier tip. The disabled button stops a second tap from sending a duplicate
        // request until onFinish2 enables it again.
        tipView.setVisibility(View.GONE);
        ProgressDialog.getInstance().show(this, R.string.wait_for_submit);
        submitButton.setEnabled(false);

        if (mode == RegisterChoseClassActivity.MODE_STUDENT) {
            UsersCreateStudentAuditRequest request = new UsersCreateStudentAuditRequest(info.getSchool().getActualAppId(),
                    chosenClass.getId(), studentName, mobile, password, new SubmitListener<UsersShowAuditStudentInfoResponse>() {
                @Override
                public void onSuccess(UsersShowAuditStudentInfoResponse response) {
                    // A reply without a student keeps the current auditId, which is 0 for a fresh
                    // registration.
                    if (response.getStudent() != null) {
                        auditId = response.getStudent().getId();
                    }
                    openStatus();
                }
            });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        } else {
            // The school's app id is a string and is parsed to an int for this request, so
            // parseInt throws NumberFormatException unless it holds only an integer.
            UsersChangeStudentAuditRequest request = new UsersChangeStudentAuditRequest(auditId,
                    Integer.parseInt(info.getSchool().getActualAppId()), chosenClass.getId(),
                    new SubmitListener<UsersChangeStudentAuditResponse>() {
                @Override
                public void onSuccess(UsersChangeStudentAuditResponse response) {
                    openStatus();
                }
            });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /**
     * The waiting page; from there "change class" comes back here in MODE_UPDATE_INFO.
     */
    private void openStatus() {
        info.setSchoolClass(chosenClass);
        Intent intent = new Intent(this, VerifyStatusActivity.class);
        // The next page always gets MODE_UPDATE_INFO, whatever mode this screen had, because an
        // audit exists from here on.
        intent.putExtra("mode", RegisterChoseClassActivity.MODE_UPDATE_INFO);
        intent.putExtra("audit_id", auditId);
        intent.putExtra("info", info);
        intent.putExtra("mobile", mobile);
        intent.putExtra("school_name", info.getSchool().getSchoolName());
        intent.putExtra("class_name", chosenClass.getClassName());
        startActivity(intent);
        finish();
    }

    private void showTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
    }

    private void showError(VolleyError error) {
        if (error instanceof CustomError && ((CustomError) error).getResponse() != null
                && ((CustomError) error).getResponse().getError() != null) {
            // A server message shows inline in the tip view; any other failure shows a toast
            // instead.
            showTip(((CustomError) error).getResponse().getError().getError());
        } else {
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared callbacks for both submit requests. Cached replies are ignored, errors are shown, and
     * the finish step closes the progress dialog and re-enables the button whatever the outcome.
     * Subclasses only supply onSuccess.
     */
    private abstract class SubmitListener<T> implements ResponseListener<T> {
        @Override
        public void onStart() {
        }

        @Override
        public void onCache(T response) {
        }

        @Override
        public void onError(VolleyError error) {
            showError(error);
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
            submitButton.setEnabled(true);
        }
    }
}
