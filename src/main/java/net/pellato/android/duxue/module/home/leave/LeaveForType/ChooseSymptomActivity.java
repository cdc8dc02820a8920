/*
 * Lets the user describe the symptom for a chosen leave type and hands the result back through
 * EventBus. The intent supplies the parent type, a list of candidate types and a mode integer.
 * initViews picks one of three inputs from the parent type's name or id and records the choice in
 * inputType. On submit, submitSymptom builds LeaveType entries from that input and wraps them in a
 * LeaveTypeBuffer with the parent name and mode. It posts the buffer, then closes the earlier
 * symptom-type screen and this one. The inner adapter uses list positions as item ids, so checked
 * ids can be used directly as indexes into leaveTypes.
 */
package net.pellato.android.duxue.module.home.leave.LeaveForType;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;
import net.pellato.android.duxue.module.home.leave.bean.LeaveTypeBuffer;

public class ChooseSymptomActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Candidate types from the "leave_types" extra; in inputType 0 they fill the multi-choice list
     * and are indexed by the checked item ids.
     */
    private ArrayList<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes;
    private Context context;
    private EditText symptomInput, feverInput;
    private ListView symptomList;
    private SymptomListAdapter adapter;
    /**
     * Parent type from the "leave_type" extra. Its name titles the screen, decides the input kind
     * and becomes the buffer's symptom name, and its id is stamped on each typed-in entry.
     */
    private StudentsShowLeaveTypeResponse.LeaveType leaveType;
    /**
     * Integer from the "mode" extra (0 when absent), passed unchanged to LeaveTypeBuffer.setType.
     */
    private int mode;
    private int inputType;  //0 for select, 1 for input fever value, 2 for input symptom name

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_symptom);
        // The casts assume the sender put an ArrayList of LeaveType and a single LeaveType;
        // leaveType must be non-null because initViews dereferences it immediately.
        leaveTypes = (ArrayList<StudentsShowLeaveTypeResponse.LeaveType>) getIntent().getSerializableExtra("leave_types");
        leaveType = (StudentsShowLeaveTypeResponse.LeaveType) getIntent().getSerializableExtra("leave_type");

        // Kept so the inner adapter can inflate rows; it is set before initViews creates that
        // adapter.
        context = this;
        mode = getIntent().getIntExtra("mode", 0);
        initViews();
    }

    private void initViews() {
        ImageView iv_top_bar_back = (ImageView) findViewById(R.id.iv_top_bar_back);
        iv_top_bar_back.setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        TextView tv_top_bar_title = (TextView) findViewById(R.id.tv_top_bar_title);
        tv_top_bar_title.setText(leaveType.getName());
        symptomList = (ListView) findViewById(R.id.lv_choose_symptom);
        feverInput = (EditText) findViewById(R.id.et_fever_input);
        View ll_fever = findViewById(R.id.ll_fever);
        symptomInput = (EditText) findViewById(R.id.et_symptom);
        // Either the name literal or id 91 is enough; this shows the free-text box, and inputType
        // 2 makes submit take the text as typed.
        if (leaveType.getName().equals("其它疾病") || leaveType.getId() == 91) {
            symptomInput.setVisibility(View.VISIBLE);
            symptomList.setVisibility(View.GONE);
            inputType = 2;
        } else if (leaveType.getName().equals("发热") || leaveType.getId() == 43) {
            ll_fever.setVisibility(View.VISIBLE);
            symptomList.setVisibility(View.GONE);
            inputType = 1;
        } else {
            // Every other type gets a multi-choice list over the whole leaveTypes list, unfiltered
            // by parent.
            symptomList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            adapter = new SymptomListAdapter(leaveTypes);
            symptomList.setAdapter(adapter);
            inputType = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right: //提交
                // Both fields are read whatever the inputType; submitSymptom uses only the one
                // that matches it.
                String symptom = symptomInput.getText().toString();
                String feverTemp = feverInput.getText().toString();
                submitSymptom(symptom, feverTemp);
                break;
        }
    }

    public void submitSymptom(String symptom, String feverTemp) {
        List<StudentsShowLeaveTypeResponse.LeaveType> types = new ArrayList<>();
        LeaveTypeBuffer leaveTypeBuffer = new LeaveTypeBuffer();
        // Empty input leaves fever at 0, which fails the range check. Only whole numbers 38
        // through 42 inclusive pass; for example "39" becomes a single entry named "39℃".
        if (inputType == 1) {
            int fever = 0;
            if (feverTemp != null && !"".equals(feverTemp)) {
                fever = Integer.valueOf(feverTemp);
            }
            if (fever < 38 || fever > 42) {
                Toast.makeText(MyApplication.getInstance(), R.string.please_input_normal_fever_temperature, Toast.LENGTH_SHORT).show();
                return;
            }
            // LeaveType is an inner class, so an enclosing response object is created just to
            // construct it.
            StudentsShowLeaveTypeResponse.LeaveType type = new StudentsShowLeaveTypeResponse().new LeaveType();
            type.setName(feverTemp + "℃");
            type.setId(leaveType.getId());
            types.add(type);
        } else if (inputType == 2) {
            // The symptom text is used as typed, with no emptiness check in this branch.
            StudentsShowLeaveTypeResponse.LeaveType type = new StudentsShowLeaveTypeResponse().new LeaveType();
            type.setName(symptom);
            type.setId(leaveType.getId());
            types.add(type);
        } else if (inputType == 0) {
            // Because the adapter reports stable ids equal to positions, checked ids are list
            // positions; checking rows 0 and 2 adds leaveTypes.get(0) and leaveTypes.get(2). With
            // nothing checked, a toast is shown and the screen stays open.
            if (symptomList.getCheckedItemCount() > 0 && symptomList.getCheckedItemIds() != null) {
                for (long i : symptomList.getCheckedItemIds()) {
                    types.add(leaveTypes.get((int) i));
                }
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.at_least_one_wrong, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        leaveTypeBuffer.setLeaveTypes(types);
        leaveTypeBuffer.setSymptomName(leaveType.getName());
        leaveTypeBuffer.setType(mode);
        // is_confirm is copied only when the sender included it; otherwise the buffer keeps its
        // own default.
        if (getIntent().hasExtra("is_confirm")) {
            leaveTypeBuffer.setIsConfirm(getIntent().getBooleanExtra("is_confirm", false));
        }
        // Posting happens before any finish call, so subscribers receive the buffer while this
        // screen still exists. The earlier symptom-type screen is closed through its static
        // instance, so the user returns past it.
        EventBus.getDefault().post(leaveTypeBuffer);
        if (SelectSymptomTypeActivity.instance != null) {
            SelectSymptomTypeActivity.instance.finish();
        }
        finish();

    }

    public class SymptomListAdapter extends BaseAdapter {
        private List<StudentsShowLeaveTypeResponse.LeaveType> items;

        public SymptomListAdapter(List<StudentsShowLeaveTypeResponse.LeaveType> leaveTypes) {
            this.items = leaveTypes;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the position as the id, together with hasStableIds true, is what makes
            // ListView.getCheckedItemIds return row positions; without stable ids it returns an
            // empty array.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored; ListView applies
            // the check state to the CheckedTextView itself.
            CheckedTextView view = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_lv_choose_leave_symptom, null);
            view.setText(items.get(position).getName());
            return view;
        }
    }
}
