/*
 * Lists the current user's saved video drafts, which are held in preferences as one JSON array
 * under a key built from the user id. loadDrafts reads and parses that array into a fresh list
 * that the adapter shows; a delete goes through a confirmation dialog and writes the whole
 * remaining list back, and tapping a draft hands it to PublishVideo. Pull-to-refresh and a
 * RESULT_OK from a started activity reread preferences and pass the new list to the adapter.
 */
package com.renvenia.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.renvenia.russula.R;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.renvenia.widget.adapter.TeachersShowMyDraftsListAdapter;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.OnDeleteAdapter;
import net.pellato.android.duxue.module.mine.upgrabclass.PublishVideo;
import net.pellato.android.duxue.module.mine.upgrabclass.entity.VideoDraft;

public class TeachersShowMyDraftsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TeachersShowMyDraftsActivity.class.getSimpleName();

    private static final int FIRST_PAGE = 1;

    boolean noMoreData = false;
    boolean loading = false;
    int lastLoadedPage = FIRST_PAGE;
    int currentPage = FIRST_PAGE;
    int clickedPosition;

    /**
     * Replaced by a new list on every loadDrafts, so the adapter must be handed the new instance
     * after each reload.
     */
    List<VideoDraft> drafts;
    SwipeRefreshLayout refreshLayout;

    private LoadMoreListView listView;
    private View emptyView;
    TeachersShowMyDraftsListAdapter adapter;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_show_my_drafts);
        initViews();
        initList();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        backButton.setOnClickListener(this);
        listView = (LoadMoreListView) findViewById(R.id.lmlv_my_drafts);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        emptyView = findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        int color = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        refreshLayout.setColorScheme(color, color, color, color);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The drafts are read from preferences synchronously, so the spinner is stopped
                // right after.
                reloadDrafts();
                refreshLayout.setRefreshing(false);
            }
        });
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (!noMoreData && drafts.size() > 0 && !loading) {
                    currentPage = lastLoadedPage + 1;
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TeachersShowMyDraftsActivity.this, PublishVideo.class);
                // The draft and its position go to PublishVideo; a RESULT_OK for request code
                // 22234 reloads the list in onActivityResult.
                intent.putExtra("video_draft", (Serializable) drafts.get(position));
                intent.putExtra("position", position);
                clickedPosition = position;
                startActivityForResult(intent, 22234);
            }
        });
    }

    /**
     * Removes the draft from the in-memory list, then overwrites the stored JSON with what
     * remains, so the stored drafts match the list on screen.
     */
    final void deleteDraft(int position) {
        drafts.remove(position);
        PreferencesUtil.putString("video_draft_" + Common.getInstance().getCurrentUserId(), draftJsonUtil.toJson(drafts));
        adapter.notifyDataSetChanged();
    }

    private void initList() {
        // Must run before the adapter is built, since the adapter takes the list that loadDrafts
        // assigns.
        loadDrafts();
        adapter = new TeachersShowMyDraftsListAdapter(this, drafts);
        listView.setAdapter(adapter);
        adapter.setOnDeleteListener(new OnDeleteAdapter() {
            @Override
            public void onDelete(int position) {
                showDeleteDialog(position);
            }
        });
    }

    final void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setMessage(getString(R.string.are_you_want_delete));
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                adapter.closeOpenItem();
                deleteDraft(position);
            }
        });
        builder.create().show();
    }

    private JsonUtil<VideoDraft> draftJsonUtil = new JsonUtil<VideoDraft>();

    public void loadDrafts() {
        // The key includes the user id, so each user has a separate set of drafts; an empty or
        // missing string gives an empty list.
        String draftStr = PreferencesUtil.getString("video_draft_" + Common.getInstance().getCurrentUserId());
        Logger.d(draftStr);
        if (!TextUtils.isEmpty(draftStr)) {
            drafts = draftJsonUtil.parseList(draftStr, VideoDraft.class.getName());
        } else {
            drafts = new ArrayList<VideoDraft>();
        }
        Logger.d(draftJsonUtil.toJson(drafts));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_top_bar_back: {
            finish();
            break;
        }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            reloadDrafts();
        }
    }

    /**
     * setDrafts is needed because loadDrafts replaces the list object the adapter was holding.
     */
    final void reloadDrafts() {
        loadDrafts();
        adapter.setDrafts(drafts);
        adapter.notifyDataSetChanged();
    }

}
