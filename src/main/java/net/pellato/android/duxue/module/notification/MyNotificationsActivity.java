/*
 * Shows a class's notification messages in one list that switches between a received tab, loaded
 * per class, and an issued tab, loaded for the teacher. It offers pull-to-refresh and loads page
 * by page as the last row comes into view. onCreate resolves the title category, marks this
 * class's unread local notifications as read, builds the list and tabs before the top bar, and
 * requests the first received page. Both tabs share currentPage, reachedEnd and loading, which the
 * two inner response listeners read when a reply arrives to decide whether to replace or append
 * rows and when to stop paging. Swipe actions and dialogs open the detail or editor screens and
 * send delete requests whose result updates both lists.
 */
package net.pellato.android.duxue.module.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.daimajia.swipe.util.Attributes;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.LoadMoreListView;
import net.pellato.android.duxue.common.widget.MyBaseSwipeAdapter;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ClassesShowClassMessagesListRequest;
import net.pellato.android.duxue.entity.request.TeachersDestroyClassMessageRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherMessageListRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessagesResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherMessagesResponse;
import net.pellato.android.duxue.module.notification.adapter.ClassNotificationsAdapter;

/**
 * Handles clicks on the back and right top-bar views itself; the right view only gets this
 * listener for users of type 1.
 */
