/*
 * Shows the teacher's saved phrases as an expandable list loaded through Volley, and either
 * returns one chosen phrase to the caller or lets the user add and delete phrases, depending on a
 * mode string in the launching intent. onCreate reads the mode, then initViews picks which list
 * view to show and initAdapter binds an adapter over the phrases list and starts the load. The
 * inner listener classes change that same list and then notify the adapter. A delete relies on
 * selectedPosition being set before its request is queued, and new phrases come back through
 * onActivityResult under request code 10001.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.adapter.TeacherPhrasesListAdapter;
import com.renvenia.widget.swipelist.SwipeExpandableListView;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.entity.request.UsersDestroyPhraseRequest;
import net.pellato.android.duxue.entity.request.UsersShowTeacherPhrasesRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.UsersCreateTeacherPhraseResponse;
import net.pellato.android.duxue.entity.response.UsersDestroyPhraseResponse;
import net.pellato.android.duxue.entity.response.UsersShowTeacherPhrasesResponse;

/**
 * 选择常用语的页面。<br>
 * 提供了两种模式：普通模式、编辑模式。<br>
 * 普通模式：点击右上角按钮回传选择的常用语。<br>
 * 编辑模式：列表项可删除，点击右上角按钮新增常用语。<br>
 */
public class TeacherPhraseActivity extends BaseActivity implements View.OnClickListener,TeacherPhrasesListAdapter.OnRightItemClickListener {

    /** 两种模式 */
    public static enum Mode {NORMAL, EDIT};
    /** 当前的类型 */
    private Mode mode = Mode.NORMAL;

    /**
     * Holds whichever list view the mode picks: the plain view in NORMAL mode, the swipe view in
     * EDIT mode. It is set only in initViews, so anything using it must run after that.
     */
    ExpandableListView phraseList;
    /** 选择的常用语 */
    String selectedPhrase;
    /** 列表项数据集 */
    ArrayList<UsersCreateTeacherPhraseResponse.Phrase> phrases;
    /** 列表适配器 */
    private TeacherPhrasesListAdapter adapter;
    /** 选择的条目索引 */
    private int selectedPosition;

    /**
     * The mode extra must exactly match an enum name: "EDIT" selects edit mode, while "edit" or a
     * missing extra leaves value null, so the screen closes without building its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the layout inflates with it.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_teacher_phrase);

        Intent i = getIntent();
        String value = null;
        // 获取类型
        if (i.hasExtra("teacher_phrase_mode")) {
            value = i.getStringExtra("teacher_phrase_mode");
            if (value.equals(Mode.NORMAL.toString())) {
                mode = Mode.NORMAL;
            } else if (value.equals(Mode.EDIT.toString())) {
                mode = Mode.EDIT;
            } else {
                // Clearing value makes an unknown mode string fail the same way as a missing
                // extra.
                value = null;
            }
        }

        if (value == null) {
            Toast.makeText(TeacherPhraseActivity.this, R.string.init_fail, Toast.LENGTH_SHORT).show();
            // finish() does not end onCreate, so the else branch is what keeps the views and
            // adapter from being set up.
            finish();
        } else {
            initViews();
            initAdapter();
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        ImageView goBackButton = (ImageView) findViewById(R.id.iv_top_bar_back);
        goBackButton.setOnClickListener(this);
        TextView editInsetButton = (TextView) findViewById(R.id.tv_top_bar_right);
        editInsetButton.setOnClickListener(this);

        if (mode == Mode.NORMAL) {
            // 普通模式
            // 右上角按钮文字
            editInsetButton.setText(R.string.inset);
            phraseList = (ExpandableListView) findViewById(R.id.elv_common_phrase);

        } else if (mode == Mode.EDIT) {
            // 编辑模式
            // 右上角按钮文字
            editInsetButton.setText(R.string.new_inset);
            // Both lists live in one layout, so the plain list is hidden before the swipe list is
            // shown.
            findViewById(R.id.elv_common_phrase).setVisibility(View.GONE);
            phraseList = (SwipeExpandableListView) findViewById(R.id.selv_common_phrase);
            phraseList.setVisibility(View.VISIBLE);
        }


        // Records the tapped phrase. Returning false keeps the default expand and collapse
        // behaviour.
        phraseList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent, final View v,
                                        int groupPosition, final long id) {
                // 获取扁平列表的索引
                int index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(groupPosition));
                // setItemChecked takes a flat position, not a group position, because open groups
                // add child rows: with group 0 open and two children shown, group 1 sits at flat
                // index 3.
                phraseList.setItemChecked(index, true);
                // Reads phrases by group position, so it relies on the adapter's groups following
                // the order of the phrases list.
                selectedPhrase = phrases.get(groupPosition).getPhrase();
                return false;
            }
        });
    }

    /**
     * 初始化列表适配器
     */
    private void initAdapter() {
        // The progress dialog opened here is closed in
        // ShowTeacherPhrasesResponseListener.onFinish2.
        ProgressDialog.getInstance().show(this, R.string.getting_always_use);
        // 初始化数据集
        phrases = new ArrayList<UsersCreateTeacherPhraseResponse.Phrase>();
        // The adapter is given the phrases list, and later changes edit that list and call
        // notifyDataSetChanged instead of building a new adapter.
        adapter = new TeacherPhrasesListAdapter(TeacherPhraseActivity.this, phrases);


        // 设置右边按钮监听事件
        adapter.setOnRightItemClickListener(this);

        phraseList.setAdapter(adapter);

        requestPhrases();
    }


