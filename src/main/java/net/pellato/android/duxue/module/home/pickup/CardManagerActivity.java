/*
 * Lists the transfer cards of the student in the "student_id" extra and lets the user add or
 * delete them. transferLogs is the list handed to CardManagerAdapter. loadTransferLogs appends the
 * server's list at start. onAdd opens BindCardActivity with request code 1, and onActivityResult
 * appends the "classes" entry it returns. delete removes the entry at a given position after the
 * server confirms. Each change is followed by notifyDataSetChanged so the list redraws, and the
 * R.id.empty view appears when the list is empty.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.ResponseAdapter;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;
import net.pellato.android.duxue.entity.request.ClassesDeleteSchoolStudentTransferCardRequest;
import net.pellato.android.duxue.entity.request.ShowSchoolStudentTransferCardRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferCardResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.CardManagerAdapter;

public class CardManagerActivity extends BaseActivity implements View.OnClickListener, CardManagerAdapter.OnAddListener {
    private static final String TAG = CardManagerActivity.class.getSimpleName();
    private TextView titleView;

    CardManagerAdapter adapter;
    private ListView listView;
    /**
     * Given to the adapter at creation; every edit below is followed by notifyDataSetChanged.
     */
    List<SchoolStudentTransferLog> transferLogs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_manage);
        initViews();
    }


    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        // The title joins the student_name extra, R.string.is and R.string.check_card; a missing
        // name shows as the text "null" because of string concatenation.
        titleView.setText(getIntent().getStringExtra("student_name") + getString(R.string.is) + getString(R.string.check_card));
        listView = (ListView) findViewById(R.id.lv_choose_school);

        listView.setEmptyView(findViewById(R.id.empty));

        adapter = new CardManagerAdapter(this, transferLogs);
        adapter.setAddListener(this);

        listView.setAdapter(adapter);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        loadTransferLogs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
        }
    }

    @Override
    public void onAdd() {
        Bundle bundle = new Bundle();
        // Passes the same student_id on, so the new card is bound to this student.
        bundle.putInt("student_id", getIntent().getIntExtra("student_id", 0));
        openActivityForResultWithBundle(BindCardActivity.class, bundle, 1);
    }

    @Override
    public void delete(final int position) {
        adapter.closeAllItems();
        ProgressDialog.getInstance().show(CardManagerActivity.this, R.string.deleting, false);
        // The entry's id is read at call time, from the list position given by the adapter.
        ClassesDeleteSchoolStudentTransferCardRequest request = new ClassesDeleteSchoolStudentTransferCardRequest(transferLogs.get(position).getId(), getIntent().getIntExtra("student_id", 0), new ResponseAdapter<ResultResponse>() {
            @Override
            public void onSuccess(ResultResponse resultResponse) {
                // The local entry is removed only after the server reports status true; on failure
                // the list is left unchanged.
                if (resultResponse != null && resultResponse.isStatus()) {
                    showToastResId(R.string.delete_success);
                    transferLogs.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    showToastResId(R.string.delete_failed);
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });

        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, TAG);

    }


    /**
     * Appends rather than replaces, so a second call would duplicate rows; it is called only from
     * initViews.
     */
    public void loadTransferLogs() {

        Logger.d("getIntent().getIntExtra(Constant.ARG.KEY.STUDENT_ID,0):" + getIntent().getIntExtra("student_id", 0), new Object[0]);
        ShowSchoolStudentTransferCardRequest request = new ShowSchoolStudentTransferCardRequest(getIntent().getIntExtra("student_id", 0), new ResponseAdapter<ShowSchoolStudentTransferCardResponse>() {
            @Override
            public void onSuccess(ShowSchoolStudentTransferCardResponse response) {
                // A null response or a null list leaves the current rows as they are, and no
                // message is shown.
                if (response != null && response.getSchoolStudentTransferLogs() != null) {

                    transferLogs.addAll(response.getSchoolStudentTransferLogs());
                    adapter.notifyDataSetChanged();
                }
            }
        });

        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, TAG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            // resultCode is not checked, but BindCardActivity sets data only together with
            // RESULT_OK; a back press returns null data and is skipped.
            transferLogs.add((SchoolStudentTransferLog) data.getSerializableExtra("classes"));
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
