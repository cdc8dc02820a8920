/*
 * Lists the ranges (fences) set for a student and lets the user refresh, add, open or delete them.
 * The list comes from the "type_list" intent extra, or, when no "type" extra is given, from a
 * cached or live server request keyed by the "user_id" extra. Tapping a row or the add button
 * starts AddFenceActivity with the current list and passes on the locus, image and title extras. A
 * result from the add button's launch replaces the list. Deleting asks for confirmation and
 * removes the row only after the server confirms it. On creation, matching range notifications in
 * the local database are marked as read.
 */
package net.pellato.android.duxue.module.home.exercise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.bean.StudentYunduoRange;
import net.pellato.android.duxue.entity.request.YunduoDeleteStudentRangeRequest;
import net.pellato.android.duxue.entity.request.YunduoShowStudentRangeRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.YunduoShowStudentRangeResponse;
import net.pellato.android.duxue.module.home.exercise.adapter.FenceAdapter;

public class FenceActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    /**
     * Used by the adapter, the click handlers and the request callbacks. Whenever it is reassigned
     * to a new list, adapter.setRanges is called so the adapter gets the same list.
     */
    ArrayList<StudentYunduoRange> ranges;
    private boolean initialized;
    FenceAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fence);
        initViews();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_top_bar_title);
        titleText.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setOnClickListener(this);

        // The adapter and listeners are set up before any data arrives, since the loadRanges
        // callbacks refresh this adapter.
        listView = (ListView) findViewById(R.id.lv);
        ranges = new ArrayList<>();
        adapter = new FenceAdapter(this, ranges);
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override
            public void onDelete(int position) {
                confirmDelete(position);
            }
        });
        listView.setAdapter(adapter);
        // The empty view is shown whenever the adapter has no rows, including before the first
        // response.
        listView.setEmptyView(findViewById(R.id.empty));
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRanges();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // Type 2 and the tapped position are sent here; the add button sends type 0 or 1
                // and no position. This launch is not for a result, so it never reaches
                // onActivityResult.
                bundle.putInt("type", 2);
                bundle.putSerializable("type_list", ranges);
                bundle.putInt("position", position);
                bundle.putSerializable("student_yunduo_locuses", getIntent().getSerializableExtra("student_yunduo_locuses"));
                bundle.putString("image_path", getIntent().getStringExtra("image_path"));
                bundle.putString("title", getIntent().getStringExtra("title"));
                openActivityWithBundle(AddFenceActivity.class, bundle);
            }
        });

        // Without a passed-in list the ranges are loaded from the server
        if (getIntent().getIntExtra("type", -1) == -1) {
            loadRanges();
        } else {
            // The passed list replaces the empty one created above, so the adapter has to be given
            // it explicitly.
            ranges = (ArrayList<StudentYunduoRange>) getIntent().getSerializableExtra("type_list");
            adapter.setRanges(ranges);
            adapter.notifyDataSetChanged();
        }

        markNotificationsRead();
    }

    /**
     * In a single update, marks as read every unread stored notification of type range_in or
     * range_out for this app id and the current user whose class_id equals
     * NormalUtil.getCurrentUserId() or 0. A SQLException is caught and ignored.
     */
    private void markNotificationsRead() {
        try {
            UpdateBuilder dao = DatabaseHelper.getInstance().getDao(Notification.class).updateBuilder();
            Where wb = dao.where();
            // All five conditions are joined with AND, and each or() group accepts either of its
            // two values.
            wb.and(
                    wb.eq("app_id", AppConfig.getInstance().getClientId()),
                    wb.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    wb.or(wb.eq("class_id", NormalUtil.getCurrentUserId()), wb.eq("class_id", 0)),
                    wb.or(wb.eq("type", "range_in"), wb.eq("type", "range_out")),
                    wb.eq("read_status", false)
            );
            dao.updateColumnValue("read_status", true);
            dao.update();
        } catch (SQLException e) {
        }
    }

    /**
     * Starts both the progress dialog and the swipe spinner, because this runs both at start-up
     * and on pull-to-refresh; onFinish2 stops both. The list is cleared and refilled in place, so
     * a response with a null list leaves it empty.
     */
    final void loadRanges() {
        ProgressDialog.getInstance().show(FenceActivity.this, R.string.getting_data);
        swipeRefreshLayout.setRefreshing(true);
        // Without a "user_id" extra, the request is made for id 0.
        YunduoShowStudentRangeRequest request = new YunduoShowStudentRangeRequest(getIntent().getIntExtra("user_id", 0), new ResponseAdapter<YunduoShowStudentRangeResponse>() {
            @Override
            public void onSuccess(YunduoShowStudentRangeResponse response) {
                ranges.clear();
                if (response.getSchoolStudentTransfers() != null) {
                    ranges.addAll(response.getSchoolStudentTransfers());
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCache(YunduoShowStudentRangeResponse response) {
                ranges.clear();
                if (response.getSchoolStudentTransfers() != null) {
                    ranges.addAll(response.getSchoolStudentTransfers());
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            case R.id.iv_top_bar_right:
                Bundle bundle = new Bundle();
                // Example: with no ranges the add screen gets type 0, and with three ranges it
                // gets type 1; the full list is sent in both cases.
                bundle.putInt("type", ranges.isEmpty() ? 0 : 1);
                bundle.putSerializable("type_list", ranges);
                bundle.putSerializable("student_yunduo_locuses", getIntent().getSerializableExtra("student_yunduo_locuses"));
                bundle.putString("image_path", getIntent().getStringExtra("image_path"));
                bundle.putString("title", getIntent().getStringExtra("title"));
                // Request code 1 is the only code that onActivityResult handles.
                openActivityForResultWithBundle(AddFenceActivity.class, bundle, 1);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result that carries data replaces the list; any other result leaves ranges
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1:
                    // The returned list is a different object from the current one, so setRanges
                    // is needed before the adapter can show it.
                    ranges = (ArrayList<StudentYunduoRange>) data.getSerializableExtra("type_list");
                    adapter.setRanges(ranges);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    final void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.are_you_want_delete);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                adapter.closeItem(position);
                ProgressDialog.getInstance().show(FenceActivity.this, R.string.deleting, false);
                // The row is removed only in onSuccess when the status is true. A false status
                // shows the failure toast, and a null response shows nothing; in both cases the
                // row stays.
                VolleyUtil.addRequest(new YunduoDeleteStudentRangeRequest(ranges.get(position).getId(), new ResponseAdapter<ResultResponse>() {
                    @Override
                    public void onSuccess(ResultResponse response) {
                        if (response != null) {
                            if (response.isStatus()) {
                                ranges.remove(position);
                                adapter.notifyDataSetChanged();
                                showToastResId(R.string.delete_success);
                            } else {
                                showToastResId(R.string.delete_failed);
                            }
                        }
                    }

                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                    }
                }));
            }
        });
        // A null listener for Cancel only closes the dialog, so the list and the server stay
        // unchanged.
        builder.setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }
}
