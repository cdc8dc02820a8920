/*
 * Shows the class exam statistics for the signed-in user as a list and opens a detail screen for a
 * tapped row. onCreate builds the views and the row list, then loadScores queues a cacheable
 * request keyed by the current user id. The request's listener fills the studentExams list from
 * cached or network responses and refreshes the adapter. A progress dialog is shown when the
 * request starts and dismissed when it finishes, and errors appear as a toast that prefers the
 * server's own message. The back arrow in the top bar just finishes the activity.
 */
package net.pellato.android.duxue.module.classes.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.ExamShowClassExamStatisticsRequest;
import net.pellato.android.duxue.entity.response.ExamShowClassExamStatisticsResponse;
import net.pellato.android.duxue.module.classes.report.adapter.TeacherScoresListAdapter;

public class TeacherScoresListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Also serves as the tag the request is queued under in VolleyUtil.
     */
    private static final String TAG = TeacherScoresListActivity.class.getSimpleName();
    private ListView listView;
    private View emptyView;
    Activity activity;
    TeacherScoresListAdapter adapter;
    /**
     * Row data, filled in place by the response callbacks; the position from a row click indexes
     * straight into this list.
     */
    List<ExamShowClassExamStatisticsResponse.StudentExam> studentExams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so it happens ahead of any view inflation.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_scores_list);
        // Must be set before initViews, since the adapter, the click listener and later the
        // progress dialog all use it.
        activity = this;
        initViews();
        loadScores();
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        emptyView = findViewById(R.id.empty);
        listView = (ListView) findViewById(R.id.lv_scores);
        studentExams = new ArrayList<>();
        adapter = new TeacherScoresListAdapter(studentExams, activity);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity,TeacherScoreDetailActivity.class);
                // The cast needs StudentExam to be Serializable at run time, or it throws
                // ClassCastException; the row is passed under the key "exam".
                intent.putExtra("exam",(Serializable) studentExams.get(position));
                startActivity(intent);
            }
        });
    }

    private void loadScores() {
        ExamShowClassExamStatisticsRequest request = new ExamShowClassExamStatisticsRequest(NormalUtil.getCurrentUserId(), new ResponseListener<ExamShowClassExamStatisticsResponse>() {

            @Override
            public void onSuccess(ExamShowClassExamStatisticsResponse response) {
                refreshScores(response);
            }

            @Override
            public void onCache(ExamShowClassExamStatisticsResponse response) {
                updateScores(response);
            }

            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(activity, "读取中....");
            }

            // Cache path: replaces the rows only when the response holds at least one exam, so a
            // null or empty cached result leaves the current list as it is.
            public void updateScores(ExamShowClassExamStatisticsResponse response) {
                if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
                    studentExams.clear();
                    studentExams.addAll(response.getSchoolStudentExams());
                    adapter.notifyDataSetChanged();
                }
            }

            // Network path: any non-null response replaces the rows, and a null exam list clears
            // them so the list's empty view shows; a null response changes nothing.
            public void refreshScores(ExamShowClassExamStatisticsResponse response){
                if (response != null) {
                    studentExams.clear();
                    if (response.getSchoolStudentExams() != null) {
                        studentExams.addAll(response.getSchoolStudentExams());
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A CustomError carrying a non-empty server error text is shown as is and returns
                // early; every other failure, including a blank text, falls through to the generic
                // network message.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null) {
                        if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                            Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {
                // Closes the dialog opened in onStart.
                ProgressDialog.getInstance().dismiss();
            }
        });
        // Enables Volley's response cache for this request, which the onCache handler above
        // depends on.
        request.setShouldCache(true);
        VolleyUtil.addToRequestQueue(request, TAG);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
