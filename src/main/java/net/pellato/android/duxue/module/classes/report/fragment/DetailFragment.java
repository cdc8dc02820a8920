/*
 * One page of the teacher's score report, listing each student's result for the exam chosen in the
 * host TeacherScoreDetailActivity. loadDetail takes the current exam from ReportPages and requests
 * its class detail through Volley with the current user's id. showStudents then replaces the
 * contents of the list the adapter reads. Loading starts after the activity is created, when the
 * page becomes visible with its views built, and when the activity reports new data while this
 * page is its listener.
 */
package net.pellato.android.duxue.module.classes.report.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ExamShowClassExamDetailRequest;
import net.pellato.android.duxue.entity.response.ExamShowClassExamDetailResponse;
import net.pellato.android.duxue.entity.response.ExamShowClassExamListResponse;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;
import net.pellato.android.duxue.module.classes.report.adapter.TeacherExamDetailListAdapter;

public class DetailFragment extends Fragment implements TeacherScoreDetailActivity.OnDataChangedListener {

    private static final String TAG = DetailFragment.class.getSimpleName();

    /**
     * Handed to the adapter by reference and refilled in place, so it must never be reassigned.
     */
    private List<ExamShowClassExamDetailResponse.Student> students = new ArrayList<>();
    private TeacherExamDetailListAdapter adapter;
    private ListView listView;

    public static DetailFragment getInstance() {
        return new DetailFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Becomes the activity's data listener at attach time only when it is already the visible
        // page.
        ReportPages.listenIfVisible(this, activity);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when the view already exists; a page shown before its view is built loads
        // later from onActivityCreated.
        if (ReportPages.becameVisible(this, isVisibleToUser)) {
            loadDetail();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_score_detail, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_detail);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        // The adapter is created here, so it stays null until the view exists, which is why
        // loadDetail checks it.
        adapter = new TeacherExamDetailListAdapter(students, inflater.getContext());
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDetail();
    }

    @Override
    public void onDataChanged() {
        loadDetail();
    }

    public void loadDetail() {
        ExamShowClassExamListResponse.StudentExam exam = ReportPages.currentExam(this);
        // No request is sent without a chosen exam or before the adapter exists.
        if (exam == null || adapter == null) {
            return;
        }
        ExamShowClassExamDetailRequest request = new ExamShowClassExamDetailRequest(NormalUtil.getCurrentUserId(), exam.getExamId(),
                new ResponseListener<ExamShowClassExamDetailResponse>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(ExamShowClassExamDetailResponse response) {
                        showStudents(response);
                    }

                    @Override
                    public void onSuccess(ExamShowClassExamDetailResponse response) {
                        showStudents(response);
                    }

                    @Override
                    public void onFinish2() {
                    }

                    @Override
                    public void onError(VolleyError error) {
                        VolleyUtil.showError(error);
                    }
                });
        // The cached and fresh responses both go through showStudents, which clears the list
        // first, so a second delivery replaces the first.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request, TAG);
    }

    private void showStudents(ExamShowClassExamDetailResponse response) {
        // A response arriving after the fragment has left its activity is dropped.
        if (!isAdded()) {
            return;
        }
        students.clear();
        // A null response or null student list leaves the list empty, so the list's empty view
        // shows.
        if (response != null && response.getSchoolStudentExams() != null) {
            students.addAll(response.getSchoolStudentExams());
        }
        adapter.notifyDataSetChanged();
    }
}
