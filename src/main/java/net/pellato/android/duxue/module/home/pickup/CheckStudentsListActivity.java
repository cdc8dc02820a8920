/*
 * Shows the people registered to pick up one student, opened with a serialized teacher-transfer
 * record under "school_transfers". initViews reads that record, sets the title from the student's
 * name, binds the adapter to the students list and requests that student's transfers by uid.
 * Cached and network results both change the same list the adapter holds and then notify it. A
 * cached result only replaces rows that are present, while a network result replaces them or
 * clears the list. A progress dialog is shown from onStart until onFinish2.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;
import net.pellato.android.duxue.entity.request.ClassesShowSchoolStudentTransferRequest;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolStudentTransferListResponse;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.CheckStudentsListAdapter;

public class CheckStudentsListActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;

    /**
     * The adapter holds this same list instance, so it is only changed in place with clear and
     * addAll and never reassigned. The adapter sees each change after notifyDataSetChanged.
     */
    List<SchoolStudentTransfers> students = new ArrayList<>();
    CheckStudentsListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_student_pick_up);
        initViews();
    }

    private void initViews() {
        // Precondition: the starting intent must carry this extra, because its name and uid are
        // read below without a null check. In the title, the language resource decides the
        // spacing: a space goes between the two strings for "en", and none goes there otherwise.
        ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers teacherTransfers = (ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers) getIntent().getSerializableExtra(
                "school_transfers");

        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(
                teacherTransfers.getStudentName() + getString(R.string.is) +
                        (getString(R.string
                                .language).equals("en") ? " " : "") + getString(R.string.pick_names));

        listView = (ListView) findViewById(R.id.lv);
        // The empty view shows whenever students is empty, including after onSuccess clears it.
        listView.setEmptyView(findViewById(R.id.empty));
        // The adapter also receives the student's name, so rows can be shown for this one student.
        adapter = new CheckStudentsListAdapter(this, students, teacherTransfers.getStudentName());
        listView.setAdapter(adapter);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        // The transfers are fetched by the uid of the record that was passed in, not by the
        // signed-in user.
        loadTransfers(teacherTransfers.getUid());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    public void loadTransfers(int studentId) {
        ClassesShowSchoolStudentTransferRequest request = new ClassesShowSchoolStudentTransferRequest(studentId, new ResponseAdapter() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(CheckStudentsListActivity.this, R.string.getting_data);
            }

            @Override
            public void onSuccess(Object content) {
                applyTransfersOrClear((ClassesShowSchoolStudentTransferListResponse) content);
            }

            @Override
            public void onCache(Object content) {
                applyTransfers((ClassesShowSchoolStudentTransferListResponse) content);
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            public void applyTransfers(ClassesShowSchoolStudentTransferListResponse content) {
                if (content != null && content.getSchoolStudentTransfers() != null) {
                    students.clear();
                    students.addAll(content.getSchoolStudentTransfers());
                    adapter.notifyDataSetChanged();
                }
            }

            // onSuccess empties the list when the response or its list is null, so the empty view
            // appears. applyTransfers in onCache leaves the current rows in that case.
            public void applyTransfersOrClear(ClassesShowSchoolStudentTransferListResponse content) {
                if (content != null && content.getSchoolStudentTransfers() != null) {
                    students.clear();
                    students.addAll(content.getSchoolStudentTransfers());
                    adapter.notifyDataSetChanged();
                }else{
                    students.clear();
                    adapter.notifyDataSetChanged();
                }
            }

        });
        // Volley may keep this response, and the onCache path applies that stored copy through
        // applyTransfers.
        request.setShouldCache(true);
        VolleyUtil.add(request);
    }
}
