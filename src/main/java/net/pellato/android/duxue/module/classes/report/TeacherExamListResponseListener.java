/*
 * Receives the list of a class's exams for the subject shown in TeacherScoreDetailActivity. A
 * usable response is stored reversed in the activity and the selection moves to its last index.
 * The attached page is then told, and the average request for that exam is sent, so averages are
 * fetched only after an exam list arrives. A null or empty response changes nothing and sends no
 * average request. Errors toast the server message when present, else a generic network message.
 */
package net.pellato.android.duxue.module.classes.report;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.Collections;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ExamShowClassExamListResponse;

class TeacherExamListResponseListener implements ResponseListener {

    /**
     * Shares state with TeacherExamAvgResponseListener through the activity's package fields
     * exams, position and currentExam.
     */
    final TeacherScoreDetailActivity detailActivity;

    TeacherExamListResponseListener(TeacherScoreDetailActivity teacherScoreDetailActivity) {
        this.detailActivity = teacherScoreDetailActivity;
    }

    @Override
    public void onCache(Object response) {
        showExamList((ExamShowClassExamListResponse) response);
    }

    @Override
    public void onError(VolleyError error) {
        if (error instanceof CustomError) {
            CustomError customError = (CustomError) error;
            if (!(customError == null || customError.getResponse() == null || customError.getResponse().getError() == null)) {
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
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(Object response) {
        refreshExamList((ExamShowClassExamListResponse) response);
    }

    public void showExamList(ExamShowClassExamListResponse response) {
        if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
            // The activity keeps the response's own list, and the reverse below changes that same
            // object.
            this.detailActivity.exams = response.getSchoolStudentExams();
            Collections.reverse(this.detailActivity.exams); // 逆序
            // The last index is also where tv_current jumps; with five exams it is 4.
            this.detailActivity.position = this.detailActivity.exams.size() - 1; // 设置默认position
            this.detailActivity.currentExam = this.detailActivity.exams.get(this.detailActivity.position);
            // Only the page last attached or shown hears of the new list. The list can arrive
            // before any page has attached; each page reads the current exam when it is created.
            if (this.detailActivity.listener != null) {
                this.detailActivity.listener.onDataChanged();
            }
            // Needs currentExam set above, because the request uses its exam id. A cached delivery
            // and a fresh delivery each send their own average request.
            this.detailActivity.requestAvgScore();
        }
    }

    public void refreshExamList(ExamShowClassExamListResponse response) {
        if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
            // Same steps as showExamList for the fresh response, including resetting any position
            // the user had moved to.
            this.detailActivity.exams = response.getSchoolStudentExams();
            Collections.reverse(this.detailActivity.exams); // 逆序
            this.detailActivity.position = this.detailActivity.exams.size() - 1; // 设置默认position
            this.detailActivity.currentExam = this.detailActivity.exams.get(this.detailActivity.position);
            if (this.detailActivity.listener != null) {
                this.detailActivity.listener.onDataChanged();
            }
            this.detailActivity.requestAvgScore();
        }
    }
}
