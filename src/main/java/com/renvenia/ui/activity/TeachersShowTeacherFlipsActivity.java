/*
 * Shows a teacher's flips as a paged, pull-to-refresh list and lets the teacher open, update and
 * delete them. Pages of PAGE_SIZE items are fetched through loadFlips, whose listener appends to
 * the flips list, clears it when page 1 arrives, and sets the loading and reachedEnd flags that
 * gate further requests. Deletion runs either through a per-row delete action, which sends a
 * single-delete request with a type code, or through edit mode, where tapped rows collect into
 * selectedFlips and go out as one comma-joined batch request. Results from the detail screen and
 * EventBus posts patch items in place and refresh the adapter.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.adapter.TeachersShowTeacherFlipsListAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.TeachersDestoryClassFlipRequest;
import net.pellato.android.duxue.entity.request.TeachersDestroyBatchClassFlipRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherFlipsRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

/**
 * 教师的 flip 列表
 */
public class TeachersShowTeacherFlipsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = TeachersShowTeacherFlipsActivity.class.getSimpleName();
    /**
     * Items asked for per page; a reply shorter than this marks the end of the list in
     * appendFlips.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 1;


    private TextView rightButton;


    private View emptyView;

    private LoadMoreListView listView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set once a page comes back short or empty; it stops onLastItemVisible from asking for more
     * until a pull-to-refresh clears it.
     */
    boolean reachedEnd = false;

    /**
     * True from a list request's onStart until its onFinish2; refresh and load-more both check it,
     * and loadFlips returns early while it is set, so only one list request runs at a time.
     */
    boolean loading = false;
    /**
     * loadedPage is the last page whose data was appended, while currentPage is the page being
     * requested. Load-more asks for loadedPage + 1, so a page that failed is requested again
     * rather than skipped. Example: loadedPage 2, the end scrolls into view, currentPage becomes
     * 3, and only a successful reply moves loadedPage to 3.
     */
    int loadedPage = 1;
    int currentPage = FIRST_PAGE;

    ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> flips;
    TeachersShowTeacherFlipsListAdapter adapter;
    /**
     * Rows ticked in edit mode; this same list object is handed to the adapter in setEditMode, and
     * the batch delete removes exactly these items from flips.
     */
    ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> selectedFlips;
    TextView selectCountText;
    private ImageView deleteView;
    private RelativeLayout editControl;
    /**
     * Row opened in the detail screen, kept so onActivityResult knows which item to update.
     */
    private int clickedPosition=0;
    private boolean editing=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // initData, which needs listView. The bus registration here is undone in onDestroy.
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_teachers_flips);
        initViews();
        initData();
        EventBus.getDefault().register(this);
    }


    private void initViews() {
        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);

        rightButton = (TextView) findViewById(R.id.tv_top_bar_right);
        rightButton.setOnClickListener(this);
        // Hidden until appendFlips receives a non-empty list, so edit mode cannot be entered on an
        // empty screen.
        rightButton.setVisibility(View.GONE);
        selectCountText= (TextView) findViewById(R.id.tv_select_count);
        deleteView= (ImageView) findViewById(R.id.iv_delete);
        deleteView.setOnClickListener(this);
        editControl= (RelativeLayout) findViewById(R.id.rl_edit_control);
        emptyView = findViewById(R.id.empty);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // The theme attribute is resolved to a resource id because setColorSchemeResources takes
        // resource ids, not color values.
        int colorId = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorSchemeResources(colorId);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loading) {
                    return;
                }
                // Refresh restarts from page 1 and clears reachedEnd; flips itself is cleared only
                // when the first-page reply arrives in appendFlips or replaceFlips, so the old
                // rows stay visible meanwhile.
                currentPage = FIRST_PAGE;
                reachedEnd = false;
                loadFlips(currentPage);
            }
        });
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // No load-more while the list is empty, so page 2 is never requested before a
                // first page has loaded.
                if (!reachedEnd && flips.size() > 0 && !loading) {
                    currentPage = loadedPage + 1;
                    loadFlips(currentPage);
                }
            }
        });
        listView.setOnItemClickListener(this);
    }




    /**
     * Shared confirm dialog for both delete paths: a null or empty text deletes the single flip
     * with type 0, while a non-empty text is taken as a comma-separated id list and sent as a
     * batch delete, in which case flip may be null.
     */
    private void showDeleteConfirm(final TeachersShowTeacherFlipsResponse.SchoolClassFlip flip, final String text) {
        new AlertDialog.Builder(TeachersShowTeacherFlipsActivity.this).setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if(TextUtils.isEmpty(text)){
                            deleteFlip(flip,0);
                        }else{
                            deleteFlips(text);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }



    /**
     * Offered when a flip belongs to more than one class: the first choice deletes it with type 1
     * and the second with type 0, matching the whole-class and this-class labels. The text
     * argument is not read here.
     */
    final void showChoiceDialog(final TeachersShowTeacherFlipsResponse.SchoolClassFlip flip,
                                final String text) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dlg_choose_picture_source, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.tv_title);
        titleView.setText(R.string.are_you_want_delete);

        TextView choice0 = (TextView) contentView.findViewById(R.id.tv_choice_0);
        choice0.setText(R.string.delete_all_class_this_message);
        TextView choice1 = (TextView) contentView.findViewById(R.id.tv_choice_1);
        choice1.setText(R.string.delete_this_class_this_message);

        choice0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFlip(flip,1);//全班删除
                dialog.dismiss();
            }
        });

        choice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFlip(flip,0);//本班删除
                dialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        dialog.show();
    }

    /**
     * Sends a single-flip delete with the given type and no caching. On a true status the flip is
     * removed from flips by equality and the adapter refreshed; a null or false-status result
     * shows a failure toast instead. Cached replies are ignored, and the request carries TAG like
     * the list requests.
     */
    private void deleteFlip(final TeachersShowTeacherFlipsResponse.SchoolClassFlip flip, int delType) {
       TeachersDestoryClassFlipRequest tdcfRequest=new TeachersDestoryClassFlipRequest(flip.getFlipId(),delType, new ResponseListener() {
           @Override
           public void onSuccess(Object result) {
               handleFlipDeleted((ResultResponse) result);
           }

           @Override
           public void onCache(Object result) {
               ignoreResult((ResultResponse) result);
           }

           @Override
           public void onStart() {

           }

           public void ignoreResult(ResultResponse result) {
           }

           public void handleFlipDeleted(ResultResponse result) {
               if (result == null || !result.isStatus()) {
                   Toast.makeText(MyApplication.getInstance(), R.string.video_delete_fail, Toast.LENGTH_SHORT).show();
               } else {
                   // 删除视频
                   flips.remove(flip);
                   adapter.notifyDataSetChanged();
                   Toast.makeText(MyApplication.getInstance(), R.string.video_delete_success, Toast.LENGTH_SHORT).show();
               }
           }

           @Override
           public void onError(VolleyError error) {
               // A CustomError carries the server's own message, which is shown as is; any other
               // Volley error gets the generic network message.
               if (error instanceof CustomError) {
                   InterfaceResponse errorResponse = ((CustomError) error).getResponse();
                   Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
               } else {
                   Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
               }
           }

           @Override
           public void onFinish2() {

           }
       });
        tdcfRequest.setShouldCache(false);
        VolleyUtil.addRequest(tdcfRequest, TAG);
    }

    private void initData() {
        flips = new ArrayList<>();
        selectedFlips=new ArrayList<>();
        // The first page is requested before the adapter exists; the adapter wraps this same flips
        // list, so rows the listener adds later appear after notifyDataSetChanged.
        loadFlips(currentPage);
        adapter = new TeachersShowTeacherFlipsListAdapter(this, flips);
        listView.setAdapter(adapter);
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override
            public void onDelete(int position) {
                // Open rows are closed first. A flip listed under two or more classes gets the
                // whole-class or this-class choice; a null, empty or single-class list gets the
                // plain confirm, which deletes with type 0.
                adapter.closeAllItems();
                if(adapter.getFlip(position).getClasses()!=null
                        && !adapter.getFlip(position).getClasses().isEmpty()
                        && adapter.getFlip(position).getClasses().size()!=1) {
                    //弹出全班删除和本班删除的选择
                    showChoiceDialog(adapter.getFlip(position), null);
                }else{
                    //弹出普通删除
                    showDeleteConfirm(adapter.getFlip(position), null);
                }
            }
        });
    }

    final void loadFlips(int page) {
        if (loading) {
            // 正在加载时不再发起请求
            return;
        }
        // A new listener is created for each request; caching is on, so a stored reply can reach
        // onCache as well as the network reply reaching onSuccess.
        TeachersShowTeacherFlipsRequest tstfRequest = new TeachersShowTeacherFlipsRequest(page, PAGE_SIZE, new AppTeachersShowTeacherFlipsResponseListener());
        tstfRequest.setShouldCache(true);
        VolleyUtil.addRequest(tstfRequest,TAG);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                // Toggling edit mode always empties the selection, so ticks never carry over
                // between sessions, and on entering the count label starts at zero.
                editing = !editing;
                selectedFlips.clear();
                adapter.setEditMode(editing, selectedFlips);
                if(editing){
                    rightButton.setText(R.string.finish);
                    editControl.setVisibility(View.VISIBLE);
                    selectCountText.setText(getString(R.string.have_done_choice)+selectedFlips.size()+getString(R.string.ge));
                }else{
                    rightButton.setText(R.string.editing);
                    editControl.setVisibility(View.GONE);
                }
                break;
            case R.id.iv_delete:
                // With nothing ticked only a hint is shown; otherwise the ids are joined and
                // confirmed with a null flip, so the confirm dialog takes the batch path.
                if(selectedFlips.size()==0){
                    Toast.makeText(MyApplication.getInstance(), R.string.please_choose_delete_item, Toast.LENGTH_SHORT).show();
                }else {
                    String flipIds = joinFlipIds(selectedFlips);
                    showDeleteConfirm(null, flipIds);
                }
                break;

        }
    }

    /**
     * Handles list page replies. It reads currentPage when the reply arrives to decide between
     * replacing and appending, and it owns the loading flag and spinner state.
     */
    public class AppTeachersShowTeacherFlipsResponseListener implements ResponseListener {
        @Override
        public void onSuccess(Object result) {
            appendFlips((TeachersShowTeacherFlipsResponse) result);
        }

        public void appendFlips(TeachersShowTeacherFlipsResponse result) {
            // The empty view is attached only once a reply arrives, so it does not show before any
            // data has been fetched.
            listView.setEmptyView(emptyView);
            if (result == null || result.getSchoolClassFlips() == null) {
                reachedEnd = true;
            } else {
                // Example: with PAGE_SIZE 10, a reply of 10 items leaves reachedEnd false and a
                // reply of 4 sets it. A null reply or null list also sets it but leaves flips and
                // loadedPage as they were.
                if (result.getSchoolClassFlips().size() < PAGE_SIZE) {
                    reachedEnd = true;
                }
                // A first-page reply, from the initial load or a refresh, replaces the whole list
                // rather than appending.
                if (currentPage == FIRST_PAGE) {
                    flips.clear();
                }
                flips.addAll(result.getSchoolClassFlips());
                adapter.notifyDataSetChanged();
                rightButton.setVisibility(flips.isEmpty() ? View.GONE : View.VISIBLE);
                loadedPage = currentPage;
            }
        }

        @Override
        public void onCache(Object result) {
            replaceFlips((TeachersShowTeacherFlipsResponse) result);
        }

        public void replaceFlips(TeachersShowTeacherFlipsResponse result) {
            // A cached reply is used only for page 1 and replaces the list; cached replies for
            // later pages are dropped, so only appendFlips adds rows beyond page 1. This path
            // changes neither reachedEnd, loadedPage nor the edit button.
            if (currentPage == FIRST_PAGE && result != null && result.getSchoolClassFlips() != null) {
                flips.clear();
                flips.addAll(result.getSchoolClassFlips());
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onStart() {
            loading = true;
            refreshLayout.setRefreshing(true);
        }


        @Override
        public void onError(VolleyError error) {
            // Errors only show a toast; loading is cleared in onFinish2, and loadedPage stays
            // unchanged, so the next load-more asks for the same page again.
            if (error instanceof CustomError) {
                InterfaceResponse errorResponse = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
            // Only place loading is cleared; the spinner is stopped here whether onStart or the
            // user's pull started it.
            loading = false;
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(editing){
            // In edit mode a tap toggles the row's checkbox and mirrors it in selectedFlips, using
            // the flip at the same position in flips, then updates the count label.
            CheckBox checkBox= (CheckBox) view.findViewById(R.id.checkBox);
            checkBox.toggle();
            if(checkBox.isChecked()){
                selectedFlips.add(flips.get(position));
            }else{
                selectedFlips.remove(flips.get(position));
            }
            selectCountText.setText(getString(R.string.have_done_choice)+selectedFlips.size()+getString(R.string.ge));
        }else {
            clickedPosition=position;
            // Request code 22231 is the one matched in onActivityResult.
            Intent intent = new Intent(this, TeachersShowTeacherFlipsDetailActivity.class);
            intent.putExtra("class_flips_id", flips.get(position).getFlipId());
            startActivityForResult(intent, 22231);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 22231) {
            // favorate_change is 1 for a new favorite, -1 for a removed one and 0 when absent; it
            // both sets the flag and is added to the count. Example: count 5 with -1 gives
            // isFavorite 0 and count 4, while 0 leaves both as they were.
            int favorite=data.getIntExtra("favorate_change", 0);
            // Guards clickedPosition against a list that now holds fewer items than when the row
            // was opened.
            if(flips!=null && flips.size()>clickedPosition) {
                if(favorite==1){
                    flips.get(clickedPosition).setIsFavorite(1);
                }else if(favorite==-1){
                    flips.get(clickedPosition).setIsFavorite(0);
                }
                flips.get(clickedPosition).setFavoriteCount(flips.get(clickedPosition).getFavoriteCount()+favorite);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * 批量删除 flip
     * @param ids flip id,用英文逗号分隔
     */
    private void deleteFlips(String ids) {
        // Sends the batch delete without caching, showing a blocking progress dialog from onStart
        // until onFinish2.
        TeachersDestroyBatchClassFlipRequest tdbcfRequest = new TeachersDestroyBatchClassFlipRequest(ids, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                handleBatchDeleted((ResultResponse) result);
            }

            @Override
            public void onCache(Object result) {
                ignoreResult((ResultResponse) result);
            }

            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(TeachersShowTeacherFlipsActivity.this, R.string.deleting);
            }

            public void ignoreResult(ResultResponse result) {
            }

            public void handleBatchDeleted(ResultResponse result) {
                // A null result does nothing, not even a toast. On a true status every selected
                // flip is removed from flips, the selection is emptied and the count label reset,
                // while edit mode stays on.
                if (result == null) {
                    return;
                }
                if (result.isStatus()) {
                        Toast.makeText(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                    flips.removeAll(selectedFlips);
                    adapter.notifyDataSetChanged();
                    selectedFlips.clear();
                        selectCountText.setText(getString(R.string.have_done_choice)+selectedFlips.size()+getString(R.string.ge));
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    InterfaceResponse errorResponse = ((CustomError) error).getResponse();
                    Toast.makeText(MyApplication.getInstance(), errorResponse.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        tdbcfRequest.setShouldCache(false);
        VolleyUtil.addRequest(tdbcfRequest);
    }

    /**
     * Builds the comma-separated id list for the batch request, with no trailing comma. Example:
     * ids 7, 9 and 12 give 7,9,12; an empty list gives an empty string, though onClick never calls
     * it with one.
     */
    public String joinFlipIds(ArrayList<TeachersShowTeacherFlipsResponse.SchoolClassFlip> selectedFlips){
        String ids="";
        for(int i=0;i<selectedFlips.size();i++){
            ids+=selectedFlips.get(i).getFlipId();
            if(i!=selectedFlips.size()-1){
                ids+=",";
            }
        }
        return ids;
    }

    /**
     * Receives every object posted on the default EventBus, on the main thread. A SchoolClassFlip
     * is inserted at the top of the list, and a Uri sets the cover URL of whichever flip is first
     * at that moment; any other type only refreshes the adapter.
     */
    @Subscribe
    public void onEventMainThread(Object action) {
            if(action instanceof TeachersShowTeacherFlipsResponse.SchoolClassFlip){
                flips.add(0,(TeachersShowTeacherFlipsResponse.SchoolClassFlip)action);
            }
        if(action instanceof Uri){
            flips.get(0).setCoverUrl(action.toString());
        }
            adapter.notifyDataSetChanged();
    }
    @Override
    protected void onDestroy() {
        // Balances the register in onCreate, so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
