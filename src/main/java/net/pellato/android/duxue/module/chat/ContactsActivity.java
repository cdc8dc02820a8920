/*
 * Shows the current class's contacts, split into rooms, teachers and (only for type-1 users whose
 * current class has isGroup other than 1) students, in an expandable list, with a search box over
 * the local database. ORMLite reads contacts into three static lists. The list adapter holds those
 * same lists through groupedContacts, so refilling them and notifying the adapter redraws the
 * screen. refreshData shows the database copy first. When the network is up, it then sends up to
 * three Volley requests, and each success handler removes rows the server no longer returns, saves
 * the returned ones and reloads from the database. A "contacts_updated" broadcast reruns
 * refreshData. initContactList must run before the search listeners fire or loadContactsFromDb
 * runs, since it creates the adapters and the search result views they use.
 */
package net.pellato.android.duxue.module.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NetUtil;
import com.renvenia.util.NormalUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.RoomShowClassRoomsRequest;
import net.pellato.android.duxue.entity.request.UsersStudentsRequest;
import net.pellato.android.duxue.entity.request.UsersTeachersRequest;
import net.pellato.android.duxue.entity.response.RoomShowClassRoomsResponse;
import net.pellato.android.duxue.entity.response.UsersStudentsResponse;
import net.pellato.android.duxue.entity.response.UsersTeachersResponse;
import net.pellato.android.duxue.module.chat.adapter.ContactListAdapterNew;
import net.pellato.android.duxue.module.chat.adapter.ContactsListAdapter;

import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;

