/*
 * Shows one student's footprint entries in a paged list and lets the user add, edit or delete
 * them. Pages of ten come from a timeline request, and a new page is requested when the last row
 * becomes visible. The shared footprints list backs the adapter and is changed by page responses,
 * by deletions and by GrowFileEvent messages. Page state is kept in currentPage, lastLoadedPage,
 * hasNoMore, isLoading and activeListener. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy.
 */
package net.pellato.android.duxue.module.mine.growthfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.bean.ImageAttachment;
import net.pellato.android.duxue.entity.request.UsersDestroyStudentFootprintRequest;
import net.pellato.android.duxue.entity.request.UsersMeTimeLineRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse.Footprint;
import net.pellato.android.duxue.module.mine.growthfile.adapter.ManageGrowthFileListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.bean.GrowFileEvent;

public class ManageGrowthFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as the queue tag for every request sent from this screen.
     */
    static final String TAG = ManageGrowthFileActivity.class.getSimpleName();

    private LoadMoreListView listView;
    ArrayList<Footprint> footprints;
    ManageGrowthFileListAdapter adapter;

    private static final int FIRST_PAGE = 1;
    /**
     * A page with fewer than this many entries is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;
    View footerView;
    TextView loadMoreText;
    ProgressBar loadMoreProgress;

    String studentName;

    /**
     * lastLoadedPage is the last page whose entries were appended, and currentPage is the page
     * being requested. onSuccess reads currentPage to choose between clearing and appending, so it
     * must be set before loadPage is called.
     */
    int lastLoadedPage = FIRST_PAGE;
    int currentPage = FIRST_PAGE;

    /**
     * hasNoMore is set by a short or null page. isLoading blocks a second request while one is in
     * flight.
     */
    boolean hasNoMore = false;  //没有更多数据
    boolean isLoading = false;  //正在加载数据
    /**
     * Holds the listener of the newest page request, so that responses reaching an older listener
     * can be told apart and ignored.
     */
    private UsersMeTimeLineResponseListener activeListener;

    /**
     * Stays 0 when no student_id extra is given, and initData then falls back to the current user.
     */
    int studentId = 0;	//孩子id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_manage_growth_file);
        // Views come first because initData sets the adapter on listView and starts the first
        // load.
        initViews();
        initData();
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.iv_top_bar_right).setOnClickListener(this);

        listView = (LoadMoreListView) findViewById(R.id.ptrlv_growth_file);

