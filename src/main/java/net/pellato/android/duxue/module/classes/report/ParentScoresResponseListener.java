/*
 * Handles the parent score list request for ParentScoresListActivity. onStart shows the shared
 * progress dialog on the activity and onFinish2 dismisses it. Cached and fresh responses go
 * through the same copy step into the activity's scores list, followed by an adapter refresh. A
 * failure shows the server's own error text when a CustomError carries one, and a generic network
 * message otherwise.
 */
package net.pellato.android.duxue.module.classes.report;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.response.ExamShowMyExamStatisticsResponse;

class ParentScoresResponseListener implements ResponseListener {

    /**
     * Gives access to the activity's scores list, adapter and context, which this listener writes
     * into directly.
     */
    final ParentScoresListActivity listActivity;

    ParentScoresResponseListener(ParentScoresListActivity parentScoresListActivity) {
        this.listActivity = parentScoresListActivity;
    }

    @Override
    public void onCache(Object response) {
        showScores((ExamShowMyExamStatisticsResponse) response);
    }

    @Override
    public void onError(VolleyError error) {
        // Only a CustomError can carry a server message; any other VolleyError, or a CustomError
        // lacking a response, error object or text, falls through to the generic toast.
        if (error instanceof CustomError) {
            CustomError customError = (CustomError) error;
            if (!(customError == null || customError.getResponse() == null || customError.getResponse().getError() == null)) {
                if (!TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    // Returning here keeps the generic toast from showing as well.
                    return;
                }
            }
        }
        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish2() {
        ProgressDialog.getInstance().dismiss();
    }

    @Override
    public void onStart() {
        ProgressDialog.getInstance().show(this.listActivity.activity, R.string.progressing);
    }

    @Override
    public void onSuccess(Object response) {
        updateScores((ExamShowMyExamStatisticsResponse) response);
    }

    public void showScores(ExamShowMyExamStatisticsResponse response) {
        // A null response or an empty exam list leaves the current rows as they are, so rows shown
        // earlier stay on screen rather than being cleared.
        if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
            // clear and addAll keep the list object the adapter holds; assigning a new list would
            // leave the adapter showing the old one.
            this.listActivity.scores.clear();
            this.listActivity.scores.addAll(response.getSchoolStudentExams());
            this.listActivity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same rule and steps as showScores, applied to the fresh response.
     */
    public void updateScores(ExamShowMyExamStatisticsResponse response) {
        if (response != null && response.getSchoolStudentExams() != null && response.getSchoolStudentExams().size() > 0) {
            this.listActivity.scores.clear();
            this.listActivity.scores.addAll(response.getSchoolStudentExams());
            this.listActivity.adapter.notifyDataSetChanged();
        }
    }
}