public class ContactsActivity extends BaseActivity implements View.OnClickListener {
    static final String TAG = ContactsActivity.class.getSimpleName();
    /**
     * Set in onCreate to the most recently created screen.
     */
    public static ContactsActivity instance = null;
    private ListView searchResultList;
    private ExpandableListView contactsList;
    private TextView titleView;
    private View contentView;
    private ContactsListAdapter contactsAdapter;
    /**
     * True from onCreate until the first onResume, which then only clears it. Every later resume
     * takes the delayed-post branch instead.
     */
    private boolean skipResume = false;
    /**
     * These three lists are static, so every instance shares them and they outlive any one screen.
     * groupedContacts and the adapter hold these very objects, so they must be refilled in place
     * with clear and addAll, never reassigned.
     */
    static ArrayList<Contact> teacherContacts = new ArrayList<>();
    static ArrayList<Contact> studentContacts = new ArrayList<>();
    static ArrayList<Contact> groupContacts = new ArrayList<>();
    /**
     * List sections by index: 0 rooms, 1 teachers, 2 students when present. Its length, 2 or 3,
     * also decides in loadContactsFromDb whether studentContacts is refilled.
     */
    List<Contact>[] groupedContacts;
    private String[] tabTitles;
    EditText searchInput;
    TextView cancelButton;
    ImageView clearButton;
    View searchResultLayout;
    /**
     * Backing list of searchAdapter. The text watcher and searchContacts refill it in place.
     */
    ArrayList<Contact> searchResults = new ArrayList<>();
    ContactListAdapterNew searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_contacts);
        // Makes the onResume that directly follows creation skip its delayed post.
        skipResume = true;
        instance = this;

        // Nothing is built when logged out, so the adapters and the search views stay null until
        // refreshData builds them after a login. titleView is found anyway, as onResume posts on
        // it.
        titleView = (TextView)findViewById(R.id.tv_top_bar_title);
        if (NormalUtil.isLoggedIn()) {
            initTitleBar();
            initContactList();
            initSearchViews();

            refreshData();
        }

        Common.getInstance().setContactsActivity(this);

        // The receiver is registered even when logged out, so a later broadcast still reaches
        // refreshData, which builds the list once a login and current class exist.
        receiver = new NewMessageBroadcastReceiver();
        registerReceiver(receiver, new IntentFilter("contacts_updated"));
    }

    private NewMessageBroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        // onCreate always registers the receiver, so it is never null here.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * The title is the class name for user type 1 and the screen name for type 2. It is empty for
     * any other type, or when not logged in or without a current class. The method runs from
     * onCreate, onResume and refreshData, so the title follows login and class changes on each of
     * them. It also wires the back icon to onClick.
     */
    public void initTitleBar() {
        String classSNameOrUserScreenName = "";
        if (Common.getInstance().isLogin() && Common.getInstance().getCurrentClass() != null) {
            if (Common.getInstance().getCurrentUser().getType() == 1) {
                classSNameOrUserScreenName = Common.getInstance().getCurrentClass().getClassName();
            } else if (Common.getInstance().getCurrentUser().getType() == 2) {
                classSNameOrUserScreenName =  Common.getInstance().getCurrentUser().getScreenName();
            }
        }

        titleView = (TextView)findViewById(R.id.tv_top_bar_title);
        titleView.setText(classSNameOrUserScreenName);

        ImageView backImage = (ImageView)findViewById(R.id.iv_top_bar_back);
        backImage.setOnClickListener(this);
    }

    public void initSearchViews() {
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        searchInput = (EditText) findViewById(R.id.searchView);
        clearButton = (ImageView) findViewById(R.id.close);

        // Moves focus off the search box onto the title, so the box does not start focused.
        searchInput.clearFocus();
        titleView.requestFocus();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text runs no query. It hides the clear icon and empties the results. For
                // example, typing "li" and then deleting both characters leaves an empty result
                // list after the second deletion.
                if (searchInput.getText().toString().equals("")) {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                } else {
                    clearButton.setVisibility(View.VISIBLE);

                    //如果未登录
                    if (!NormalUtil.isLoggedIn()) {
                        return;
                    }
                    // Each text change runs a new database query, so typing "l" then "li" runs two
                    // searches, and the second replaces the first's results.
                    searchContacts(searchInput.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged above, which clears the results.
                searchInput.setText("");
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus shows the cancel button and the result overlay. Losing focus hides
                // both and the clear icon, so clearFocus elsewhere is enough to close the search.
                if (hasFocus) {
                    cancelButton.setVisibility(View.VISIBLE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.INVISIBLE);
                    searchResultLayout.setVisibility(View.GONE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");

                //隐藏虚拟键盘
                InputMethodManager manager = ((InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                if (manager.isActive()) {
                    // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                    manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 2);
                }

                // Fires the focus listener with hasFocus false, which hides the overlay and the
                // cancel button.
                searchInput.clearFocus();
            }
        });
    }

    @Override
    public void onResume() {
        // Rebuilds the title on every resume so it matches the current login state.
        if (NormalUtil.isLoggedIn()) {
            initTitleBar();
        }

        // Resumes after the first one post a task that runs 200 ms later and only logs while
        // logged in. No data is reloaded on resume.
        if (!skipResume) {
            LogUtil.debug("FragmentWechat", "onResume()执行了");
            titleView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NormalUtil.isLoggedIn()) {
                        LogUtil.debug("FragmentWechat", "asynUpdate()执行了");
                    }
                }
            }, 200);
        } else {
            LogUtil.debug("FragmentWechat", "onResume不执行");
            skipResume = false;
        }
        super.onResume();
    }

    public void refreshData() {
        // Does nothing unless logged in with a current class, both read from Common.
        if (Common.getInstance().isLogin() && Common.getInstance().getCurrentClass() != null) {
            initTitleBar();
            // A screen created while logged out builds its list on the first refresh after login.
            if (contactsAdapter == null) {
                initContactList();
                initSearchViews();
            }
            // The stored copy is shown first, so the list fills even without a network. The
            // request handlers below then overwrite it.
            loadContactsFromDb();

            if (NetUtil.isNetworkAvailable()) {
                requestContacts();
            }
        }
    }

    /**
     * Builds the list with three sections only when the user type is 1 and the current class has
     * isGroup other than 1. For example, type 1 with isGroup 0 gives rooms, teachers and students,
     * while type 2 gives only rooms and teachers. It also sets up the search result overlay and
     * its adapter, which the search listeners rely on.
     */
    public void initContactList() {
        String[] titles = getResources().getStringArray(R.array.contacts_tab_titles);
        if (Common.getInstance().getCurrentUser().getType() == 1 &&
                Common.getInstance().getCurrentClass().getIsGroup() != 1) {
            // Arrays of a generic type can't be created directly, so a raw ArrayList array is
            // used.
            groupedContacts = new ArrayList[3];
        } else {
            groupedContacts = new ArrayList[2];
        }

        groupedContacts[0] = groupContacts;
        groupedContacts[1] = teacherContacts;
        if (groupedContacts.length > 2) {
            groupedContacts[2] = studentContacts;
        }

        contactsList = (ExpandableListView)findViewById(R.id.elv_contacts);
        contactsAdapter = new ContactsListAdapter(this, titles, groupedContacts);
        contactsList.setAdapter(contactsAdapter);

        //默认展开所有
        for(int i = 0; i < contactsAdapter.getGroupCount(); i++) {
            contactsList.expandGroup(i);
        }

        // groupPosition and childPosition index groupedContacts directly, because the adapter was
        // built from that same array.
        contactsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Contact contact = groupedContacts[groupPosition].get(childPosition);
                // Type 3 opens a group chat. Types 1 and 2 open a person detail page, except for
                // the current user's own entry, which does nothing. Any other type is ignored.
                if (contact.getType() == 3) {
                    GroupChatActivity.start(ContactsActivity.this, contact);
                } else if (contact.getType() == 1 ||
                        contact.getType() == 2) {
                    if (Common.getInstance().getCurrentUserId() != contact.getId()) {
                        Intent intent = new Intent(ContactsActivity.this, ChatPersonDetailInfoActivity.class);
                        intent.putExtra("contact", contact);
                        startActivity(intent);
                    }
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        contentView = findViewById(R.id.ll_content);

        searchResultLayout = findViewById(R.id.ll_search_result);
        // Tapping the overlay outside the results closes the search the same way the cancel button
        // does, clearing the text and hiding the keyboard. It also hides the views directly.
        searchResultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");

                //隐藏虚拟键盘
                InputMethodManager manager = ((InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE));
                if (manager.isActive()) {
                    manager.hideSoftInputFromWindow(searchInput.getWindowToken(), 2);
                }

                searchInput.clearFocus();
                cancelButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.INVISIBLE);
                searchResultLayout.setVisibility(View.GONE);
            }
        });
        searchResultList = (ListView)findViewById(R.id.lv_search_result);
        searchAdapter = new ContactListAdapterNew(this, searchResults);
        searchResultList.setAdapter(searchAdapter);
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResults, the list this adapter was built from. Routing by
                // type matches the expandable list above.
                Contact contact = searchResults.get(position);
                if (contact.getType() == 3) {
                    GroupChatActivity.start(ContactsActivity.this, contact);
                } else if (contact.getType() == 1 ||
                        contact.getType() == 2) {
                    if (Common.getInstance().getCurrentUserId() != contact.getId()) {
                        Intent intent = new Intent(ContactsActivity.this, ChatPersonDetailInfoActivity.class);
                        intent.putExtra("contact", contact);
                        startActivity(intent);
                    }
                }
            }
        });
        // view_empty shows whenever searchResults is empty.
        searchResultList.setEmptyView(findViewById(R.id.view_empty));
    }

    /**
     * Teachers and rooms are always requested. Each request reloads from the database on success,
     * so one refresh can redraw the list up to three times, in whatever order the responses
     * arrive.
     */
    private void requestContacts() {
        requestTeachers();
        requestRooms();

        //如果为班级不显示其他学生则不刷新
        if (Common.getInstance().getCurrentUser().getType() == 1 &&
                ((SchoolClass) NormalUtil.getSchoolClasses().get(MyApplication.sessionCount)).getIsGroup() != 1) {
            requestStudents();
        }
    }

    private void requestTeachers() {
        // The class id sent and used in deletions is parsed from NormalUtil.getCurrentUserId().
        // parseInt throws NumberFormatException if that value is not a decimal integer.
        final int currentClassId = Integer.parseInt(NormalUtil.getCurrentUserId());
        int isGroup = Common.getInstance().getCurrentClass().getIsGroup();
        UsersTeachersRequest usersTeachersRequest = new UsersTeachersRequest(currentClassId, isGroup, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                handleTeachersResponse((UsersTeachersResponse) response);
            }

            @Override
            public void onCache(Object cacheResponse) {
                onTeachersCache((UsersTeachersResponse) cacheResponse);
            }

            @Override
            public void onStart() {
                LogUtil.e(TAG, "UsersTeachersRequest: onStart: ");
            }

            public void onTeachersCache(UsersTeachersResponse cacheResponse){
                LogUtil.e(TAG, "UsersTeachersRequest: onCacheResponse: response != null: " + (cacheResponse != null));
            }

            public void handleTeachersResponse(UsersTeachersResponse response) {
                LogUtil.e(TAG, "UsersTeachersRequest: onResponse: response != null: " + (response != null));
                // The handler syncs the database to the server's list. With local teacher ids {4,
                // 7, 9} and a server reply of {4, 9, 12}, row 7 is deleted, 4, 9 and 12 are saved,
                // and the reload shows {4, 9, 12}.
                if (response.getTeachers() != null && response.getTeachers().size() > 0) {
                    ArrayList<Contact> contacts = new ArrayList<>(response.getTeachers());
                    // The comparison runs against the in-memory teacherContacts from the last
                    // load, not a fresh query. A teacher saved to the database but not yet loaded
                    // is not checked.
                    if (teacherContacts != null && teacherContacts.size() > 0) {
                        //删除本地数据库中多余的联系人
                        for (Contact localContact : teacherContacts) {
                            boolean isContain = false;
                            for (Contact contact : contacts) {
                                if (localContact.getId() == contact.getId()) {
                                    isContain = true;
                                }
                            }

                            //如果服务器响应的联系人数据不包括本地联系人则删除数据库中该联系人.
                            if (!isContain) {
                                try {
                                    DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper.getHelper()
                                            .getDao(Contact.class).deleteBuilder();
                                    // Deletes only type-1 rows with this contact id, and only for
                                    // this app id, current user and class.
                                    deleteBuilder.where()
                                            .eq("app_id", AppConfig.getInstance().getClientId())
                                            .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                            .and().eq("class_id", currentClassId)
                                            .and().eq("type", 1)
                                            .and().eq("contact_id", localContact.getId());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    for (Contact contact : contacts) {
                        ContactDao.saveOrUpdate(contact);
                    }
                } else {
                    // A null or empty teacher list from the server deletes every type-1 row for
                    // this class.
                    try {
                        DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper.getHelper()
                                .getDao(Contact.class).deleteBuilder();
                        deleteBuilder.where()
                                .eq("app_id", AppConfig.getInstance().getClientId())
                                .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and().eq("type", 1)
                                .and().eq("class_id", currentClassId);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }

                // Reloads so the deletions and saves above show in the list.
                loadContactsFromDb();
            }

            @Override
            public void onError(VolleyError error) {
                LogUtil.error(TAG, "UsersTeachersRequest: onErrorResponse: ", error);
            }

            @Override
            public void onFinish2() {
                LogUtil.e(TAG, "UsersTeachersRequest: onFinish: ");
            }
        });
        // The cache callback only logs, so the list changes only through onSuccess.
        usersTeachersRequest.setShouldCache(true);
        VolleyUtil.addRequest(usersTeachersRequest, TAG);
    }

    private void requestStudents() {
        final int currentClassId = Integer.parseInt(NormalUtil.getCurrentUserId());
        UsersStudentsRequest usersStudentsRequest = new UsersStudentsRequest(currentClassId, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                handleStudentsResponse((UsersStudentsResponse) response);
            }

            @Override
            public void onCache(Object cacheResponse) {
                onStudentsCache((UsersStudentsResponse) cacheResponse);
            }

            @Override
            public void onStart() {}

            public void onStudentsCache(UsersStudentsResponse cacheResponse){}

            public void handleStudentsResponse(UsersStudentsResponse response) {
                LogUtil.e(TAG, "UsersStudentsRequest: onResponse: response.getIsSync(): " + response.getIsSync());
                if (response.getStudents() != null && response.getStudents().size() > 0) {
                    LogUtil.e(TAG, "UsersStudentsRequest: onResponse: response.getStudents().size(): " + response.getStudents().size());
                    // Same sync as for teachers, but on type-2 rows, compared against the
                    // in-memory studentContacts.
                    ArrayList<Contact> contacts = new ArrayList<>(response.getStudents());
                    if (studentContacts != null && studentContacts.size() > 0) {
                        //删除本地数据库中多余的联系人
                        for (Contact localContact : studentContacts) {
                            boolean isContain = false;
                            for (Contact contact : contacts) {
                                if (localContact.getId() == contact.getId()) {
                                    isContain = true;
                                }
                            }
                            //如果服务器响应的联系人数据不包括本地联系人则删除数据库中该联系人.
                            if (!isContain) {
                                try {
                                    DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper.getHelper()
                                            .getDao(Contact.class).deleteBuilder();
                                    deleteBuilder.where()
                                            .eq("app_id", AppConfig.getInstance().getClientId())
                                            .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                            .and().eq("class_id", currentClassId)
                                            .and().eq("type", 2)
                                            .and().eq("contact_id", localContact.getId());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    for (Contact contact : contacts) {
                        ContactDao.saveOrUpdate(contact);
                    }
                } else {
                    // A null or empty student list deletes every type-2 row for this class.
                    try {
                        DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper.getHelper()
                                .getDao(Contact.class).deleteBuilder();
                        deleteBuilder.where()
                                .eq("app_id", AppConfig.getInstance().getClientId())
                                .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and().eq("type", 2)
                                .and().eq("class_id", currentClassId);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                // loadContactsFromDb refills studentContacts only when the list has a students
                // section.
                loadContactsFromDb();
            }

            @Override
            public void onError(VolleyError error) {}

            @Override
            public void onFinish2() {}
        });
        usersStudentsRequest.setShouldCache(true);
        VolleyUtil.addRequest(usersStudentsRequest, TAG);
    }

    private void requestRooms() {
        final int currentClassId = Integer.parseInt(NormalUtil.getCurrentUserId());
        int isGroup = Common.getInstance().getCurrentClass().getIsGroup();
        RoomShowClassRoomsRequest roomShowClassRoomsRequest = new RoomShowClassRoomsRequest(
                Integer.parseInt(NormalUtil.getCurrentUserId()), isGroup, new ResponseListener() {
            @Override
            public void onSuccess(Object response) {
                handleRoomsResponse((RoomShowClassRoomsResponse) response);
            }

            @Override
            public void onCache(Object cacheResponse) {
                onRoomsCache((RoomShowClassRoomsResponse) cacheResponse);
            }

            @Override
            public void onStart() {}

            public void onRoomsCache(RoomShowClassRoomsResponse cacheResponse) {}

            public void handleRoomsResponse(RoomShowClassRoomsResponse response) {
                // Rooms are matched by room uuid rather than by id.
                if (response.getRooms() != null && response.getRooms().size() > 0) {
                    ArrayList<Contact> contacts = new ArrayList<>(response.getRooms());

                    if (groupContacts != null && groupContacts.size() > 0) {
                        //删除本地数据库中多余的联系人
                        for (Contact localContact : groupContacts) {
                            boolean isContain = false;
                            for (Contact contact : contacts) {
                                if (localContact.getRoomUuid().equals(contact.getRoomUuid())) {
                                    isContain = true;
                                }
                            }

                            //如果服务器响应的联系人数据不包括本地联系人则删除数据库中该联系人.
                            if (!isContain) {
                                try {
                                    DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper.getHelper()
                                            .getDao(Contact.class).deleteBuilder();
                                    // Unlike the teacher and student deletions, this one filters
                                    // by room_uuid without a type condition.
                                    deleteBuilder.where()
                                            .eq("app_id", AppConfig.getInstance().getClientId())
                                            .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                            .and().eq("class_id", currentClassId)
                                            .and().eq("room_uuid", localContact.getRoomUuid());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    for (Contact contact : contacts) {
                        ContactDao.saveOrUpdate(contact);
                    }
                } else {
                    // A null or empty room list deletes every type-3 row for this class.
                    try {
                        DeleteBuilder<Contact, ?> deleteBuilder = DatabaseHelper.getHelper()
                                .getDao(Contact.class).deleteBuilder();
                        deleteBuilder.where()
                                .eq("app_id", AppConfig.getInstance().getClientId())
                                .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and().eq("class_id", currentClassId)
                                .and().eq("type", 3);
                        deleteBuilder.delete();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                loadContactsFromDb();
            }

            @Override
            public void onError(VolleyError error) {}

            @Override
            public void onFinish2() {}
        });

        // Rooms are requested without caching, while teachers and students use
        // setShouldCache(true).
        roomShowClassRoomsRequest.setShouldCache(false);
        VolleyUtil.addRequest(roomShowClassRoomsRequest, TAG);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is wired to this listener. It hides the keyboard before closing the
        // screen.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideSoftInput(this);
                finish();
                break;
        }
    }

    /**
     * Returns the screen y of the view's bottom edge, computed as the top from getLocationOnScreen
     * plus the height. A view at y 300 that is 120 high gives 420.
     */
    private int getViewBottomY(View view) {
        int[] lo = new int[2];
        view.getLocationOnScreen(lo);
        return lo[1] + view.getHeight();
    }

    /**
     * Loads every contact for this class, app id and current user, then sorts them by type: 1
     * teachers, 2 students, 3 rooms. Other types are dropped. contactsAdapter must already exist;
     * reloadContacts checks for it, and refreshData builds it first.
     */
    final void loadContactsFromDb() {
        try {
            List<Contact> contacts = getContactDao().queryBuilder().where()
                    .eq("class_id", NormalUtil.getCurrentUserId())
                    .and().eq("app_id", AppConfig.getInstance().getClientId())
                    .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .query();
            // When the query returns no rows, all three lists keep their previous contents and the
            // adapter is not notified.
            if (contacts != null && contacts.size() > 0) {
                List<Contact> teachers = new ArrayList<>();
                List<Contact> students = new ArrayList<>();
                List<Contact> groups = new ArrayList<>();
                for (Contact contact : contacts) {
                    switch (contact.getType()) {
                        case 1:
                            teachers.add(contact);
                            break;
                        case 2:
                            students.add(contact);
                            break;
                        case 3:
                            groups.add(contact);
                            break;
                    }
                }
                groupContacts.clear();
                groupContacts.addAll(groups);
                LogUtil.e("get group", "" + groupContacts.size());
                teacherContacts.clear();
                teacherContacts.addAll(teachers);
                // With only two sections, studentContacts is left as it was.
                if (groupedContacts.length > 2) {
                    studentContacts.clear();
                    studentContacts.addAll(students);
                }
                contactsAdapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private void searchContacts(String keyword) {
        LogUtil.e(TAG, "searchContactsFromDB: " + keyword);

        // All four conditions must hold. The last is an or over screen_name and room_name, so one
        // keyword finds both people and rooms. For example, "li" matches a contact named "Eli" and
        // a room named "Alina".
        try {
            QueryBuilder<Contact, String> queryBuilder = getContactDao().queryBuilder();
            Where<Contact, String> where = queryBuilder.where();
            // keyword is bound as a query argument, not pasted into the SQL
            where.and(
                    where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Integer.valueOf(Common.getInstance().getCurrentUserId())),
                    where.eq("class_id", NormalUtil.getCurrentUserId()),
                    where.or(
                            where.like("screen_name", new SelectArg("%" + keyword + "%")),
                            where.like("room_name", new SelectArg("%" + keyword + "%"))
                    )
            );
            List<Contact> resultContacts = queryBuilder.query();
            LogUtil.e(TAG, "search: size: " + resultContacts.size());
            // Both branches clear the old results first, so a search with no match empties the
            // list and shows view_empty.
            if (resultContacts != null && resultContacts.size() > 0) {
                searchResults.clear();
                searchResults.addAll(resultContacts);
                searchAdapter.notifyDataSetChanged();
            } else {
                searchResults.clear();
                searchAdapter.notifyDataSetChanged();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Hides the keyboard before the default back handling closes the screen.
        ViewUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    public void reloadContacts() {
        // A screen created while logged out has no list to reload until refreshData builds it.
        if (contactsAdapter != null) {
            loadContactsFromDb();
        }
    }

    /**
     * Fetches the DAO from the helper on each call rather than holding it in a field.
     */
    private Dao<Contact, String> getContactDao() {
        return DatabaseHelper.getHelper().getDao(Contact.class);
    }

    /**
     * An inner, non-static class, so onReceive can call this activity's refreshData.
     */
    public class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // refreshData checks login and current class itself, so a broadcast while logged out
            // changes nothing.
            if (action.equals("contacts_updated")) {
                LogUtil.e(TAG, "action.equals(Constant.BROADCAST.CONTACTS_UPDATED)");
                refreshData();
            }
        }
    }
}