    public void requestPhrases() {

        // 构造请求
        UsersShowTeacherPhrasesRequest request = new UsersShowTeacherPhrasesRequest(new ShowTeacherPhrasesResponseListener());
        // Caching is allowed, and onCache and onSuccess each replace the whole list, so whichever
        // of them runs last sets what is shown.
        request.setShouldCache(true);
        // 添加到请求队列开始执行
        VolleyUtil.addRequest(request);
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen without setting a result. The right-hand button acts according to
        // the mode.
        switch (view.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                if (mode == Mode.NORMAL) {
                    // 普通模式：确定按钮的逻辑
                    if (TextUtils.isEmpty(selectedPhrase)) {
                        Toast.makeText(TeacherPhraseActivity.this, R.string.please_choose_inset, Toast.LENGTH_SHORT).show();

                    } else {
                        // 将选择的常用语回传
                        Intent selectIntent = new Intent();
                        // In NORMAL mode the result under "teacher_phrase_insert" is a String,
                        // while the create screen returns a Serializable Phrase under the same
                        // key.
                        selectIntent.putExtra("teacher_phrase_insert", selectedPhrase);
                        setResult(RESULT_OK, selectIntent);
                        finish();
                    }

                } else if (mode == Mode.EDIT) {
                    // 编辑模式：新增按钮的逻辑
                    // 转到编辑常用语界面
                    Intent newPhraseIntent = new Intent();
                    newPhraseIntent.setClass(TeacherPhraseActivity.this, CreateTeacherPhraseActivity.class);
                    // 10001 must match the case checked in onActivityResult.
                    startActivityForResult(newPhraseIntent, 10001);
                }
                break;
        }
    }

    @Override
    public void onRightItemClick(View v, int position) {
        // 右侧按钮，删除该项

        selectedPosition = position;

        // selectedPosition is stored before the request is sent, because the delete callback
        // removes the item by that index rather than by phrase id.
        deletePhrase(phrases.get(position));
    }

    /**
     * 删除常用语
     * @param phrase 要删除的常用语
     */
    public void deletePhrase(UsersCreateTeacherPhraseResponse.Phrase phrase) {

        // 构造删除请求
        UsersDestroyPhraseRequest request = new UsersDestroyPhraseRequest(phrase.getId(), new DestroyPhraseResponseListener());
        // Caching is turned off so that a delete always goes through to the server.
        request.setShouldCache(false);
        // 添加到请求队列执行
        VolleyUtil.addRequest(request);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled result is ignored. Only RESULT_OK from request 10001 changes the list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10001:
                    // 新增常用语返回
                    UsersCreateTeacherPhraseResponse.Phrase phrase = (UsersCreateTeacherPhraseResponse.Phrase) data
                            .getSerializableExtra("teacher_phrase_insert");

                    // Putting the new phrase at index 0 shifts every group down by one, which is
                    // why all groups are collapsed afterwards.
                    phrases.add(0, phrase);
                    adapter.notifyDataSetChanged();
                    // 关闭所有组
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        phraseList.collapseGroup(i);
                    }
                    break;
            }
        }
    }


    /**
     * Fills the list on the initial load. It shows no dialog in onStart because initAdapter has
     * already shown one.
     */
    public class ShowTeacherPhrasesResponseListener implements ResponseListener<UsersShowTeacherPhrasesResponse> {

        @Override
        public void onCache(UsersShowTeacherPhrasesResponse usersShowTeacherPhrasesResponse) {
            // A null response or a null phrase list leaves the current items unchanged rather than
            // clearing them.
            if (usersShowTeacherPhrasesResponse != null && usersShowTeacherPhrasesResponse.getPhrase() != null) {
                phrases.clear();
                phrases.addAll(usersShowTeacherPhrasesResponse.getPhrase());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSuccess(UsersShowTeacherPhrasesResponse usersShowTeacherPhrasesResponse) {
            if (usersShowTeacherPhrasesResponse != null && usersShowTeacherPhrasesResponse.getPhrase() != null) {
                phrases.clear();
                phrases.addAll(usersShowTeacherPhrasesResponse.getPhrase());
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(VolleyError error) {
            // A CustomError carries the server's InterfaceResponse, and its message is shown. Any
            // other error falls back to the generic network text.
            if (error instanceof CustomError) {
                InterfaceResponse response = ((CustomError) error).getResponse();
                Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onFinish2() {
            // Closes the loading dialog opened in initAdapter.
            ProgressDialog.getInstance().dismiss();
        }
    }

    /**
     * Handles the result of deletePhrase. It opens its own dialog in onStart and closes it in
     * onFinish2.
     */
    public class DestroyPhraseResponseListener implements ResponseListener<UsersDestroyPhraseResponse> {

        @Override
        public void onCache(UsersDestroyPhraseResponse usersDestroyPhraseResponse) {

        }

        @Override
        public void onSuccess(UsersDestroyPhraseResponse usersDestroyPhraseResponse) {
            // The item is removed only when the response status is true, so a failed delete leaves
            // the list as it was.
            if (usersDestroyPhraseResponse != null && usersDestroyPhraseResponse.isStatus()) {
                phrases.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                // 关闭所有组
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    // Removing an item shifts the group indexes, so every group is collapsed to
                    // keep open children from showing under the wrong phrase.
                    phraseList.collapseGroup(i);
                }
            }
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
        public void onStart() {
            // This dialog covers the time the delete request is running and is closed in
            // onFinish2.
            ProgressDialog.getInstance().show(TeacherPhraseActivity.this, R.string.deleting);
        }

        @Override
        public void onFinish2() {
            ProgressDialog.getInstance().dismiss();
        }
    }
}
