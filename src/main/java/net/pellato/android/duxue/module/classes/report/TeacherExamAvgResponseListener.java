/*
 * Receives the class average data for the exam selected in TeacherScoreDetailActivity and writes
 * it into that activity's fields. Cached and fresh responses run the same steps. The listener
 * takes the response average. When a history list is present, it stores that list, builds its
 * display texts with computeAvgPercentages and makes the history entry at the activity's position
 * the current average. It then stores the exam levels reversed and refreshes the average page.
 * Errors show the server message when there is one, otherwise a generic network toast. onStart and
 * onFinish2 do nothing, so this request shows no progress dialog.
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
import net.pellato.android.duxue.entity.response.ExamShowClassExamAvgResponse;

class TeacherExamAvgResponseListener implements ResponseListener {

    /**
     * Every write lands here; the pages read these fields through the activity's getters.
     */
    final TeacherScoreDetailActivity detailActivity;

    TeacherExamAvgResponseListener(TeacherScoreDetailActivity teacherScoreDetailActivity) {
        this.detailActivity = teacherScoreDetailActivity;
    }

    @Override
    public void onCache(Object response) {
        showAvgScores((ExamShowClassExamAvgResponse) response);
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
        refreshAvgScores((ExamShowClassExamAvgResponse) response);
    }

    public void showAvgScores(ExamShowClassExamAvgResponse response) {
        if (response != null) {
            // This value is kept only when the history list is null or empty; otherwise it is
            // overwritten below.
            this.detailActivity.currentAvgScore = response.getAvgScore();
            if (!(response.getHistoryAvgScores() == null || response.getHistoryAvgScores() == null)) {
                if (response.getHistoryAvgScores().size() > 0) {
                    // Must be stored before computeAvgPercentages, which reads and annotates the
                    // activity's historyAvgScores field instead of taking a parameter.
                    this.detailActivity.historyAvgScores = response.getHistoryAvgScores();
                    // 计算 (历史平均分+环比)
                    this.detailActivity.computeAvgPercentages();
                    // position was set by the exam list listener, so the history is read as
                    // aligned with the exam list index; with three exams, position is 2 and the
                    // third history entry becomes current.
                    this.detailActivity.currentAvgScore = this.detailActivity.historyAvgScores.get(this.detailActivity.position);
                }
            }
            if (response.getSchoolExamLevels() != null && response.getSchoolExamLevels().size() > 0) {
                // Reverses the response's own list in place before a reference to it is kept.
                Collections.reverse(response.getSchoolExamLevels()); // 逆序
                this.detailActivity.schoolExamLevels = response.getSchoolExamLevels();
            }
            // Runs even when neither list was usable, so the page still redraws with the response
            // average.
            this.detailActivity.refreshAvgFragment();
        }
    }

    public void refreshAvgScores(ExamShowClassExamAvgResponse response) {
        if (response != null) {
            // Same steps as showAvgScores, applied to the fresh response.
            this.detailActivity.currentAvgScore = response.getAvgScore();
            if (!(response.getHistoryAvgScores() == null || response.getHistoryAvgScores() == null)) {
                if (response.getHistoryAvgScores().size() > 0) {
                    this.detailActivity.historyAvgScores = response.getHistoryAvgScores();
                    // 计算 (历史平均分+环比)
                    this.detailActivity.computeAvgPercentages();
                    this.detailActivity.currentAvgScore = this.detailActivity.historyAvgScores.get(this.detailActivity.position);
                }
            }
            if (response.getSchoolExamLevels() != null && response.getSchoolExamLevels().size() > 0) {
                Collections.reverse(response.getSchoolExamLevels()); // 逆序
                this.detailActivity.schoolExamLevels = response.getSchoolExamLevels();
            }
            this.detailActivity.refreshAvgFragment();
        }
    }
}
