/*
 * Lets a user pick one or more classes from a list passed in by intent, then returns the picked
 * ones. onCreate reads "classes", marks the ids in "change_class" as checked and, when
 * "can_not_cancel" is set, locks those starting ids. Row taps toggle ids in checkedIds and redraw
 * the list, and the adapter draws each checkbox from that set. The top-bar right button builds the
 * result in list order and refuses an empty choice.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;

public class ChooseClassesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The full list shown. The adapter and the click handler index into it by row position, so it
     * must not be null once onCreate has run.
     */
    private ArrayList<TeachersShowTeacherClassesResponse.Clazz> classes;
    /**
     * Chosen classes are kept by id, not by object, so entries from change_class match list
     * entries even when they are different instances.
     */
    private final Set<Integer> checkedIds = new HashSet<>();
    /**
     * Ids that can't be unchecked. It is filled only when can_not_cancel is true and stays a
     * subset of checkedIds, because removal skips fixed ids.
     */
    private final Set<Integer> fixedIds = new HashSet<>();
    private ClassesAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_homework_classes);

        // The cast is unchecked. A missing extra falls back to an empty list, which shows the
        // empty view.
        classes = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) getIntent().getSerializableExtra("classes");
        if (classes == null) {
            classes = new ArrayList<>();
        }
        // Ids in change_class that aren't in classes still go into checkedIds, but they never
        // reach the result, which walks classes.
        ArrayList<TeachersShowTeacherClassesResponse.Clazz> chosen = (ArrayList<TeachersShowTeacherClassesResponse.Clazz>) getIntent().getSerializableExtra("change_class");
        if (chosen != null) {
            for (TeachersShowTeacherClassesResponse.Clazz clazz : chosen) {
                checkedIds.add(clazz.getId());
            }
        }
        // With can_not_cancel the classes chosen on entry stay chosen.
        if (getIntent().getBooleanExtra("can_not_cancel", false)) {
            fixedIds.addAll(checkedIds);
        }

        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.please_choose_class);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_classes);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new ClassesAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with ids 3 and 5 checked and 3 fixed, tapping 3 shows a toast and keeps
                // it checked, tapping 5 unchecks it, and tapping 7 checks it.
                int classId = classes.get(position).getId();
                if (checkedIds.contains(classId)) {
                    if (fixedIds.contains(classId)) {
                        Toast.makeText(MyApplication.getInstance(), R.string.choose_class_fixed, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    checkedIds.remove(classId);
                } else {
                    checkedIds.add(classId);
                }
                // Redraws every row so getView re-reads checkedIds.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                ArrayList<TeachersShowTeacherClassesResponse.Clazz> result = new ArrayList<>();
                // Walking classes rather than checkedIds keeps the result in list order.
                for (TeachersShowTeacherClassesResponse.Clazz clazz : classes) {
                    if (checkedIds.contains(clazz.getId())) {
                        result.add(clazz);
                    }
                }
                if (result.isEmpty()) {
                    Toast.makeText(MyApplication.getInstance(), R.string.please_choose_class, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                // The result goes back under the same "classes" key used for input.
                data.putExtra("classes", result);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }

    private class ClassesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classes.size();
        }

        @Override
        public Object getItem(int position) {
            return classes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return classes.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseClassesActivity.this).inflate(R.layout.item_choose_option, parent, false);
            }
            // Rows are recycled, so the checkbox state is set on every call, not only when the
            // view is inflated.
            TeachersShowTeacherClassesResponse.Clazz clazz = classes.get(position);
            ((TextView) convertView.findViewById(R.id.tv_option_name)).setText(clazz.getClassName());
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_option);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(checkedIds.contains(clazz.getId()));
            return convertView;
        }
    }
}
