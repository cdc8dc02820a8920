/*
 * Lets a teacher pick one subject and returns it. onCreate sets up the list, then starts a request
 * whose cached and fresh replies both go through showCurriculums, which replaces the rows and
 * redraws. Tapping a row returns that curriculum under "curriculum" and closes the screen. The
 * layout is shared with the class chooser, so its confirm button and row checkboxes are hidden.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherCurriculumRequest;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherCurriculumResponse;

public class ChooseCurriculumActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChooseCurriculumActivity.class.getSimpleName();

    /**
     * Starts empty, so the adapter reports no rows and the empty view shows until a reply arrives.
     */
    private List<TeachersShowTeacherCurriculumResponse.Curriculum> curriculums = new ArrayList<>();
    private CurriculumAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_choose_homework_classes);

        ((TextView) findViewById(R.id.tv_top_bar_title)).setText(R.string.please_choose_subject);
        // A single tap picks the subject, so the confirm button of the shared layout is not
        // needed.
        findViewById(R.id.tv_top_bar_right).setVisibility(View.GONE);
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_classes);
        listView.setEmptyView(findViewById(R.id.empty));
        adapter = new CurriculumAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // position indexes curriculums directly; the list and the adapter stay in step
                // because both read the same field.
                data.putExtra("curriculum", curriculums.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Called after the adapter is created, since showCurriculums calls
        // adapter.notifyDataSetChanged.
        loadCurriculums();
    }

    private void loadCurriculums() {
        TeachersShowTeacherCurriculumRequest request = new TeachersShowTeacherCurriculumRequest(
                new ResponseListener<TeachersShowTeacherCurriculumResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(TeachersShowTeacherCurriculumResponse response) {
                        // A cached reply and a fresh one take the same path, so the fresh rows
                        // replace the cached ones when they arrive.
                        showCurriculums(response);
                    }

                    @Override
                    public void onSuccess(TeachersShowTeacherCurriculumResponse response) {
                        showCurriculums(response);
                    }

                    @Override
                    public void onFinish2() {
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On error the rows are left as they were, so any cached rows stay
                        // visible.
                        VolleyUtil.showError(error);
                    }
                });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showCurriculums(TeachersShowTeacherCurriculumResponse response) {
        // A null reply or a missing list leaves the current rows untouched instead of clearing
        // them.
        if (response == null || response.getCurriculums() == null) {
            return;
        }
        // Clearing before adding means a second reply replaces the rows instead of appending
        // duplicates.
        curriculums.clear();
        curriculums.addAll(response.getCurriculums());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_top_bar_back) {
            finish();
        }
    }

    private class CurriculumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return curriculums.size();
        }

        @Override
        public Object getItem(int position) {
            return curriculums.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the curriculum id, not the position.
            return curriculums.get(position).getCurriculumId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseCurriculumActivity.this).inflate(R.layout.item_choose_option, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_option_name)).setText(curriculums.get(position).getCurriculumName());
            // Choice is single, so the shared row layout's checkbox is hidden on every bind,
            // recycled rows included.
            convertView.findViewById(R.id.cb_option).setVisibility(View.GONE);
            return convertView;
        }
    }
}