public class MyNotificationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both adapters are built in setupListAndTabs over the two message lists below, so rows change
     * by editing a list and then notifying its adapter.
     */
    public ClassNotificationsAdapter receivedAdapter;
    public ClassNotificationsAdapter issuedAdapter;
    Context context;
    private static final String TAG = MyNotificationsActivity.class.getSimpleName();
    /**
     * Rows asked for per request; a reply with fewer rows than this marks the end of the list.
     */
    private static final int PAGE_SIZE = 10;
    private static final int FIRST_PAGE = 1;
    List<ClassesShowClassMessageDetailResponse.MessageDetail> receivedMessages = new ArrayList<>();
    List<ClassesShowClassMessageDetailResponse.MessageDetail> issuedMessages = new ArrayList<>();
    LoadMoreListView listView;
    /**
     * Set when a page comes back shorter than PAGE_SIZE or empty; blocks scroll loads until a
     * refresh, tab change or new-message return resets it.
     */
    boolean reachedEnd = false;
    /**
     * True from a listener's onStart until its onFinish2; scroll loads and loadTeacherMessages
     * send nothing while it is set.
     */
    boolean loading = false;
    /**
     * Last page appended to each list; the next scroll load asks for one more. Example: with
     * received pages 1 and 2 loaded, receivedPage is 2, so the next request is page 3.
     */
    int receivedPage = FIRST_PAGE;
    int issuedPage = FIRST_PAGE;
    /**
     * Page of the request in flight, shared by both tabs; the listeners read it when a reply
     * arrives to decide whether to clear the list first.
     */
    int currentPage = FIRST_PAGE;
    /**
     * Row last opened, used later to flag that received row when the detail screen posts its
     * event.
     */
    int selectedIndex = 0;
    private String classId;
    private View emptyView;
    private SwipeRefreshLayout swipeRefresh;
    private TextView titleView;
    protected AppShowAppHomeResponse.Category category;
    private TabLayout tabLayout;
    /**
     * 0 for the received tab, 1 for the issued tab; only the tab listener changes it, and only
     * users of type 1 get that listener, so for other users it stays 0.
     */
    int tabIndex;

    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_class_nofition);
        EventBus.getDefault().register(this);
        context = this;
        // classId must hold a number: Integer.valueOf is applied to it below and in every
        // received-list request, and it throws for null or non-numeric text, which the
        // SQLException handler does not catch.
        classId = getIntent().getStringExtra("class_id");
        category = (AppShowAppHomeResponse.Category) getIntent().getSerializableExtra("categoryObject");
        // A passed category that has a name is kept; otherwise the cached home response of the
        // current user is searched.
        if (category == null || TextUtils.isEmpty(category.getName())) {

            //get category from cache files
            String cacheKey = "app_show_app_home_" + Common.getInstance().getCurrentUserId();
            AppShowAppHomeResponse appShowAppHomeResponse = CacheUtil.getCache(cacheKey, AppShowAppHomeResponse.class);
            if (appShowAppHomeResponse != null) {
                if (appShowAppHomeResponse.getCategories() != null && appShowAppHomeResponse.getCategories().size() > 0) {
                    for (AppShowAppHomeResponse.Category c : appShowAppHomeResponse.getCategories()) {
                        // type 14 is the class notification category
                        if (c.getType().equals(String.valueOf(14))) {
                            category = c;
                            break;
                        }
                    }
                }

            }
            // Only a missing category gets a placeholder named from the theme; a passed or cached
            // category with an empty name is kept, and setupTopBar then falls back to the string
            // resource.
            if (category == null) {
                // Category is an inner class, so it is built from a fresh outer response instance.
                category = new AppShowAppHomeResponse().new Category();
                category.setName(ThemeUtils.resolveThemeAttr(this, R.attr.classNotificationString).string.toString());
            }
        }
        // Marks as read, in one update statement, every unread class_message notification of this
        // app and user whose class_id is this class or 0. A SQLException is swallowed so the
        // screen still opens.
        try {
            // batch update notification read status information with condition
            UpdateBuilder notificationUpdateBuilder = DatabaseHelper.getInstance().getDao(Notification.class).updateBuilder();
            Where where = notificationUpdateBuilder.where();
            where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(where.eq("class_id", Integer.valueOf(classId)), where.eq("class_id", 0)),
                    where.eq("type", "class_message"),
                    where.eq("read_status", false));

            notificationUpdateBuilder.updateColumnValue("read_status", true);
            notificationUpdateBuilder.update();

        } catch (SQLException e) {
            // ignore
        }
        // The views must exist before the first request is queued, because its listener's
        // callbacks touch swipeRefresh, listView and the adapters.
        initViews();
        loadClassMessages(FIRST_PAGE);
    }

    /**
     * Queues a cached request for one received page; unlike loadTeacherMessages it does not check
     * loading itself, and the scroll handler checks it before calling.
     */
    public void loadClassMessages(int page) {
        ShowClassMessageResponseListener showClassMessageResponseListener = new ShowClassMessageResponseListener();
        ClassesShowClassMessagesListRequest request = new ClassesShowClassMessagesListRequest(Integer.valueOf(classId), page, PAGE_SIZE, showClassMessageResponseListener);
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }

    private void initViews() {
        // The top bar is set up second because it uses tabLayout and receivedAdapter, which are
        // created here.
        setupListAndTabs();
        setupTopBar();

    }

    public void setupListAndTabs() {
        listView = (LoadMoreListView) findViewById(R.id.lmlv_class_flips);
        emptyView = findViewById(R.id.empty);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        int themeColorResId = ThemeUtils.resolveThemeAttr(this, R.attr.highlightedTextColor).resourceId;
        // All four spinner colours take the same theme colour.
        swipeRefresh.setColorScheme(themeColorResId, themeColorResId, themeColorResId, themeColorResId);
        // bind event handler
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts the current tab at page 1 and clears reachedEnd so paging can
                // resume; the listener then clears the list before adding the new page.
                currentPage = FIRST_PAGE;
                reachedEnd = false;
                if (tabIndex == 0) {
                    loadClassMessages(currentPage);
                } else {
                    loadTeacherMessages(currentPage);
                }
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_received));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.my_issue));
        listView.setOnLastItemVisibleListener(new LoadMoreListView.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Loads the next page of the visible tab only when more pages may exist, its list
                // is not empty and no request is running; an empty list is left for refresh
                // instead of asking for page 2.
                if (!reachedEnd) {
                    if (tabIndex == 0) {
                        if (receivedMessages.size() > 0) {
                            if (!loading) {
                                // currentPage is set before the request so the reply is appended
                                // and recorded as the new receivedPage.
                                currentPage = receivedPage + 1;
                                loadClassMessages(currentPage);
                            }
                        }
                    } else if (tabIndex == 1) {
                        if (issuedMessages.size() > 0) {
                            if (!loading) {
                                currentPage = issuedPage + 1;
                                loadTeacherMessages(currentPage);
                            }
                        }
                    }
                }
            }
        });
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);
        listView.setSelector(R.color.transparent);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the received list size are ignored, so clicks beyond the
                // loaded rows do nothing.
                if (position < receivedMessages.size()) {
                    // get selected item
                    ClassesShowClassMessageDetailResponse.MessageDetail selectedMessage = receivedMessages.get(position);
                    selectedIndex = position;
                    // jump to detail view
                    NormalUtil.updateFootPrintBadge();
                    Intent intent = new Intent(context, MyNotificationDetailActivity.class);
                    intent.putExtra("message", selectedMessage);
                    startActivity(intent);
                }

            }
        });
        // One swipe adapter class serves both tabs; the received adapter is shown first to match
        // tab 0.
        receivedAdapter = new ClassNotificationsAdapter(this, receivedMessages, true);
        issuedAdapter = new ClassNotificationsAdapter(this, issuedMessages, true);
        listView.setAdapter(receivedAdapter);
        // Single mode keeps at most one received row swiped open at a time.
        receivedAdapter.setMode(Attributes.Mode.Single);
        receivedAdapter.setOnDeleteListener(new MyBaseSwipeAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Received messages go through the plain confirm dialog, which deletes with option
                // 0.
                confirmDelete(receivedMessages.get(position), null);
                receivedAdapter.closeAllItems();
            }

            @Override
            public void onEdit(int position) {
                ClassesShowClassMessageDetailResponse.MessageDetail message = receivedMessages.get(position);
                startCreateMessage(message);
                receivedAdapter.closeAllItems();
            }

            @Override
            public void onOpen(int position) {
                // get selected item
                final ClassesShowClassMessageDetailResponse.MessageDetail selectedMessage = receivedMessages.get(position);
                selectedIndex = position;
                // The row is marked read locally before the detail opens, so it shows as read when
                // the user comes back.
                if (!selectedMessage.isRead()) {
                    receivedMessages.get(selectedIndex).setRead(true);
                    receivedAdapter.notifyDataSetChanged();
                }

                // jump to detail view
                NormalUtil.updateFootPrintBadge();
                Intent intent = new Intent(context, MyNotificationDetailActivity.class);
                intent.putExtra("message", selectedMessage);
                startActivity(intent);
            }
        });
        issuedAdapter.setOnDeleteListener(new MyBaseSwipeAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                // A message with no class list or one class goes to the plain confirm, which sends
                // option 0; with two or more classes the choice dialog lets the user send option 1
                // for all classes or 0 for this one.
                if (issuedMessages.get(position).getClasses() == null || issuedMessages.get(position).getClasses().isEmpty() || issuedMessages.get(position).getClasses().size() == 1) {
                    confirmDelete(issuedMessages.get(position), null);
                } else {
                    // a message sent to several classes lets the user choose what to delete
                    showDeleteChoice(issuedMessages.get(position), null);
                }
                issuedAdapter.closeAllItems();
            }

            @Override
            public void onEdit(int position) {
                ClassesShowClassMessageDetailResponse.MessageDetail message = issuedMessages.get(position);
                startCreateMessage(message);
                issuedAdapter.closeAllItems();
            }

            @Override
            public void onOpen(int position) {
                // get selected item
                final ClassesShowClassMessageDetailResponse.MessageDetail selectedMessage = issuedMessages.get(position);
                selectedIndex = position;

                // jump to detail view
                NormalUtil.updateFootPrintBadge();
                Intent intent = new Intent(context, MyNotificationDetailActivity.class);
                intent.putExtra("message", selectedMessage);
                startActivity(intent);
            }
        });

    }

    /**
     * Opens the editor for an existing message with startActivity, not for a result, so returning
     * from an edit does not run the reload in onActivityResult.
     */
    private void startCreateMessage(ClassesShowClassMessageDetailResponse.MessageDetail message) {
        Intent intent = new Intent(this, CreateMessagesActivity.class);
        intent.putExtra("is_activity", message.getIsActivity());
        intent.putExtra("message_id", message.getId());
        startActivity(intent);
    }

    public void setupTopBar() {
        // find top bar views
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        Logger.d(getResources().getString(R.string.class_notifications_title));
        // Prefers the category name, else the title string resource.
        if (category != null && !TextUtils.isEmpty(category.getName())) {
            titleView.setText(category.getName());
        } else {
            titleView.setText(getResources().getString(R.string.class_notifications_title));
        }

        ImageView backView = (ImageView) findViewById(R.id.iv_top_bar_back);
        backView.setOnClickListener(this);
        View rightView = findViewById(R.id.tv_top_bar_right);
        // Only users of type 1 get the create button and the tab listener; others lose the right
        // button and the tab bar, and their received rows cannot be swiped. With no current user
        // neither branch runs.
        if (Common.getInstance().getCurrentUser() != null) {
            if (Common.getInstance().getCurrentUser().getType() == 1) {
                rightView.setOnClickListener(this);
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Switching tabs swaps the adapter, reloads page 1 of the new tab and
                        // closes any swiped-open row in the tab left behind.
                        reachedEnd = false;
                        tabIndex = tab.getPosition();
                        currentPage = FIRST_PAGE;
                        if (tabIndex == 0) {
                            listView.setAdapter(receivedAdapter);
                            loadClassMessages(FIRST_PAGE);
                            issuedAdapter.closeAllItems();
                        } else {
                            listView.setAdapter(issuedAdapter);
                            loadTeacherMessages(FIRST_PAGE);
                            receivedAdapter.closeAllItems();
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
            } else {
                rightView.setVisibility(View.GONE);
                findViewById(R.id.rl_tabs).setVisibility(View.GONE);
                receivedAdapter.setSwipeable(false);
                receivedAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right:
                showIssueChooser();
                break;
            default:
                // ignore
                break;
        }
    }

    /**
     * Both choices open the editor with request code 22236, is_activity 0 for the teacher choice
     * and 1 for the student choice, so a RESULT_OK return reloads the list in onActivityResult.
     */
    private void showIssueChooser() {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_choose_issue, null);
        view.findViewById(R.id.tv_teacher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyNotificationsActivity.this, CreateMessagesActivity.class);
                intent.putExtra("is_activity", 0);
                startActivityForResult(intent, 22236);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyNotificationsActivity.this, CreateMessagesActivity.class);
                intent.putExtra("is_activity", 1);
                startActivityForResult(intent, 22236);
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    final void loadTeacherMessages(int page) {

        // Skips the request while another load is running.
        if (!loading) {
            TeachersShowTeacherMessagesResponseListener showTeacherMessagesResponseListener = new TeachersShowTeacherMessagesResponseListener();
            TeachersShowTeacherMessageListRequest request = new TeachersShowTeacherMessageListRequest(page, PAGE_SIZE, showTeacherMessagesResponseListener);
            request.setShouldCache(true);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /**
     * Confirming calls destroyMessage with option 0 only when reason is empty; both callers here
     * pass null, so confirming always sends the delete.
     */
    private void confirmDelete(final ClassesShowClassMessageDetailResponse.MessageDetail message, final String reason) {
        new AlertDialog.Builder(this).setTitle(R.string.are_you_want_delete)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(reason)) {
                            destroyMessage(message, 0);
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Builds a three-choice dialog from the reused picture-source layout: the first choice deletes
     * with option 1, the second with option 0, and cancel only closes it.
     */
    final void showDeleteChoice(final ClassesShowClassMessageDetailResponse.MessageDetail message, final String reason) {

        final Dialog dialog = new Dialog(this, R.style.dialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_choose_picture_source, null);
        TextView titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(R.string.are_you_want_delete);
        TextView deleteAll = (TextView) view.findViewById(R.id.tv_choice_0);
        deleteAll.setText(R.string.delete_all_class_this_message);
        TextView deleteOne = (TextView) view.findViewById(R.id.tv_choice_1);
        deleteOne.setText(R.string.delete_this_class_this_message);
        View cancel = view.findViewById(R.id.tv_cancel);
        deleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyMessage(message, 1);
                dialog.dismiss();
            }
        });
        deleteOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyMessage(message, 0);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Sends an uncached delete for the message id with the given option. On error it toasts the
     * server's error text when a CustomError carries one, else a generic network error.
     */
    private void destroyMessage(final ClassesShowClassMessageDetailResponse.MessageDetail message, int deleteOption) {
        TeachersDestroyClassMessageRequest request = new TeachersDestroyClassMessageRequest(message.getId(), deleteOption, new ResponseListener() {

            @Override
            public void onSuccess(Object response) {
                onDeleteResult((ResultResponse) response);
            }

            @Override
            public void onCache(Object response) {
                onCacheResult((ResultResponse) response);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    CustomError ce = (CustomError) error;
                    if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null
                            && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {

            }

            public void onCacheResult(ResultResponse response) {

            }

            // On success removes the message from the visible tab's list and empties the other, so
            // that tab's rows are loaded again when it is next selected; both adapters are
            // notified. A null reply or a false status only shows a failure toast.
            private void onDeleteResult(ResultResponse response) {
                if (response != null && response.isStatus()) {
                    if (tabIndex == 0) {
                        receivedMessages.remove(message);
                        issuedMessages.clear();
                    }else {
                        issuedMessages.remove(message);
                        receivedMessages.clear();
                    }
                    receivedAdapter.notifyDataSetChanged();
                    issuedAdapter.notifyDataSetChanged();
                    Toast.makeText(MyApplication.getInstance(), R.string.notification_have_done_delete, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.notification_delete_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so this only runs while the activity
     * is alive.
     */
    @Subscribe
    public void onEventMainThread(Boolean event) {
        // The detail screen's Boolean post runs this. It flags the received row opened last.
        if (selectedIndex < receivedMessages.size()) {
            // The size check guards against selectedIndex pointing past the list after a delete,
            // clear or refresh shrank it.
            receivedMessages.get(selectedIndex).setClickRead(true);
            receivedAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the issue chooser's editor (code 22236) reloads: the
        // current tab restarts at page 1, and the other tab's list is emptied so it loads again
        // when selected.
        if (resultCode == RESULT_OK && requestCode == 22236) {
            currentPage = FIRST_PAGE;
            reachedEnd = false;
            if (tabIndex == 0) {
                loadClassMessages(currentPage);
                issuedMessages.clear();
            } else {
                loadTeacherMessages(currentPage);
                receivedMessages.clear();
            }

        }
    }

    private Handler handler = new Handler();
    private Runnable markReadTask = new Runnable() {
        @Override
        public void run() {
            receivedMessages.get(selectedIndex).setRead(true);
            receivedAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the bus subscription taken in onCreate so the finished activity gets no more
        // events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles replies for the issued list: onStart sets loading and shows the spinner, and
     * onFinish2 clears both.
     */
    private class TeachersShowTeacherMessagesResponseListener implements ResponseListener {
        @Override
        public void onStart() {
            loading = true;
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public void onCache(Object response) {
            replaceMessages((TeachersShowTeacherMessagesResponse) response);
        }

        /**
         * Handles onCache. Only while page 1 is requested does it replace the issued list
         * wholesale and rebind the list view to the issued adapter; for later pages cached replies
         * are ignored so they do not wipe appended rows.
         */
        public void replaceMessages(TeachersShowTeacherMessagesResponse response) {
            if (currentPage == 1) {
                if (response != null && response.getMessages() != null) {
                    issuedMessages.clear();
                    issuedMessages.addAll(response.getMessages());
                    issuedAdapter.setMessages(issuedMessages);
                    listView.setAdapter(issuedAdapter);
                }
            }
        }

        @Override
        public void onSuccess(Object response) {
            appendMessages((TeachersShowTeacherMessagesResponse) response);

        }

        /**
         * Handles the network reply. A short page, e.g. 4 rows of 10, sets reachedEnd; page 1
         * clears the list first, then rows are appended and issuedPage records currentPage. A null
         * reply or message list also ends paging without touching the list.
         */
        public void appendMessages(TeachersShowTeacherMessagesResponse response) {
            //判断是否有下页数据
            if (response != null && response.getMessages() != null) {
                if (response.getMessages().size() < PAGE_SIZE) {
                    reachedEnd = true;
                }
                if (currentPage == FIRST_PAGE)
                    issuedMessages.clear();

                issuedMessages.addAll(response.getMessages());

                issuedAdapter.notifyDataSetChanged();

                issuedPage = currentPage;
            } else {
                reachedEnd = true;
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Errors only show a toast; loading is not changed here, and only onFinish2 clears it.
            if (error instanceof CustomError) {
                CustomError ce = (CustomError) error;
                if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {
            // Clearing loading here lets scroll loads run again.
            loading = false;
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }
    }

    /**
     * Same flow as the issued listener, for the received list, except that replaceMessages does
     * not rebind the adapter and appendMessages also attaches the empty view.
     */
    public class ShowClassMessageResponseListener implements ResponseListener {

        @Override
        public void onSuccess(Object response) {
            appendMessages((ClassesShowClassMessagesResponse) response);
        }

        @Override
        public void onCache(Object response) {
            replaceMessages((ClassesShowClassMessagesResponse) response);
        }

        @Override
        public void onStart() {
            loading = true;
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public void onError(VolleyError error) {
            if (error instanceof CustomError) {
                CustomError ce = (CustomError) error;
                if (ce != null && ce.getResponse() != null && ce.getResponse().getError() != null && !TextUtils.isEmpty(ce.getResponse().getError().getError())) {
                    Toast.makeText(MyApplication.getInstance(), ce.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFinish2() {
            loading = false;
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }
        }

        public void replaceMessages(ClassesShowClassMessagesResponse response) {
            if (currentPage == FIRST_PAGE) {
                if (response != null && response.getMessages() != null) {
                    receivedMessages.clear();
                    receivedMessages.addAll(response.getMessages());
                    receivedAdapter.notifyDataSetChanged();
                }
            }
        }

        public void appendMessages(ClassesShowClassMessagesResponse response) {

            // The empty view is attached only once a network reply arrives, so an empty list does
            // not show it while the first page is still loading.
            listView.setEmptyView(emptyView);

            if (response != null && response.getMessages() != null) {
                if (response.getMessages().size() < PAGE_SIZE) {
                    reachedEnd = true;
                }
                if (currentPage == FIRST_PAGE)
                    receivedMessages.clear();
                receivedMessages.addAll(response.getMessages());
                receivedAdapter.notifyDataSetChanged();
                // receivedPage is set only here, after rows are added, so a failed request leaves
                // the next scroll asking for the same page again.
                receivedPage = currentPage;
            } else {
                // A null reply or message list stops paging and leaves the rows as they are.
                reachedEnd = true;
            }


        }
    }


}
