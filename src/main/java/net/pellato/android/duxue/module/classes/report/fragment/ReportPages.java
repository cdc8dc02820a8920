package net.pellato.android.duxue.module.classes.report.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

import net.pellato.android.duxue.entity.response.ExamShowClassExamListResponse;
import net.pellato.android.duxue.module.classes.report.TeacherScoreDetailActivity;

final class ReportPages {

    private ReportPages() {
    }

    /**
     * The activity tells one listener that the exam list arrived: the page on screen, which
     * registers when it attaches or comes into view.
     */
    static void listenIfVisible(Fragment page, Activity activity) {
        if (page.getUserVisibleHint() && activity instanceof TeacherScoreDetailActivity) {
            ((TeacherScoreDetailActivity) activity).setOnDataChangedListener((TeacherScoreDetailActivity.OnDataChangedListener) page);
        }
    }

    /**
     * True when the page came into view with its views made, so it should show the current exam.
     */
    static boolean becameVisible(Fragment page, boolean visible) {
        if (visible && page.getActivity() instanceof TeacherScoreDetailActivity) {
            ((TeacherScoreDetailActivity) page.getActivity()).setOnDataChangedListener((TeacherScoreDetailActivity.OnDataChangedListener) page);
            return page.getView() != null;
        }
        return false;
    }

    static ExamShowClassExamListResponse.StudentExam currentExam(Fragment page) {
        if (page.getActivity() instanceof TeacherScoreDetailActivity) {
            return ((TeacherScoreDetailActivity) page.getActivity()).getCurrentExam();
        }
        return null;
    }
}
