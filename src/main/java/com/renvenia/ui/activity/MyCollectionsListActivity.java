/*
 * Shows the current user's saved favorites in a swipeable list, loaded from a server request and
 * mirrored into a content provider so that the search box can filter them with a SQL selection.
 * requestFavorites fills the shared favorites list through ShowFavoritesResponseListener, which
 * replaces the list, refreshes the adapter and rewrites the cached rows on a background thread.
 * Typing in the search box reloads that same list from the provider instead. Deleting goes through
 * a confirm dialog for one row or a bottom popup for all rows, and each path sends one destroy
 * request and records its target in deletePosition, which handleDeleteResult reads when the
 * response arrives. initViews must run before any of these paths, because it creates the favorites
 * list and the adapter they all use.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.db.CollectionProvider;
import com.renvenia.russula.R;
import com.renvenia.util.Constants;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.util.NetUtil;
import com.renvenia.util.NormalUtil;
import com.renvenia.widget.adapter.CollectionsListAdapter;
import com.renvenia.widget.swipelist.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.FavoritesDestroyFavoritesRequest;
import net.pellato.android.duxue.entity.request.FavoritesShowFavoritesRequest;
import net.pellato.android.duxue.entity.response.FavoritesShowFavoritesResponse;
import net.pellato.android.duxue.entity.response.FavoritesShowFavoritesResponse.Favorite;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class MyCollectionsListActivity extends BaseActivity implements OnClickListener {

    /**
     * A list whose rows can reveal a right-side view. After a single delete succeeds,
     * handleDeleteResult hides that view on the removed row.
     */
    private SwipeListView listView;
    /**
     * Attached to the list only in updateFavoritesWithEmptyView, so it appears only after a server
     * result has been handled.
     */
    private View emptyView;
    ContentResolver contentResolver;
    EditText searchView;
    ImageView clearButton;
    private CollectionsListAdapter adapter;
    /**
     * The item width in pixels that is passed to the adapter: 181 scaled by density, so a density
     * of 2.0 gives 362.
     */
    private int itemWidth;
    /**
     * The screen density, read in onCreate before initViews multiplies by it.
     */
    private float scale;
    private int dividerHeight;
    protected Context context;
    /**
     * The value getLayoutForTemplate returns for "6", passed on to the adapter.
     */
    private int templateType;
    /**
     * Turns each Favorite into the jsonContent column and back. It is used both on the UI thread
     * and on the save thread.
     */
    JsonUtil<Favorite> jsonUtil;
    /**
     * The index of the pending delete, or -1 for clear-all. Each deleteFavorite call overwrites
     * it, and handleDeleteResult reads it later.
     */
    private int deletePosition;
    /**
     * The adapter's backing list. It is only changed in place with clear, add, addAll and remove,
     * so the adapter keeps seeing the same instance.
     */
    List<Favorite> favorites;
    private String userFilter = "currentUserId ='" + Common.getInstance().getCurrentUserId() + "'";
    /**
     * Created on first use in showClearAllMenu and reused after that. Each showing gets a new
     * content view.
     */
    private PopupWindow popupWindow;

    /**
     * 启动收藏列表页面
     *
     * @param fromClass 起始的Activity
     */
    public static void start(Activity fromClass) {
        fromClass.startActivity(new Intent(fromClass, MyCollectionsListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is inflated under whatever theme it applies.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_mycollections_list);
        this.context = this;
        contentResolver = this.getContentResolver();
        this.jsonUtil = new JsonUtil<Favorite>();
        scale = Common.getInstance().getDensity();
        bindTopBarListeners();
        initViews();
        // Without a network no request is sent. The list stays empty until a search edit loads the
        // cached rows.
        if (NetUtil.isNetworkAvailable()) {
            requestFavorites();
        }

    }


    /**
     * Replaces the list contents with the provider rows that match the current search, decoding
     * each row's jsonContent back into a Favorite. If the cursor is null, the list and adapter are
     * left untouched.
     */
    public void loadFromDatabase() {
        Cursor curosr = contentResolver.query(CollectionProvider.CONTENT_URI, Constants.favoriteFieldNames, buildSearchSelection(), null, null);
        if (curosr != null) {
            favorites.clear();
            while (curosr.moveToNext()) {
                // The projection in Constants.favoriteFieldNames must include this column, because
                // getColumnIndex returns -1 for a missing one.
                String jsonContent = curosr.getString(curosr.getColumnIndex("jsonContent"));
                Favorite favorite = jsonUtil.fromJson(jsonContent, Favorite.class.getName());
                favorites.add(favorite);
            }
            curosr.close();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Limits the rows to the current user and keeps those whose userName, title or sub_title
     * contains the keyword. The keyword O'Neil becomes O''Neil, giving userName like '%O''Neil%'.
     * An empty keyword gives like '%%', which matches any non-null value. Saved rows store
     * userName as at least an empty string and title as a single space.
     */
    public String buildSearchSelection() {
        // 单引号转义，避免输入破坏查询语句
        String keyword = searchView.getText().toString().replace("'", "''");
        return "currentUserId ='" + Common.getInstance().getCurrentUserId() +
                "' and (userName like '%" + keyword +
                "%' " +
                " or title like '%" + keyword +
                "%' " +
                " or sub_title like '%" + keyword +
                "%') ";
    }

    private void initViews() {
        clearButton = (ImageView) findViewById(R.id.close);
        searchView = (EditText) findViewById(R.id.searchView);
        searchView.setHint(R.string.please_input_word_to_search);
        // Each change to the text reruns the provider query on the UI thread and replaces the list
        // shown.
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while there is search text.
                if (searchView.getText().toString().equals("")) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                loadFromDatabase();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, so this also hides the button and
                // reloads every cached row for the user.
                searchView.setText("");
            }
        });
        listView = (SwipeListView) findViewById(R.id.list);
        listView.setSelector(R.color.transparent);
        emptyView = (View) findViewById(R.id.empty);
        templateType = getLayoutForTemplate("6");
        favorites = new ArrayList<Favorite>();
        // For example, a density of 1.5 gives (int) 271.5 = 271 pixels.
        itemWidth = (int) (181 * scale);
        // getDimension returns pixels, and the cast drops the fraction.
        dividerHeight = (int) getResources().getDimension(R.dimen.item_channel_template_6_dividerHeight);
        listView.setPadding(0, (int) (0 * scale), 0, (int) (0 * scale));
        listView.setDividerHeight(dividerHeight);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        adapter = new CollectionsListAdapter(this, favorites, templateType, itemWidth);
        listView.setAdapter(adapter);
        // The position indexes favorites directly. This is valid because the adapter is built on
        // this same list.
        adapter.setOnRightItemClickListener(new CollectionsListAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, int position) {
                Favorite favorite = favorites.get(position);
                showDeleteConfirm(position, String.valueOf(favorite.getId()));
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(
                new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {
                        Favorite favorite = favorites.get(position);
                        // A favorite with no link only shows a toast. Otherwise its type picks the
                        // screen to open, and the link is passed as the "link" extra. Types not
                        // listed here, including "article", open nothing.
                        if (favorite.getLink() != null) {
                            if ("footprint".equals(favorite.getType())) {
                                Intent intent = new Intent(context, PingLunListActivity.class);
                                intent.putExtra("link", favorite.getLink());
                                // Only the footprint screen is told that it was opened from the
                                // collection list.
                                intent.putExtra("from_collection", true);
                                startActivity(intent);
                            } else if ("class_flip".equals(favorite.getType())) {
                                Intent intent = new Intent(context, TeachersShowTeacherFlipsDetailActivity.class);
                                intent.putExtra("link", favorite.getLink());
                                startActivity(intent);
                            } else if ("class_article".equals(favorite.getType())) {
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("link", favorite.getLink());
                                startActivity(intent);
                            } else if ("article".equals(favorite.getType())) {
                                // 文章类型暂不处理
                            }
                        } else {
                            NormalUtil.showToastById(context, R.string.this_collect_not_real, 2);
                        }
                    }
                });
    }

    /**
     * Builds the confirm dialog with the title hidden, showing only the message and the cancel and
     * ok buttons. The window's attributes are copied after show() and only width and height are
     * overridden, so the dialog spans the screen width, inset by a 20dp padding on every side of
     * the decor view.
     */
    public void showDeleteConfirm(final int position, final String id) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        dialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        int leftPadding = BaseInfoUtil
                .dpToPx(MyApplication.getInstance(), 20);

        window.getDecorView().setPadding(leftPadding, leftPadding, leftPadding,
                leftPadding);
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.hint);
        tv_title.setVisibility(View.GONE);
        view.findViewById(R.id.view_divider);
        tv_title.setVisibility(View.GONE);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setVisibility(View.VISIBLE);
        tv_content
                .setText(R.string.delete_this_collect);
        final TextView tv_left = (TextView) view.findViewById(R.id.tv_left);
        tv_left.setText(R.string.cancel);
        final TextView tv_right = (TextView) view.findViewById(R.id.tv_right);
        tv_right.setText(R.string.ok);
        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent. The position and id are the ones
                // captured when the dialog was opened.
                dialog.cancel();
                deleteFavorite(position, id);
            }
        });
    }


    /**
     * On an empty list it only shows a toast and sends nothing. This covers clear-all on an empty
     * list, where favoriteIds is "". Otherwise it stores the position before queueing the request,
     * so that DestroyFavoritesResponseListener can find the target. Response caching is turned off
     * for deletes.
     */
    public void deleteFavorite(final int position, final String favoriteIds) {
        if (favorites.size() == 0) {
            Toast.makeText(MyApplication.getInstance(), R.string.collect_is_empty, Toast.LENGTH_SHORT)
                    .show();
        } else {
            MyCollectionsListActivity.this.deletePosition = position;
            FavoritesDestroyFavoritesRequest request = new FavoritesDestroyFavoritesRequest(favoriteIds, new DestroyFavoritesResponseListener());
            request.setShouldCache(false);
            VolleyUtil.addRequest(request);
        }
    }

    public void requestFavorites() {
        FavoritesShowFavoritesRequest request = new FavoritesShowFavoritesRequest(new ShowFavoritesResponseListener());
        // Caching is on here, unlike the delete request. A response given to onCache goes to
        // updateFavorites, which does not attach the empty view.
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }


    /**
     * Handles the favorites fetch. It shows a progress dialog between onStart and onFinish2,
     * copies any returned list into favorites, saves it to the provider and refreshes the adapter.
     */
    public class ShowFavoritesResponseListener implements ResponseListener<FavoritesShowFavoritesResponse> {

        @Override
        public void onCache(FavoritesShowFavoritesResponse cache) {
            updateFavorites(cache);
        }

        @Override
        public void onError(VolleyError error) {
            // A CustomError carries the server's own error message, which is shown as is. Any
            // other error shows the generic network message.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onSuccess(FavoritesShowFavoritesResponse result) {
            updateFavoritesWithEmptyView(result);

        }

        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(MyCollectionsListActivity.this, R.string.getting_data);
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }

        /**
         * A null response or a null list leaves the current list as it is. An empty list clears
         * the screen, but saveFavoritesToDatabase writes nothing for it.
         */
        public void updateFavorites(FavoritesShowFavoritesResponse cache) {
            if (cache != null && cache.getFavorite() != null) {
                MyCollectionsListActivity.this.favorites.clear();
                MyCollectionsListActivity.this.favorites.addAll(cache.getFavorite());
                saveFavoritesToDatabase();
                MyCollectionsListActivity.this.adapter.notifyDataSetChanged();
            }
        }

        /**
         * Works like updateFavorites but attaches the empty view first. If the result is null or
         * has no list, the list is left as it is and the empty view shows only when the list is
         * empty.
         */
        public void updateFavoritesWithEmptyView(FavoritesShowFavoritesResponse result) {
            MyCollectionsListActivity.this.listView.setEmptyView(emptyView);
            if (result != null && result.getFavorite() != null) {
                MyCollectionsListActivity.this.favorites.clear();
                MyCollectionsListActivity.this.favorites.addAll(result.getFavorite());
                saveFavoritesToDatabase();
                MyCollectionsListActivity.this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the current user's provider rows with the list contents. It deletes by
     * currentUserId and then bulk-inserts one row per favorite. The list is copied first, so the
     * background thread never iterates the list that the UI thread keeps clearing and refilling.
     * With an empty list nothing is deleted or written, so rows from an earlier save stay in the
     * provider.
     */
    public void saveFavoritesToDatabase() {
        if (favorites.size() > 0) {
            final List<Favorite> snapshot = new ArrayList<Favorite>(favorites);
            new Thread(new Runnable() {
                @Override
                public void run() {
                  // The class-wide lock keeps two saves from interleaving their delete and insert
                  // steps, which would otherwise duplicate or drop rows.
                  synchronized (MyCollectionsListActivity.class) {
                    contentResolver.delete(CollectionProvider.CONTENT_URI, "currentUserId ='" + Common.getInstance().getCurrentUserId() + "'", null);
                    ContentValues values[] = new ContentValues[snapshot.size()];
                    for (int i = 0; i < snapshot.size(); i++) {
                        ContentValues value = new ContentValues();
                        Favorite favorite = snapshot.get(i);
                        // The id and dateline are stored as text by concatenating them with an
                        // empty string.
                        String id = "" + favorite.getId();
                        String dateLine = "" + favorite.getDateline();

                        String jsonContent = jsonUtil.toJson(favorite);
                        value.put("currentUserId", String.valueOf(Common.getInstance().getCurrentUserId()));
                        value.put("favoriteId", id);
                        value.put("dateline", dateLine);
                        String userName = "";
                        // A missing user or screen name is stored as an empty string rather than
                        // null, so the search's like clause can still match the row.
                        if (favorite.getUser() != null && favorite.getUser().getScreenName() != null) {
                            userName = favorite.getUser().getScreenName();
                        }
                        value.put("userName", userName);
                        // Title is stored as a single space for every row, so the search's title
                        // clause matches only a keyword of a space or nothing.
                        value.put("title", " ");
                        value.put("sub_title", favorite.getSubtitle());
                        value.put("jsonContent", jsonContent);
                        values[i] = value;
                    }
                    int num = contentResolver.bulkInsert(CollectionProvider.CONTENT_URI, (ContentValues[])
                            values);
                    // bulkInsert returns the number of rows written. The log line is written only
                    // when that equals the number of favorites.
                    if (num == values.length) {
                        Log.i("收藏缓存", "缓存成功");
                    }
                  }
                }
            }).start();
        }
    }


    /**
     * Handles the destroy request, showing a deleting progress dialog around it. A success result
     * goes to handleDeleteResult, and errors are reported the same way as in the fetch listener.
     */
    public class DestroyFavoritesResponseListener implements ResponseListener<ResultResponse> {

        @Override
        public void onCache(ResultResponse cache) {
            onDeleteAcknowledged(cache);
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onSuccess(ResultResponse result) {
            handleDeleteResult(result);

        }

        @Override
        public void onStart() {
            ProgressDialog.getInstance().show(MyCollectionsListActivity.this, R.string.deleting);
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }

        public void onDeleteAcknowledged(ResultResponse cache) {
        }

        /**
         * Reads deletePosition instead of a value carried with the request, so it refers to the
         * most recent deleteFavorite call. -1 empties the list and deletes the cached rows of the
         * favorites in it by favoriteId. Any other value removes that one favorite from the list
         * and deletes its row by favoriteId. A null result or a false status only shows the
         * failure toast.
         */
        public void handleDeleteResult(ResultResponse result) {
            if (result != null && result.isStatus()) {
                if (result.isStatus()) {
                    if (deletePosition == -1) {
                        for (Favorite deleted : favorites) {
                            contentResolver.delete(CollectionProvider.CONTENT_URI, "favoriteId = ?", new String[]{"" + deleted.getId()});
                        }
                        favorites.clear();
                    } else {
                        Favorite favorite = favorites.get(deletePosition);
                        // getChildAt takes an index among the visible rows. For example, position
                        // 7 with the first visible row at 5 gives child 2.
                        listView.hideRightView(listView.getChildAt(deletePosition - listView.getFirstVisiblePosition()));
                        contentResolver.delete(CollectionProvider.CONTENT_URI, "favoriteId = " + favorite.getId(), null);
                        favorites.remove(favorite);
                    }
                    // The adapter is refreshed for both the single and the clear-all branch before
                    // the success toast.
                    adapter.notifyDataSetChanged();
                    GravityToast.show(context, R.string.delete_success,
                            Toast.LENGTH_SHORT, 0);
                }
            } else {
                GravityToast.show(context, R.string.delete_failed,
                        Toast.LENGTH_SHORT, Gravity.BOTTOM);
            }

        }
    }

    /**
     * 以下为View控件的点击、触摸事件的监听回调方法
     */
    public void bindTopBarListeners() {
        // The back and delete icons go to this activity's onClick. So do the popup's two buttons,
        // which is why onClick also handles lookbtn and cancelbtn.
        ImageView filterView = (ImageView) findViewById(R.id.iv_top_bar_back);
        filterView.setOnClickListener(this);
        ImageView clearImageView = (ImageView) findViewById(R.id.iv_top_bar_delete);
        clearImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                // Hides the soft keyboard using the window token of the decor view before the
                // activity finishes.
                View view = getWindow().peekDecorView();
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
                finish();
                break;
            case R.id.iv_top_bar_delete:
                showClearAllMenu();
                break;
            case R.id.lookbtn:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Joins every id with commas and then drops the trailing comma. The ids 3, 8 and
                // 12 give "3,8,12", and an empty list gives "".
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < favorites.size(); i++) {
                    sb.append(favorites.get(i).getId()).append(",");
                }
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                // The position -1 tells handleDeleteResult to clear the whole list instead of
                // removing one row.
                deleteFavorite(-1, sb.toString());
                break;
            case R.id.cancelbtn:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the clear-all menu as a fresh view each time, fading in the whole view and sliding
     * its panel up from the bottom. The popup is full screen and focusable, and with a background
     * drawable set, a touch outside it can dismiss it.
     */
    private void showClearAllMenu() {
        View contentView = View.inflate(getApplicationContext(), R.layout.kechengbiao_popup_menu, null);
        Button look = (Button) contentView.findViewById(R.id.lookbtn);
        look.setText(R.string.clear_all_collect);
        look.setTextColor(Color.parseColor("#ffffff"));
        look.setBackgroundResource(R.drawable.message_list_shanchubtn_round_bg);
        look.setOnClickListener(this);
        Button cancel = (Button) contentView.findViewById(R.id.cancelbtn);
        cancel.setOnClickListener(this);
        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
        contentView.startAnimation(fadeIn);
        final LinearLayout popupContent = (LinearLayout) contentView.findViewById(R.id.ll_popup);
        final Animation pushBottomIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.push_bottom_in);
        popupContent.startAnimation(pushBottomIn);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.setContentView(contentView);
        // The top bar only supplies the window token. Gravity.BOTTOM places the popup against the
        // bottom of the window.
        popupWindow.showAtLocation((View) findViewById(R.id.rl_top_bar), Gravity.BOTTOM, 0, 0);
        popupWindow.update();
    }

}
