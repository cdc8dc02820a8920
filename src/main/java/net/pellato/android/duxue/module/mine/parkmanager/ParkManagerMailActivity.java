/*
 * Lists mailbox messages for the current client id page by page, PAGE_SIZE at a time, in a
 * LoadMoreListView inside a SwipeRefreshLayout. Pull-to-refresh reloads page 1, and reaching the
 * last row asks for the page after lastLoadedPage; both paths go through loadMails, whose success
 * handler replaces or extends mailList. Tapping a row opens MailDetailActivity for a result, with
 * the row position. The top-bar right button opens CreateMailActivity. onActivityResult then adds
 * a new mail at the top, removes a deleted row, or sets a row's status to 2.
 */
package net.pellato.android.duxue.module.mine.parkmanager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ParkManagerMail;
import net.pellato.android.duxue.entity.request.ShowSchoolStudentMailListRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowSchoolStudentMailListResponse;
import net.pellato.android.duxue.module.mine.parkmanager.adapter.ParkManagerMailAdapter;

public class ParkManagerMailActivity extends BaseActivity implements View.OnClickListener {
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;
    Context context;
    private LoadMoreListView listView;
    List<ParkManagerMail> mailList;
    ParkManagerMailAdapter mailAdapter;
    /**
     * Page of the last successful load. It moves only in handleListResult, so after a failed
     * request the next scroll asks for the same page again.
     */
    int lastLoadedPage = FIRST_PAGE;
    /**
     * Page the next or running request asks for; on success it is compared with 1 to choose
     * between replacing and appending.
     */
    int currentPage = FIRST_PAGE;
    /**
     * Set when a page comes back short or empty; it blocks load-more until a refresh resets it.
     */
    boolean noMoreData = false;
    /**
     * True from onStart to onFinish2; it keeps repeated scroll events from stacking requests.
     */
    boolean loading = false;

    SwipeRefreshLayout refreshLayout;

    private View emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_manager_email);
        context = this;
        initViews();
        loadMails();
    }


    private void initViews() {

        listView = (LoadMoreListView) findViewById(R.id.lv_park_mail_list);
        mailList = new ArrayList<ParkManagerMail>();
        mailAdapter = new ParkManagerMailAdapter(context, mailList);
        listView.setAdapter(mailAdapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.dark_brown);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the paging state, but the list is only cleared when page 1
                // succeeds, so old rows stay visible if the request fails.
                currentPage = 1;
                noMoreData = false;
                loadMails();
            }
        });

        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // An empty list skips load-more, so the first page comes only from onCreate or a
                // refresh. For example, with lastLoadedPage 2 the next scroll asks for page 3.
                if (noMoreData || mailList.size() <= 0) {
                    return;
                } else {
                    if (loading) {
                        return;
                    }
                    currentPage = lastLoadedPage + 1;
                    loadMails();
                }

            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, MailDetailActivity.class);
                // The row position goes to the detail screen and comes back in its result to pick
                // the row to change; request code 1 routes that result.
                intent.putExtra("mail_id", mailAdapter.getMail(position).getId());
                intent.putExtra("position", position);
                startActivityForResult(intent, 1);
            }
        });
        emptyView = findViewById(R.id.ll_no_mail);
        listView.setEmptyView(emptyView);

        findViewById(R.id.iv_top_bar_back).setOnClickListener(this);
        findViewById(R.id.tv_top_bar_right).setOnClickListener(this);

    }

    /**
     * Requests currentPage with caching on, but onCache goes to an empty handler, so only network
     * results change the list.
     */
    public void loadMails() {
        ShowSchoolStudentMailListRequest mailListRequest = new ShowSchoolStudentMailListRequest(Integer.valueOf(AppConfig.getInstance().getClientId()), currentPage, PAGE_SIZE, new ResponseListener() {
            @Override
            public void onStart() {
                loading = true;
                // The refresh spinner shows for load-more requests too.
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void onFinish2() {
                loading = false;
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(Object response) {
                handleListResult((ShowSchoolStudentMailListResponse) response);
            }

            @Override
            public void onCache(Object response) {
                ignoreListResult((ShowSchoolStudentMailListResponse) response);
            }

            @Override
            public void onError(VolleyError error) {

                // A CustomError carries the server response, whose error text is shown; any other
                // error shows the generic network message.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    InterfaceResponse response = customError.getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

            }

            public void ignoreListResult(ShowSchoolStudentMailListResponse response) {

            }

            // For example, page 2 returning 4 items sets noMoreData, appends the 4 rows and sets
            // lastLoadedPage to 2. A page of exactly 10 leaves noMoreData false, so one more
            // request may come back empty and set it then.
            public void handleListResult(ShowSchoolStudentMailListResponse response) {
                if (response != null && response.getParkManagerMailList() != null) {

                    // 如果当前页数据少于每页最大数，视为没有更多数据
                    if (response.getParkManagerMailList().size() < PAGE_SIZE) {
                        noMoreData = true;
                    }

                    // Page 1 replaces the list, which is how a refresh drops the old rows.
                    if (currentPage == 1) {
                        mailList.clear();
                    }

                    mailList.addAll(response.getParkManagerMailList());
                    mailAdapter.notifyDataSetChanged();
                    lastLoadedPage = currentPage;

                } else {
                    // 返回数据为空，视为没有更多数据
                    noMoreData = true;
                }
            }
        });
        mailListRequest.setShouldCache(true);
        VolleyUtil.addRequest(mailListRequest);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;

            case R.id.tv_top_bar_right:
                startActivityForResult(new Intent(this, CreateMailActivity.class), 0);
                break;
        }

    }

    /**
     * Each branch acts on the returned data only when it is non-null, whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 从创建邮件页面返回
            case 0:
                if (data != null) {
                    // The created mail arrives as a serializable extra and goes to index 0, the
                    // top of the list.
                    ParkManagerMail mail = (ParkManagerMail) data.getSerializableExtra("message");
                    mailList.add(0, mail);
                    mailAdapter.notifyDataSetChanged();
                }
                break;

            case 1:
                if (data != null) {
                    // A type of 0 or a missing position means there is nothing to change. The
                    // position is used directly as a list index, so it must still point at the row
                    // that opened the detail.
                    int type = data.getIntExtra("type", 0);
                    int position = data.getIntExtra("position", -1);
                    if (type == 0 || position == -1) {
                        break;
                    }
                    // 这里type表示对当前邮件进行删除还是回复
                    if (type == 1) {
                        // Type 1 is a delete and removes the row; any other nonzero type sets the
                        // row's status to 2.
                        mailList.remove(position);
                        mailAdapter.notifyDataSetChanged();
                    } else {
                        // 设置mail的状态
                        mailList.get(position).setStatus(2);
                        mailAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
