/*
 * Shows one footprint and its comments in a pull-to-refresh list, with a comment box that switches
 * between keyboard and emoji input. onCreate builds the views and the adapter before initData,
 * because initData fills the shared footprints list and notifies that adapter. The footprint comes
 * from the intent, or is fetched by link when the intent has none. The numbered listener classes
 * read this activity's package-visible fields, and both refresh and delete reload the comments for
 * footprints.get(0) through the adapter. Tapping your own comment opens a copy/delete dialog, and
 * tapping anyone else's sets a reply hint and raises the keyboard.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvenia.russula.R;
import com.renvenia.widget.adapter.Template_PingLun_Adapter;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.request.CommentsDestroyFootprintCommentRequest;
import net.pellato.android.duxue.entity.request.ShowFootprintByLinkRequest;
import net.pellato.android.duxue.module.home.circle.adapter.ClassCircleListAdapter;

public class PingLunListActivity extends BaseActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, ClassCircleListAdapter.OnViewsClickListener {

    public static final int DEFAULT_FLAG = 1;
    protected Context context;
    public Context appContext;
    public Template_PingLun_Adapter adapter;
    private String linkUrl;
    private boolean fromCollection;
    private LinearLayout commentLayout;

    public ListView listView;

    /**
     * Opens the screen with a footprint that is already loaded, passed as the "footprint" extra,
     * and sets Footprint's class loader for reading the extras back. No "from_collection" extra is
     * added, so the comment box stays visible.
     */
    public static void start(Activity activity, Footprint footprint) {
        Intent intent = new Intent();
        intent.setExtrasClassLoader(Footprint.class.getClassLoader());
        intent.putExtra("footprint", footprint);
        intent.setClass(activity, PingLunListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_pinglun_list);
        context = this;
        appContext = this;

        showEmojiPanel(false);

        initTopBar();

        // density has to be set before initViews, which derives the item width from it.
        density = Common.getInstance().getDensity();
        // fromCollection is also read before initViews, because the adapter receives it when it is
        // built.
        fromCollection = getIntent().getBooleanExtra("from_collection", false);

        initViews();

        // Runs last, since it needs the adapter and the views that initViews creates.
        initData();
    }

    public void initData() {
        // A footprint in the intent takes priority. The link is fetched only when there is no
        // footprint and the link is non-empty; otherwise the list stays empty.
        Footprint footprint = (Footprint) getIntent().getSerializableExtra("footprint");
        linkUrl = getIntent().getStringExtra("link");
        if (footprint != null) {
            footprints.add(footprint);
            adapter.notifyDataSetChanged();
        } else {
            if (!TextUtils.isEmpty(linkUrl)) {
                loadByLink(linkUrl);
            }
        }
        // When the screen is opened from a collection, the comment box is hidden and
        // pull-to-refresh is turned off.
        if (fromCollection) {
            commentLayout.setVisibility(View.GONE);
            swipeRefresh.setEnabled(false);
        }
    }

    /**
     * @param linkUrl 足迹链接，去掉站点前缀后请求
     */
    public void loadByLink(String linkUrl) {
        // Strips the site prefix so the request gets the rest of the path. A link without that
        // prefix is passed on unchanged.
        String url = linkUrl.replace("http://www.school.example/", "");
        // PingLunListActivity$1 receives the result. Caching is on, so a stored copy can also
        // arrive through its onCache.
        ShowFootprintByLinkRequest request = new ShowFootprintByLinkRequest(url, new PingLunListActivity$1(this));
        request.setShouldCache(true);
        VolleyUtil.add(request);
    }

    public SwipeRefreshLayout swipeRefresh;
    public LoadMoreListView contentList;
    /**
     * Shared with the adapter and the listener classes. Refresh and delete read index 0, and the
     * link loader keeps the list at one entry.
     */
    public List<Footprint> footprints = new ArrayList<>(20);
    public boolean loading = false;
    private int itemWidth;
    private float density;
    protected View commentContainer;

    public void initViews() {
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        TypedValue highlightedTextColor = ThemeUtils.resolveThemeAttr(this,
                R.attr.highlightedTextColor);
        swipeRefresh.setColorSchemeResources(highlightedTextColor.resourceId);
        swipeRefresh.setOnRefreshListener(new PingLunListActivity$2(this));
        contentList = (LoadMoreListView) findViewById(R.id.lmlv_content);
        contentList.setOnLastItemVisibleListener(new PingLunListActivity$3(this));
        contentList.setOnItemClickListener(new PingLunListActivity$4(this));
        // Converts 380 density-independent units to pixels. For example, a density of 2.0 gives
        // 760 and 1.5 gives 570; the cast drops any fraction.
        itemWidth = (int) (380 * density);
        adapter = new Template_PingLun_Adapter(this, footprints,
                R.layout.item_channel_template_pinglun, itemWidth, fromCollection);
        // Routes the adapter's row callbacks, such as onCommentClick, to this activity.
        adapter.setViewsClickListener(this);
        contentList.setAdapter(adapter);

        // init comment view
        commentContainer = (View) findViewById(R.id.pingluncontainer);
        faceInputLayout = (LinearLayout) findViewById(R.id.ll_face_input);
        // Calls the lazy getter so the commentInput field is set before it is focused below.
        getCommentInput();
        commentInput.setFocusable(true);
        commentInput.requestFocus();
        faceButton = (ImageView) findViewById(R.id.iv_comment_face);
        faceButton.setOnClickListener(new PingLunListActivity$5(this));
    }

    public void initTopBar() {
        ImageView back = (ImageView) findViewById(R.id.iv_top_bar_back);
        back.setOnClickListener(this);
    }

    /**
     * 重新加载评论
     */
    private void refreshList() {
        // Unlike the refresh and delete handlers, this reload keeps the adapter's current page.
        if (adapter != null) {
            adapter.loadComments(adapter.currentView, footprints.get(0), adapter.currentLayout, adapter.currentHolder);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
        }
    }

    private void showEmojiPanel(boolean show) {
        // replace, rather than add, keeps a single emoji fragment in the emojicon container.
        EmojiconsFragment fragment = EmojiconsFragment.newInstance(show);
        getSupportFragmentManager().beginTransaction().replace(R.id.emojicon, fragment).commit();
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Uses the lazy getter, so emoji input works even if the field has not been set yet.
        EmojiconsFragment.input(getCommentInput(), emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(getCommentInput());
    }

    EditText commentInput;
    LinearLayout faceInputLayout;
    ImageView faceButton;

    /**
     * Looks up the input once and caches it, so later calls return the same view.
     */
    public EditText getCommentInput() {
        if (commentInput == null) {
            commentInput = (EditText) findViewById(R.id.et_comment);
        }
        return commentInput;
    }

    @Override
    public void onMoreClick(int position, Footprint footprint, View view) {
    }

    @Override
    public void onCommentClick(int position, final Footprint footprint, final Footprint.Comment comment) {
        // Decides ownership by comparing the comment author's id with the current user's id. A
        // match opens the copy/delete dialog, and any other author starts a reply.
        if (comment.getUser().getId() == Common.getInstance().getCurrentUserId()) {
            final Dialog dialog = new AlertDialog.Builder(this).create();
            // show() runs before getWindow().setContentView; set earlier, the custom content would
            // be replaced by the default layout the dialog installs when it is first shown.
            dialog.show();

            Window window = dialog.getWindow();
            window.setContentView(R.layout.dlg_choose_picture_source);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCanceledOnTouchOutside(true);

            // 标题
            window.findViewById(R.id.tv_title).setVisibility(View.GONE);
            window.findViewById(R.id.iv_title_divider).setVisibility(View.GONE);
            // Item 1
            window.findViewById(R.id.iv_choice_1_divider).setVisibility(View.GONE);

            window.findViewById(R.id.tv_cancel).setVisibility(View.GONE);

            // Item 0
            TextView text0 = (TextView) window.findViewById(R.id.tv_choice_0);
            text0.setText(R.string.copy);
            // 复制
            text0.setOnClickListener(new PingLunListActivity$6(this, comment, dialog));
            // Item 1
            TextView text1 = (TextView) window.findViewById(R.id.tv_choice_1);
            text1.setText(R.string.delete_collection);
            // 删除评论
            text1.setOnClickListener(new PingLunListActivity$7(this, comment, dialog));
            // 取消
            TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
            cancel.setOnClickListener(new PingLunListActivity$8(this, dialog));
        } else {
            replyTo(comment);
        }
    }

    @Override
    public void onDeleteClick(int position, Footprint footprint) {
    }

    @Override
    public void onRetryClick(int position, Footprint footprint) {
    }

    /**
     * 回复给某人
     */
    private void replyTo(Footprint.Comment comment) {
        // A null comment clears the hint. Otherwise the hint is the reply label, the author's
        // screen name and a colon.
        if (comment != null) {
            commentInput.setHint(getString(R.string.reply) + comment.getUser().getScreenName() + ": ");
        } else {
            commentInput.setHint("");
        }
        commentInput.requestFocus();
        InputMethodManager inputManager1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, and the receiver's result is
        // ignored.
        inputManager1.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT, new PingLunListActivity$9(this, null));
        commentInput.setOnTouchListener(new PingLunListActivity$10(this));
    }

    void deleteComment(Footprint.Comment comment) {
        // Deletes by comment id with caching off, so the reply is never served from a stored copy.
        // On success, PingLunListActivity$11 reloads the comments.
        CommentsDestroyFootprintCommentRequest request = new CommentsDestroyFootprintCommentRequest(comment.getId(), new PingLunListActivity$11(this));
        request.setShouldCache(false);
        VolleyUtil.add(request);
    }

}
