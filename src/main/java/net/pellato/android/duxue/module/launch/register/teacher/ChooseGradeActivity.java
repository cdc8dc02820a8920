/*
 * Lets a teacher pick school grades from a list and returns the choice to the caller under the
 * result extra "grades". The grades come from a "grades" extra passed in, or, when that extra is
 * absent, from a server request that fills an initially empty list. The response listener refills
 * the shared grades list in place and notifies the adapter built on it. There are two exits.
 * Tapping a row's title returns that single grade at once. The top-bar right button returns every
 * checked row as an ArrayList, or shows a toast if none is checked.
 */
package net.pellato.android.duxue.module.launch.register.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.TeachersShowSchoolGradeRequest;
import net.pellato.android.duxue.entity.response.TeachersShowSchoolGradeResponse;

public class ChooseGradeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ChooseGradeActivity.class.getSimpleName();

    private TextView titleView;
    private ListView listView;
    private View emptyView;

    private GradesListAdapter adapter;
    ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade> grades;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_classes);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("grades")) {
            // This is an unchecked cast: the caller must pass an ArrayList of SchoolGrade. No
            // server request is made on this path.
            grades = (ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade>) intent.getSerializableExtra("grades");
        } else {
            requestGrades();
            grades = new ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade>();
        }

        initViews();
        initAdapter();
    }

    //  Initialize views.
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.choose_group);

        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);

        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_choose_classes);

        emptyView = findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
    }

    private void initAdapter() {
        adapter = new GradesListAdapter(grades, this);
        listView.setAdapter(adapter);
    }

    private void requestGrades() {
        TeachersShowSchoolGradeRequest request = new TeachersShowSchoolGradeRequest(
                new TeachersShowTeacherClassesResponseListener()
        );
        request.setShouldCache(true);
        // The request is queued with this class's simple name as its tag.
        VolleyUtil.add(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                // Checked ids come from the adapter's getItemId, which returns the row position.
                // Each id can therefore be used directly as an index into grades.
                int checkedCount = listView.getCheckedItemCount();

                if (checkedCount > 0 && listView.getCheckedItemIds() != null) {
                    long[] ids = listView.getCheckedItemIds();
                    ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade> comparedGrades =
                            new ArrayList<TeachersShowSchoolGradeResponse.SchoolGrade>();
                    for (long id : ids) {
                        // For example, with rows 0 and 2 checked, ids is {0, 2}, so comparedGrades
                        // holds grades.get(0) and grades.get(2), in the order the ids are
                        // returned.
                        comparedGrades.add(grades.get((int) id));
                    }

                    Intent intent = new Intent();
                    // This branch returns an ArrayList of grades, whereas a tap on a row title
                    // returns a single grade under the same key.
                    intent.putExtra("grades", comparedGrades);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // If nothing is checked, the activity stays open and only this toast is shown.
                    Toast.makeText(MyApplication.getInstance(), R.string.least_choose_one,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Listener for the response of school grades.
     */
    private class TeachersShowTeacherClassesResponseListener implements ResponseListener {

        @Override
        public void onStart() {
            LogUtil.e(TAG, "onStart");
        }

        @Override
        public void onSuccess(Object response) {
            handleGradesResponse((TeachersShowSchoolGradeResponse) response);
        }

        @Override
        public void onCache(Object response) {
            onGradesLoaded((TeachersShowSchoolGradeResponse) response);
        }

        /**
         * Cached data replaces the list only when it is non-empty. A null or empty cached response
         * changes nothing and shows no message.
         */
        public void onGradesLoaded(TeachersShowSchoolGradeResponse response) {
            if (response != null
                    && response.getSchoolGrades() != null
                    && response.getSchoolGrades().size() != 0) {
                grades.clear();
                grades.addAll(response.getSchoolGrades());
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Unlike the cache path, an empty or missing fresh result shows the no_teach_class toast
         * and keeps the current list.
         */
        public void handleGradesResponse(TeachersShowSchoolGradeResponse response) {
            LogUtil.e(TAG, "onResponse");
            if (response != null &&
                    response.getSchoolGrades() != null &&
                    response.getSchoolGrades().size() != 0) {
                grades.clear();
                grades.addAll(response.getSchoolGrades());
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(
                        MyApplication.getInstance(),
                        R.string.no_teach_class,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {

        }

        @Override
        public void onError(VolleyError e) {
            // A CustomError with non-empty error text shows that text. Every other case,
            // CustomError or not, falls back to internet_error.
            if (e instanceof CustomError) {
                CustomError error = (CustomError) e;
                if (error != null
                        && error.getResponse() != null
                        && error.getResponse().getError() != null
                        && !TextUtils.isEmpty(error.getResponse().getError().getError())) {
                    Toast.makeText(
                            MyApplication.getInstance(),
                            ((CustomError) e).getResponse().getError().getError(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    public class GradesListAdapter extends BaseAdapter {
        /**
         * This is the same list object the activity passes in, so the listener's in-place refills
         * are visible here.
         */
        private List<TeachersShowSchoolGradeResponse.SchoolGrade> grades;

        private Context context;

        @Override
        public Object getItem(int position) {
            return getGrade(position);
        }

        public GradesListAdapter(List<TeachersShowSchoolGradeResponse.SchoolGrade> grades, Context context) {
            this.grades = grades;
            this.context = context;
        }

        @Override
        public int getCount() {
            return grades.size();
        }

        public TeachersShowSchoolGradeResponse.SchoolGrade getGrade(int position) {
            return grades.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions and are declared stable. The checked-id lookup in onClick
            // depends on this mapping.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_choose_grade, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.ctv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            final TeachersShowSchoolGradeResponse.SchoolGrade grade = getGrade(position);
            viewHolder.titleView.setText(grade.getGradeName());
            // Each bind attaches a fresh listener that captures this row's position. Tapping the
            // title returns that one grade immediately, bypassing the checked-items path.
            viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    LogUtil.d("坚挺到了", "坚挺到了");
                    Intent mIntent = new Intent();
                    // The grade is read from the activity's grades list, which initAdapter handed
                    // to this adapter.
                    mIntent.putExtra("grades", (Serializable) ChooseGradeActivity.this.grades.get(position));
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            TextView titleView;
        }

    }
}
