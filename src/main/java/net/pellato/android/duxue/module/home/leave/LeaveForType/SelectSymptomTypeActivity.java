/*
 * Shows the sub-types of one leave type and lets the user pick one to go a level deeper. onCreate
 * reads a flat list of leave types, the parent type and a confirm flag from intent extras.
 * initViews then asks getSymptomTypes for the entries whose parent id matches and whose flag
 * equals the confirm flag, sorted by display order. A tap runs the same filter on the tapped
 * entry's id and hands that subset, the tapped entry, the incoming "mode" and the confirm flag to
 * ChooseSymptomActivity. The live activity is published in a static field that onDestroy clears.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.module.home.leave.adapter.LeaveTypeAdapter;

public class SelectSymptomTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set in onCreate; onDestroy clears it only if it still points to this activity, so a newer
     * instance is not wiped by an older one being destroyed.
     */
    public static SelectSymptomTypeActivity instance;
    private LoadMoreListView listView;

    private Context context;

    /**
     * The whole flat list from the "leave_types" extra, and the source for every filter; it may be
     * null, in which case every filter result is empty.
     */
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;
    /**
     * Its id picks which entries are listed, and initViews dereferences it, so the "leave_type"
     * extra must be present.
     */
    private StudentsShowLeaveTypeResponse.LeaveType parentType;
    /**
     * The filtered, sorted list behind the adapter; click positions index into it directly.
     */
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> symptomTypes;
    private LeaveTypeAdapter adapter;

    /**
     * Read from "is_confirm" with a default of false; only types whose flag equals this value are
     * ever listed or passed on.
     */
    private boolean confirmMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_leave_type);

        instance = this;
        leaveTypes = (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra("leave_types");
        parentType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");
        confirmMode = getIntent().getBooleanExtra("is_confirm", false);

        context = this;

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.wrong_type);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        listView = (LoadMoreListView) findViewById(R.id.lmlv_leave_type);
        // symptomTypes must be filled before the adapter is built, because the adapter keeps this
        // list and onItemClick reads it by position.
        symptomTypes = new ArrayList<StudentsShowLeaveTypeResponse.LeaveType>(getSymptomTypes(parentType.getId(), confirmMode));
        adapter = new LeaveTypeAdapter(context, symptomTypes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Keeps entries where both the parent id and the flag match. For example, with parentId 3 and
     * confirmMode true, an entry (parent 3, flag true) is kept, while (parent 3, flag false) and
     * (parent 4, flag true) are dropped.
     */
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> getSymptomTypes(int parentId, boolean confirmMode) {
        ArrayList<StudentsShowLeaveTypeResponse.LeaveType> arrayList = new ArrayList<StudentsShowLeaveTypeResponse.LeaveType>();

        if (leaveTypes != null) {
            for (StudentsShowLeaveTypeResponse.LeaveType leaveType : leaveTypes) {
                if (leaveType.getParentId() == parentId && leaveType.isFlag() == confirmMode) arrayList.add(leaveType);
            }
        }

        // Sorts ascending by display order, so orders 5, 2, 9 come out as 2, 5, 9;
        // Collections.sort is stable, so entries with equal orders keep their list order.
        Collections.sort(arrayList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareDisplayOrder((StudentsShowLeaveTypeResponse.LeaveType) lhs,
                        (StudentsShowLeaveTypeResponse.LeaveType) rhs);
            }

            public int compareDisplayOrder(StudentsShowLeaveTypeResponse.LeaveType lhs,
                                           StudentsShowLeaveTypeResponse.LeaveType rhs) {
                // Negative when lhs has the smaller display order, which places it first.
                return lhs.getDisplayOrder() - rhs.getDisplayOrder();
            }
        });
        return arrayList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, ChooseSymptomActivity.class);
        // Only the children of the tapped entry, filtered by the same confirm flag, are passed on,
        // not the full flat list.
        intent.putExtra("leave_types", getSymptomTypes(symptomTypes.get(position).getId(), confirmMode));
        intent.putExtra("leave_type", symptomTypes.get(position));
        // Forwarded unchanged from this activity's own intent, defaulting to 0.
        intent.putExtra("mode", getIntent().getIntExtra("mode", 0));
        intent.putExtra("is_confirm", confirmMode);
        startActivity(intent);
    }



    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, so any click here closes
        // the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }


}
