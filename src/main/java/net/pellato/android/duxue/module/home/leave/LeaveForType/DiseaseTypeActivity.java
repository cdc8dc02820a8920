/*
 * Shows the child leave types of one parent type and routes the user to the next screen for the
 * chosen child. loadData reads the mode, the full type list and the parent from the intent.
 * getChildTypes then filters that list by parent id and sorts it by display order for the adapter.
 * onItemClick picks the next activity from the child's id, forwards the mode and, in teacher mode,
 * the student id, and then closes this screen.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeaveTypeAdapter;

public class DiseaseTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LoadMoreListView listView;
    /**
     * The full list, forwarded unchanged to the hurt and symptom screens.
     */
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;
    private LeaveTypeAdapter adapter;
    private AskForLeaveTotalTypeActivity.Mode mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_leave_type);
        initViews();
        loadData();
    }

    private void initViews() {
        View iv_top_bar_back = findViewById(R.id.iv_top_bar_back);
        iv_top_bar_back.setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_leave_type);
        listView.setOnItemClickListener(this);
    }

    private void loadData() {
        mode = (AskForLeaveTotalTypeActivity.Mode) getIntent().getSerializableExtra("mode");
        leaveTypes = (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra("leave_types");
        StudentsShowLeaveTypeResponse.LeaveType parentType = (StudentsShowLeaveTypeResponse.LeaveType)  getIntent().getSerializableExtra("leave_type");
        // parentType must be non-null; only its id is used, to select the children.
        childTypes = getChildTypes(parentType.getId());

        adapter = new LeaveTypeAdapter(this, childTypes);
        listView.setAdapter(adapter);
    }

    /**
     * Sorted children in adapter order; click positions index straight into this list, so the two
     * must stay in the same order.
     */
    private List<StudentsShowLeaveTypeResponse.LeaveType> childTypes;

    private List<StudentsShowLeaveTypeResponse.LeaveType> getChildTypes(int id) {
        List<StudentsShowLeaveTypeResponse.LeaveType> childs = new ArrayList<>();
        // A missing list yields no children and an empty screen.
        if (leaveTypes != null) {
            for (StudentsShowLeaveTypeResponse.LeaveType type : leaveTypes) {
                if (type.getParentId() == id) {
                    childs.add(type);
                }
            }
        }
        // Sorts ascending by display order, so orders 3, 1, 2 become 1, 2, 3; Collections.sort is
        // stable, so ties keep their list order.
        Collections.sort(childs, new Comparator<StudentsShowLeaveTypeResponse.LeaveType>() {
            @Override
            public int compare(StudentsShowLeaveTypeResponse.LeaveType lhs, StudentsShowLeaveTypeResponse.LeaveType rhs) {
                return lhs.getDisplayOrder() - rhs.getDisplayOrder();
            }
        });
        return childs;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Ids 2 and 8 open dedicated screens that also receive the full list; every other child
        // goes straight to the leave form with only its own type.
        switch (childTypes.get(position).getId()) {
            case 2:
                intent = new Intent(this, AskForLeaveTypeHurtActivity.class);
                intent.putExtra("leave_types", leaveTypes);
                intent.putExtra("leave_type", childTypes.get(position));
                break;
            case 8:
                intent = new Intent(this, AskForLeaveTypeShowSymptomActivity.class);
                intent.putExtra("leave_types", leaveTypes);
                intent.putExtra("leave_type", childTypes.get(position));
                break;
            default:
                intent = new Intent(this, CreateStudentLeaveActivity.class);
                intent.putExtra("leave_type", childTypes.get(position));

        }
        intent.putExtra("mode", mode);
        // Logs the incoming student id, 0 when absent.
        Logger.d(String.valueOf(getIntent().getIntExtra("student_id", 0)), new Object[0]);
        // Only teacher mode forwards the student id, defaulting to 0.
        if(mode == AskForLeaveTotalTypeActivity.Mode.TEACHER) {
            intent.putExtra("student_id", getIntent().getIntExtra("student_id", 0));
        }
        startActivity(intent);
        // Finishing here means Back from the next screen returns past this list.
        finish();

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click closes the screen.
        finish();
    }
}