//		添加加载更多的listview
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if(hasNoMore) {
                    loadMoreText.setText(R.string.no_more);
                    loadMoreProgress.setVisibility(View.GONE);
                    footerView.setVisibility(View.VISIBLE);
                } else if(footprints.size() > 0) {
                    loadMoreText.setText(R.string.loading_more);
                    loadMoreProgress.setVisibility(View.VISIBLE);
                    footerView.setVisibility(View.VISIBLE);
                    if(!isLoading) {
                        isLoading = true;
                        // For example, after page 1 has loaded, lastLoadedPage is 1 and this asks
                        // for page 2. If that request fails, lastLoadedPage stays 1, so the next
                        // scroll asks for page 2 again.
                        currentPage = lastLoadedPage + 1;
                        loadPage(currentPage);
                    }
                }
            }
        });
        // The footer is inflated against listView so that it gets the right layout params, but it
        // is not attached. addFooterView adds it as a row that cannot be selected.
        footerView = getLayoutInflater().inflate(R.layout.view_lv_footer_vertical, listView, false);
        loadMoreText = (TextView) footerView.findViewById(R.id.tv_loading_more);
        loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.pb_loading_more);
        listView.addFooterView(footerView, null, false);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer comes after the data rows, so a data row's position is also its index
                // in footprints.
                final Footprint footprint = footprints.get(position);
                if(footprint.getAttachments() != null && footprint.getAttachments().size() > 0) {
                    for(ImageAttachment attachment : footprint.getAttachments()) {
                        // Any photo path not starting with "http" counts as still uploading. The
                        // first such photo shows the toast and ends the handler without a dialog.
                        if(attachment.getPhoto().startsWith("http")) continue;
                        Toast.makeText(ManageGrowthFileActivity.this, R.string.uploading_pic, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    showItemDialog(footprint);
                } else
                    showItemDialog(footprint);
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
    }

    private void initData() {

        Intent intent = getIntent();
        // A nonzero student_id extra picks that student, and the name is set only when the extra
        // is present. Otherwise both the id and the name come from the current user.
        if (intent.getIntExtra("student_id", 0) != 0) {
            studentId = intent.getIntExtra("student_id", 0);
            if(intent.hasExtra("student_name")) {
                studentName = intent.getStringExtra("student_name");
            }
        } else {
            studentId = Common.getInstance().getCurrentUserId();
            studentName = Common.getInstance().getCurrentUser().getScreenName();
        }
        footprints = new ArrayList<>();
        adapter = new ManageGrowthFileListAdapter(this, footprints);
        listView.setAdapter(adapter);
        // Set before the first request so the last-item callback cannot start a parallel load.
        isLoading = true;
        loadPage(currentPage);
    }

    private void loadPage(int page) {
        // Each request gets its own listener, which replaces the previous active one.
        activeListener = new UsersMeTimeLineResponseListener();
        UsersMeTimeLineRequest request = new UsersMeTimeLineRequest(studentId, page, PAGE_SIZE, activeListener);
        // Caching is off, so every page is fetched from the network.
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, TAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                onBackPressed();
                break;
            case R.id.iv_top_bar_right:
            // Both ids open the editor with an empty list of uris and request code 22224, the code
            // that onActivityResult checks.
            case R.id.ll_add:
                Intent intent = new Intent(this, AddGrowthFileActivity.class);
                intent.putExtra("uris", new ArrayList<String>());
                intent.putExtra("student_id", studentId);
                intent.putExtra("student_name", studentName);
                startActivityForResult(intent, 22224);
                break;
            default:
                break;
        }
    }

    /**
     * Both options first compare the footprint owner's uid with the current user id. On a mismatch
     * they show a permission toast and close the dialog.
     */
    public void showItemDialog(final Footprint footprint) {// 弹出对话框

        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dlg_manage_growth_file, null);
        TextView tvEdit = (TextView) contentView.findViewById(R.id.tv_edit);
        TextView tvDelete = (TextView) contentView.findViewById(R.id.tv_delete);
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Common.getInstance().getCurrentUserId() != footprint.getUid()) {
                    Toast.makeText(ManageGrowthFileActivity.this, R.string.you_do_not_have_permission_edit, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    Intent intent = new Intent(ManageGrowthFileActivity.this, AddGrowthFileActivity.class);
                    intent.putExtra("uris", new ArrayList<String>());
                    intent.putExtra("student_id", studentId);
                    intent.putExtra("student_name", studentName);
                    // Passing the footprint makes the editor open this existing entry instead of a
                    // blank one.
                    intent.putExtra("footprint", footprint);
                    startActivityForResult(intent, 22224);
                    dialog.dismiss();
                }
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Common.getInstance().getCurrentUserId() != footprint.getUid()) {
                    Toast.makeText(ManageGrowthFileActivity.this, R.string.you_do_not_have_permission_delete, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    confirmDelete(footprint);
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(contentView);
        dialog.show();
    }

    private void deleteFootprint(final Footprint footprint) {
        // The progress dialog is shown in onStart and dismissed in onFinish2. A response with
        // status true removes the entry by object and posts a type 3 event. This activity also
        // receives that event, finds no entry with that id because it is already gone, and only
        // refreshes the adapter.
        UsersDestroyStudentFootprintRequest request = new UsersDestroyStudentFootprintRequest(footprint.getId(),
                new ResponseListener<ResultResponse>() {
                    @Override
                    public void onStart() {
                        ProgressDialog.getInstance().show(ManageGrowthFileActivity.this,R.string.deleting);
                    }

                    @Override
                    public void onCache(ResultResponse resultResponse) {
                        LogUtil.e(TAG, "onCacheResponse: " + resultResponse);
                    }

                    @Override
                    public void onFinish2() {
                        ProgressDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onSuccess(ResultResponse resultResponse) {
                        if(resultResponse != null && resultResponse.isStatus()) {
                            footprints.remove(footprint);
                            adapter.notifyDataSetChanged();
                            EventBus.getDefault().post(new GrowFileEvent(footprint, 3));
                            Toast.makeText(MyApplication.getInstance(), R.string.grow_delete_success, Toast.LENGTH_SHORT).show();
                        } else Toast.makeText(MyApplication.getInstance(), R.string.grow_delete_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (volleyError instanceof CustomError) {
                            CustomError error = (CustomError) volleyError;
                            // A non-empty error text from the server is shown when there is one.
                            // Any other failure shows the generic network error.
                            if (error != null && error.getResponse() != null && error.getResponse().getError() != null && !TextUtils.isEmpty(error.getResponse().getError().getError())) {
                                Toast.makeText(MyApplication.getInstance(), error.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addToRequestQueue(request, TAG);

    }

    final void confirmDelete(final Footprint footprint) {
        // The delete request is sent only from the positive button. The negative button just lets
        // the dialog close.
        new AlertDialog.Builder(this)
                .setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFootprint(footprint);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with RESULT_OK for request code 22224 are examined.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 22224) {
                if(data.hasExtra("IS_UPDATE")) {
                    if(data.hasExtra("growth_file")
                            && data.getSerializableExtra("growth_file") != null) {
                        Footprint footprint = (Footprint) data.getSerializableExtra("growth_file");
                    }
                } else {
                    if(data.hasExtra("growth_file")
                            && data.getSerializableExtra("growth_file") != null) {
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen with back always reports RESULT_OK to the caller.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so events stop reaching this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private class UsersMeTimeLineResponseListener implements ResponseListener<UsersPublicTimeLineResponse> {

        @Override
        public void onStart() {
        }

        @Override
        public void onCache(UsersPublicTimeLineResponse cachedResponse) {
            LogUtil.e(TAG, "onCacheResponse: " + cachedResponse);
        }

        @Override
        public void onFinish2() {
        }

        @Override
        public void onSuccess(UsersPublicTimeLineResponse response) {
            // A response from a replaced request is dropped. Without this, a slow older page could
            // be appended after a reload.
            if(this != activeListener) return;
            if(response.getFootprints() != null) {
                // For example, a page of 7 entries sets hasNoMore, but those 7 entries are still
                // appended.
                if(response.getFootprints().size() < PAGE_SIZE) {
                    hasNoMore = true;
                }
                // Loading the first page replaces the list, so a reload does not duplicate
                // entries.
                if(currentPage == FIRST_PAGE) {
                    footprints.clear();
                }
                footprints.addAll(response.getFootprints());
                adapter.notifyDataSetChanged();
                // Advances only when a page with a non-null list arrives. A null list just stops
                // further paging.
                lastLoadedPage = currentPage;
            } else {
                hasNoMore = true;
            }
            isLoading = false;
        }

        @Override
        public void onError(VolleyError volleyError) {
            // Only the active request releases the loading guard, so a stale error cannot unblock
            // a newer load. Error toasts are still shown for stale requests.
            if (this == activeListener) isLoading = false;
            if (volleyError instanceof CustomError) {
                CustomError error = (CustomError) volleyError;
                if (error != null && error.getResponse() != null && error.getResponse().getError() != null && !TextUtils.isEmpty(error.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), error.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEventMainThread(GrowFileEvent event){
        switch (event.getType()){
            case 1:
                if(event.getFootprintId() > 0) {
                    footprints.add(0, event.getFootprint());
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2:
                if(event.getFootprintId() > 0) {
                    for(int i=0; i < footprints.size(); i++) {
                        if(footprints.get(i).getId() == event.getFootprintId()) {
                            footprints.set(i, event.getFootprint());
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 3:
                if(event.getFootprintId() > 0) {
                    for(Footprint footprint : footprints) {
                        if(footprint.getId() == event.getFootprintId()) {
                            // Leaving the loop right after removing keeps the for-each iterator
                            // from being used on the changed list, which would throw
                            // ConcurrentModificationException.
                            footprints.remove(footprint);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
            case 4:
                // The flags are reset so the reload runs even after the end was reached. Page 1
                // then clears the list in onSuccess. Case 4 falls through to default, which does
                // nothing.
                isLoading = true;
                hasNoMore = false;
                currentPage = FIRST_PAGE;
                loadPage(currentPage);
            default:
                break;
        }
    }
}
