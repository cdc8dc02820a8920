/*
 * Shows a ranked list of student summaries for the current class and lets the user like an entry.
 * The fragment's "type" argument decides what is loaded, and only type 0 issues a request. That
 * request fills the summaries list from either a cached or a live class summary response. A like
 * sends a praise request for that student. When the server reports success, the entry is marked as
 * praised and its count is raised locally, without reloading.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.YunduoCreateStudentPraiseRequest;
import net.pellato.android.duxue.entity.request.YunduoShowClassSummaryRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.YunduoShowClassSummaryResponse;
import net.pellato.android.duxue.entity.response.YunduoShowStudentSummaryResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.ExerciseRankAdapter;

public class ExerciseRankFragment extends Fragment implements ExerciseRankAdapter.OnLikeListener {
    private View rootView;
    private ListView listView;
    ExerciseRankAdapter adapter;
    private int type;

    /**
     * Created empty and handed to the adapter. It is cleared and refilled in place and never
     * reassigned, so this field always refers to the list given to the adapter.
     */
    List<YunduoShowStudentSummaryResponse.StudentYunduoSummary> summaries = new ArrayList<>();

    /**
     * Stores the position under the "type" argument, which loadData reads back. A value of 0 loads
     * the class summary; any other value leaves the list empty.
     */
    public static ExerciseRankFragment newInstance(int position) {
        ExerciseRankFragment fragment = new ExerciseRankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exercise_rank, null);
        listView = (ListView) rootView.findViewById(R.id.lv);
        adapter = new ExerciseRankAdapter(getActivity(), summaries);
        adapter.setLikeListener(this);
        listView.setAdapter(adapter);
        // Loading starts each time the view is created, after the adapter is attached, because the
        // callbacks call adapter.notifyDataSetChanged.
        loadData();
        return rootView;
    }

    private void loadData() {
        type = getArguments().getInt("type");
        if (type == 0) {
            ProgressDialog.getInstance().show(getActivity(), R.string.getting_data);

            YunduoShowClassSummaryRequest request = new YunduoShowClassSummaryRequest(Common.getInstance().getCurrentUserId(), Common.getInstance().getCurrentClassId(), new ResponseAdapter<YunduoShowClassSummaryResponse>() {
                // Both the onSuccess and onCache callbacks replace the whole list, so a later
                // response overwrites earlier contents instead of appending to them. A null
                // response or a null list leaves the current rows as they are.
                @Override
                public void onSuccess(YunduoShowClassSummaryResponse response) {
                    if (response != null && response.getStudentYunduoSummary() != null) {
                        summaries.clear();
                        summaries.addAll(response.getStudentYunduoSummary());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onCache(YunduoShowClassSummaryResponse response) {
                    if (response != null && response.getStudentYunduoSummary() != null) {
                        summaries.clear();
                        summaries.addAll(response.getStudentYunduoSummary());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFinish2() {
                    ProgressDialog.getInstance().dismiss();
                }
            });
            // Turns on Volley caching for this request; cached responses are handled by the
            // onCache callback above.
            request.setShouldCache(true);
            VolleyUtil.addRequest(request);
        }
    }

    @Override
    public void onLike(final int position) {
        // The position is final so that the callback updates the same row it was called for. This
        // dialog is dismissed in onFinish2.
        ProgressDialog.getInstance().show(getActivity(), R.string.wait_for_submit, false);

        VolleyUtil.addRequest(new YunduoCreateStudentPraiseRequest(adapter.getSummary(position).getStudentId(), Common.getInstance().getCurrentUserId(), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onSuccess(ResultResponse response) {
                if (response.isStatus()) {
                    // Updates the local model directly and then redraws instead of refetching the
                    // ranking. For example, a count of 4 becomes 5 and the row is flagged as
                    // praised.
                    summaries.get(position).setPraise(true);
                    summaries.get(position).setPraiseCount(summaries.get(position).getPraiseCount() + 1);
                    Toast.makeText(getActivity(), R.string.zan_success, Toast.LENGTH_SHORT).show();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), R.string.zan_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        }));
    }
}
