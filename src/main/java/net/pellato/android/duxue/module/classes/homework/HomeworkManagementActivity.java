/*
 * Shows the teacher's homework as a paged list of ten items per page. A pull refreshes from page
 * 1, and reaching the last visible row loads the next page. Every network call is queued through
 * VolleyUtil, and its listener changes the shared homeworks list in place before notifying the
 * adapter that wraps that same list. The loading flag is set in onStart and cleared in onFinish2,
 * which keeps list requests from overlapping. Rows are deleted one at a time from the adapter's
 * delete action, or several at once in edit mode through a comma-joined id string.
 */
package net.pellato.android.duxue.module.classes.homework;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.io.Serializable;
import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.TeachersDestroyBatchClassHomeworkRequest;
import net.pellato.android.duxue.entity.request.TeachersDestroyClassHomeworkRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherHomeworkListRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;
import net.pellato.android.duxue.module.classes.homework.adapter.HomeworkManagementListAdapter;

public class HomeworkManagementActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Tag under which the list requests and single-delete requests are queued.
     */
    private final static String TAG = HomeworkManagementActivity.class.getSimpleName();
    /**
     * Page numbers start at 1; a refresh always returns to this page.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * Sent as the page size, and used as the threshold: a page shorter than this marks the end of
     * the data.
     */
    private static final int PAGE_SIZE = 10;

    private TextView editButton;
    private ImageView deleteButton;
    private TextView issueClassText;
    private RelativeLayout editControlLayout;
    /**
     * Shows the selection count as two strings with the number of selected homeworks between them.
     */
    TextView selectCountText;

    private View emptyView;
    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;
    HomeworkManagementListAdapter adapter;

    /**
     * The adapter holds this same list, so every clear, add or remove here shows up after
     * notifyDataSetChanged.
     */
    ArrayList<TeachersShowTeacherHomeworkResponse.Homework> homeworks;
    /**
     * Rows picked in edit mode; the adapter receives this list through updateSelection, and
     * membership is tested with remove and add.
     */
    ArrayList<TeachersShowTeacherHomeworkResponse.Homework> selectedHomeworks;

    /**
     * Last page that loaded successfully; the next page is derived from it, so a failed request is
     * retried. Example: lastPage 2 asks for page 3, and if that fails lastPage stays 2 and the
     * next scroll asks for 3 again.
     */
    int lastPage = FIRST_PAGE;
    int currentPage = FIRST_PAGE;
    /**
     * Set when a page comes back short or empty, and reset only by a refresh.
     */
    boolean noMoreData = false;
    boolean loading = false;

    private boolean editMode = false;
    /**
     * Stays null until the detail screen reports a deletion; onBackPressed hands it back as the
     * result.
     */
    private Intent resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before the layout is inflated so that views resolve theme
        // attributes from it.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_homework_management);

        initViews();

        // Must follow initViews, because it sets the adapter on the list view found there and
        // starts the first load.
        initData();
    }

    private void initViews() {
        ImageView cancel = (ImageView) findViewById(R.id.iv_top_bar_back);
        cancel.setOnClickListener(this);

        editButton = (TextView) findViewById(R.id.tv_top_bar_right);
        editButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        deleteButton.setOnClickListener(this);

        editControlLayout = (RelativeLayout) findViewById(R.id.rl_edit_control);
        selectCountText = (TextView) findViewById(R.id.tv_select_count);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Resolves the theme's highlighted text colour attribute to a resource id for the refresh
        // spinner.
        int color = ThemeUtils.resolveThemeAttr(HomeworkManagementActivity.this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a load is ignored; otherwise paging restarts from page 1, and
                // handleResponse then replaces the list instead of appending to it.
                if (loading) {
                    return;
                }
                currentPage = FIRST_PAGE;
                noMoreData = false;
                loadHomeworks(currentPage);
            }
        });

        String homeworkSuffix = getString(R.string.is_homework);
        issueClassText = (TextView) findViewById(R.id.tv_issue_class);
        issueClassText.setText(
                getString(R.string.issue_in) + " " + Common.getInstance().getCurrentClass().getClassName() + " " + homeworkSuffix);

        emptyView = findViewById(R.id.empty);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_homework);
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Paging needs at least one loaded item, no end of data, and no request in flight.
                if (!noMoreData && homeworks.size() > 0 && !loading) {
                    currentPage = lastPage + 1;
                    loadHomeworks(currentPage);
                }
            }
        });
    }

    /**
     * Used when the homework belongs to at most one class; confirming sends destroyAll 0.
     */
    private void showDeleteConfirm(final TeachersShowTeacherHomeworkResponse.Homework homework) {
        new AlertDialog.Builder(this).setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteHomework(homework, 0);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Reuses the picture-source dialog layout as a two-choice prompt: the first choice sends
     * destroyAll 1, the second sends 0, and cancel only closes the dialog.
     */
    private void showDeleteChoiceDialog(final TeachersShowTeacherHomeworkResponse.Homework homework) {

        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dlg_choose_picture_source, null);
        TextView title = (TextView) contentView.findViewById(R.id.tv_title);
        title.setText(R.string.are_you_want_delete);

        TextView choice0 = (TextView) contentView.findViewById(R.id.tv_choice_0);
        choice0.setText(R.string.delete_all_class_this_message);
        TextView choice1 = (TextView) contentView.findViewById(R.id.tv_choice_1);
        choice1.setText(R.string.delete_this_class_this_message);

        choice0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteHomework(homework, 1);
                dialog.dismiss();
            }
        });

        choice1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteHomework(homework, 0);
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(contentView);

        dialog.show();

    }

    /**
     * Sends an uncached delete for one homework with the given destroyAll value; only a success
     * response with a true status changes the list.
     */
    private void deleteHomework(final TeachersShowTeacherHomeworkResponse.Homework homework, int destroyAll) {
        TeachersDestroyClassHomeworkRequest request = new TeachersDestroyClassHomeworkRequest(homework.getId(), destroyAll,
                new ResponseListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onCache(Object response) {
                        ignoreDeleteResponse((ResultResponse) response);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        handleDeleteResult((ResultResponse) response);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // A CustomError carries the server's response, so its error text is shown;
                        // any other failure shows the generic network message.
                        if (error instanceof CustomError) {
                            InterfaceResponse response = ((CustomError) error).getResponse();
                            Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish2() {

                    }

                    public void ignoreDeleteResponse(ResultResponse response) {

                    }

                    public void handleDeleteResult(ResultResponse response) {
                        if (null != response && response.isStatus()) {
                            // Removes the same object the adapter handed to the dialog, then
                            // closes any row left open by the swipe.
                            homeworks.remove(homework);
                            adapter.notifyDataSetChanged();
                            Toast.makeText(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                            adapter.closeAllItems();

                        } else {
                            Toast.makeText(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // A delete must reach the server, so it is never answered from the cache.
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, TAG);
    }

    private void initData() {
        homeworks = new ArrayList<>();
        selectedHomeworks = new ArrayList<>();
        // The adapter wraps the same homeworks list, which is why later code only mutates the list
        // and calls notifyDataSetChanged.
        adapter = new HomeworkManagementListAdapter(this, homeworks);
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override
            public void onDelete(int position) {
                // A null, empty or single-class list gets the simple confirm; two or more classes
                // get the choice dialog. For example, a homework issued to 3 classes opens the
                // choice dialog.
                if (adapter.getItem(position).getClasses() == null || adapter.getItem(position).getClasses().isEmpty()
                        || adapter.getItem(position).getClasses().size() == 1) {
                    showDeleteConfirm(adapter.getItem(position));
                } else {
                    showDeleteChoiceDialog(adapter.getItem(position));
                }
            }

            @Override
            public void onOpen(int position) {
                // In edit mode a tap selects or unselects the row instead of opening it.
                if (editMode) {
                    if (!selectedHomeworks.remove(homeworks.get(position))) {
                        selectedHomeworks.add(homeworks.get(position));
                    }
                    adapter.notifyDataSetChanged();
                    selectCountText.setText(getResources().getString(R.string.have_done_choice) + selectedHomeworks.size()
                            + getResources().getString(R.string.ge));
                    return;
                }
                // Outside edit mode, opens the detail screen with deletion allowed; any result
                // comes back under request code 22231.
                Intent intent = new Intent(HomeworkManagementActivity.this, HomeworkDetailActivity.class);
                intent.putExtra("homework", homeworks.get(position));
                intent.putExtra("delete_able", true);
                startActivityForResult(intent, 22231);
            }
        });
        listView.setAdapter(adapter);

        // Loads the first page; currentPage is still FIRST_PAGE here.
        loadHomeworks(currentPage);

    }

    /**
     * A new instance is created for each list request, and every instance works on the activity's
     * shared paging state.
     */
    private class TeachersShowTeacherHomeworkResponseListener implements ResponseListener {
        @Override
        public void onStart() {
            // Together with onFinish2, this brackets the request so that loadHomeworks and both
            // scroll listeners skip new loads meanwhile.
            loading = true;
            refreshLayout.setRefreshing(true);
        }

        @Override
        public void onCache(Object response) {
            // Cached copies are ignored, so the list changes only in onSuccess.
            ignoreResponse((TeachersShowTeacherHomeworkResponse) response);
        }

        @Override
        public void onSuccess(Object response) {
            handleResponse((TeachersShowTeacherHomeworkResponse) response);
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
            // Clears the flag and the spinner whatever the outcome, so a failed load does not
            // block later ones.
            loading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

        public void ignoreResponse(TeachersShowTeacherHomeworkResponse response) {

        }

        public void handleResponse(TeachersShowTeacherHomeworkResponse response) {
            // Attached only here, so the empty view can appear only after a response has arrived.
            listView.setEmptyView(emptyView);
            if (null != response && null != response.getHomeworks()) {
                // Example: 7 items ends paging at once; exactly 10 allows one more request, and if
                // that returns 0 items, paging stops there.
                if (response.getHomeworks().size() < PAGE_SIZE) {
                    noMoreData = true;
                }
                // Page 1 replaces the contents; later pages append.
                if (currentPage == FIRST_PAGE) {
                    homeworks.clear();
                }
                homeworks.addAll(response.getHomeworks());
                adapter.notifyDataSetChanged();
                // Advanced only after a successful response.
                lastPage = currentPage;

            } else {
                // A null response or a missing list also ends paging.
                noMoreData = true;
            }
        }

    }

    /**
     * Does nothing while a request is in flight; list responses may be cached, unlike deletes.
     */
    private void loadHomeworks(int page) {
        if (!loading) {
            TeachersShowTeacherHomeworkListRequest request = new TeachersShowTeacherHomeworkListRequest(page, PAGE_SIZE,
                    new TeachersShowTeacherHomeworkResponseListener());
            request.setShouldCache(true);
            VolleyUtil.addToRequestQueue(request, TAG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.tv_top_bar_right:
                // Each toggle clears the selection, so entering or leaving edit mode starts from
                // zero selected rows.
                editMode = !editMode;
                selectedHomeworks.clear();
                adapter.updateSelection(editMode, selectedHomeworks);
                if (editMode) {
                    editButton.setText(R.string.finish);
                    editControlLayout.setVisibility(View.VISIBLE);
                    selectCountText.setText(getResources().getString(R.string.have_done_choice) + selectedHomeworks.size()
                            + getResources().getString(R.string.ge));
                } else {
                    editButton.setText(R.string.editing);
                    editControlLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_delete:
                // With a selection, the selected homeworks are deleted in one request.
                if (selectedHomeworks.size() == 0) {
                    Toast.makeText(MyApplication.getInstance(), R.string.please_choose_delete_item, Toast.LENGTH_SHORT).show();
                } else {
                    // Sends all selected ids in one request as a comma-separated string.
                    deleteHomeworks(joinHomeworkIds(selectedHomeworks));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results that carry data are handled.
        if (resultCode == RESULT_OK && null != data) {
            switch (requestCode) {
                case 22231:
                    // An id of 0 counts as no id. The loop removes the first homework with that id
                    // and breaks at once, because continuing to iterate after removing from the
                    // list would fail.
                    if (data.hasExtra("homework_id") && data.getIntExtra("homework_id", 0) != 0) {
                        int homeworkId = data.getIntExtra("homework_id", 0);
                        for (TeachersShowTeacherHomeworkResponse.Homework homework : homeworks) {
                            if (homework.getId() == homeworkId) {
                                homeworks.remove(homework);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Kept so that leaving with back also returns this deletion to the caller.
                        resultData = data;
                        setResult(RESULT_OK, data);
                    }
                    break;
                case 22232:
                    // A homework returned under 22232 is inserted at position 0, so it appears at
                    // the top of the list.
                    if (data.hasExtra("homework") && data.getSerializableExtra("homework") != null) {
                        Serializable serializable = data.getSerializableExtra("homework");
                        if (serializable != null && serializable instanceof TeachersShowTeacherHomeworkResponse.Homework) {
                            homeworks.add(0, (TeachersShowTeacherHomeworkResponse.Homework) serializable);
                            adapter.notifyDataSetChanged();
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Shows a progress dialog from onStart until onFinish2, and queues the batch delete uncached
     * and without the activity tag.
     */
    private void deleteHomeworks(String ids) {
        TeachersDestroyBatchClassHomeworkRequest request = new TeachersDestroyBatchClassHomeworkRequest(ids, new ResponseListener() {

            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(HomeworkManagementActivity.this, R.string.deleting);
            }

            @Override
            public void onCache(Object response) {
                ignoreBatchDeleteResponse((ResultResponse) response);
            }

            @Override
            public void onSuccess(Object response) {
                handleBatchDeleteResult((ResultResponse) response);
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    InterfaceResponse response = ((CustomError) error).getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }

            public void ignoreBatchDeleteResponse(ResultResponse response) {
            }

            public void handleBatchDeleteResult(ResultResponse response) {
                // A null response shows no message; a true status removes every selected row and
                // resets the count text to zero.
                if (null != response) {
                    if (response.isStatus()) {
                        Toast.makeText(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        // removeAll drops from the list every element that matches one in the
                        // selection, so the selection must be cleared only afterwards.
                        homeworks.removeAll(selectedHomeworks);
                        adapter.notifyDataSetChanged();

                        selectedHomeworks.clear();
                        selectCountText.setText(getResources().getString(R.string.have_done_choice) + selectedHomeworks.size()
                                + getResources().getString(R.string.ge));

                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request);

    }

    /**
     * Joins ids with commas and no trailing comma. For example, ids 5, 8 and 13 give "5,8,13", and
     * a single id 5 gives "5".
     */
    public String joinHomeworkIds(ArrayList<TeachersShowTeacherHomeworkResponse.Homework> homeworks) {
        String ids = "";
        for (int i = 0; i < homeworks.size(); i++) {
            ids += homeworks.get(i).getId();
            if (i != homeworks.size() - 1) {
                ids += ",";
            }
        }
        return ids;
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK; the data is null unless the detail screen reported a deletion.
        setResult(RESULT_OK, resultData);
        super.onBackPressed();
    }

}
