/*
 * Shows the list of pickup transfer records for the current class and lets the user narrow it by
 * student name. onCreate calls initViews before loadTransfers, so the shared transfers list and
 * the adapter exist before any network callback touches them. The cache and network callbacks both
 * refill that same list in place and tell the adapter to redraw. The search box's editor action
 * switches the adapter between the full list and a newly built filtered list. Load errors appear
 * as toasts, and a non-empty server message is preferred over the generic network message.
 */
package net.pellato.android.duxue.module.home.pickup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.entity.request.ClassesShowSchoolTeacherTransferListRequest;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;
import net.pellato.android.duxue.module.home.pickup.adapter.PickUpOfTeacherAdapter;

public class PickUpOfTeacherActivity extends BaseActivity {

    /**
     * Holds whichever list is on screen, either the full transfers list or the current
     * filteredTransfers, through setTransfers.
     */
    PickUpOfTeacherAdapter adapter;
    private ListView listView;
    private EditText searchEdit;

    /**
     * The full, unfiltered list. It is created once in initViews, and the load callbacks clear and
     * refill it rather than replace it, so the reference the adapter holds stays valid.
     */
    List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> transfers;
    /**
     * Created anew on each non-empty search.
     */
    List<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers> filteredTransfers;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_up_teacher);
        // initViews must run first because the response callbacks dereference transfers and
        // adapter.
        initViews();
        loadTransfers();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv);
        // The ListView shows the R.id.empty view whenever the adapter has no rows, for example
        // before the first load finishes.
        listView.setEmptyView(findViewById(R.id.empty));

        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // An empty query restores the full list, which undoes an earlier filter.
                if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                    adapter.setTransfers(transfers);
                    adapter.notifyDataSetChanged();
                    handled = true;
                } else {
                    // A new list each time: the adapter may still show the last one.
                    filteredTransfers = new ArrayList<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers>();
                    for (ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers transfer : transfers) {
                        // The match is a case-sensitive substring test. For example, the query
                        // "Li" matches "Li Ming" and "Xiao Li" but not "li hua". The query is read
                        // from v, the same view as searchEdit.
                        if (transfer.getStudentName().contains(v.getText().toString())) {
                            filteredTransfers.add(transfer);
                        }
                    }
                    // When nothing matches, a toast is shown and the list keeps what it showed.
                    if (filteredTransfers.isEmpty()) {
                        showToastResId(R.string.please_check_student_name);
                        handled = true;
                    } else {
                        adapter.setTransfers(filteredTransfers);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Returns true for the empty-query and no-match cases. A successful filter leaves
                // handled false.
                return  handled;
            }
        });

        // Created after the listener is attached, but a search can only fire after onCreate
        // returns, so the list exists by then.
        transfers = new ArrayList<ClassesShowSchoolTeacherTransferListResponse.SchoolTeacherTransfers>();
        adapter = new PickUpOfTeacherAdapter(PickUpOfTeacherActivity.this, transfers);
        listView.setAdapter(adapter);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadTransfers() {
        // The class comes from the Common singleton's current class id when the request is built.
        ClassesShowSchoolTeacherTransferListRequest request = new ClassesShowSchoolTeacherTransferListRequest(Common.getInstance().getCurrentClassId(), new ResponseListener<ClassesShowSchoolTeacherTransferListResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ClassesShowSchoolTeacherTransferListResponse classesShowSchoolTeacherTransferListResponse) {
                setTransfers(classesShowSchoolTeacherTransferListResponse);
            }

            @Override
            public void onCache(ClassesShowSchoolTeacherTransferListResponse classesShowSchoolTeacherTransferListResponse) {
                // Cached data goes through refreshTransfers, which leaves the list untouched and
                // shows no toast when the cached response has no transfers. Network data goes
                // through setTransfers instead.
                refreshTransfers(classesShowSchoolTeacherTransferListResponse);
            }

            // Replaces the contents only when the response actually carries a transfer list.
            public void refreshTransfers(ClassesShowSchoolTeacherTransferListResponse response) {
                if (response != null && response.getSchoolTeacherTransfers() != null) {
                    transfers.clear();
                    transfers.addAll(response.getSchoolTeacherTransfers());
                    // Handing the full list back to the adapter also drops any filtered view that
                    // a search had put on screen.
                    adapter.setTransfers(transfers);
                    adapter.notifyDataSetChanged();
                }
            }

            public void setTransfers(ClassesShowSchoolTeacherTransferListResponse response) {
                // Always clears the list, so a network response without transfers empties the
                // screen and shows the no_student_name toast.
                transfers.clear();
                if (response != null && response.getSchoolTeacherTransfers() != null) {
                    transfers.addAll(response.getSchoolTeacherTransfers());
                } else {
                    showToastResId(R.string.no_student_name);
                }
                adapter.setTransfers(transfers);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError volleyError) {
                // The message comes from the nested server error text only when every level of the
                // CustomError is present and the text is non-empty. Every other failure, including
                // non-CustomError errors, falls through to the internet_error toast.
                if (volleyError instanceof CustomError) {
                    CustomError error = (CustomError) volleyError;
                    if (error != null && error.getResponse() != null && error.getResponse().getError() != null && !TextUtils.isEmpty(error.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), error.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {

            }
        });
        // Caching is switched on before the request is handed to VolleyUtil.addRequest.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }
}
