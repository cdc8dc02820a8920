/*
 * Shows the contacts of one class at a time in two tabs, students and teachers, and lets the user
 * switch classes and add or invite members. A class list request picks the first class as classId.
 * Student and teacher requests for that class then sync the local ORMLite Contact table against
 * the server. refreshContactLists re-reads that table into the two static lists and pushes them to
 * the fragments. A second request fills permittedClassIds, which decides whether the add dialog
 * may open. Notification rows in the same database drive the red dot on the title and the
 * per-class counts in the chooser popup.
 */
package net.pellato.android.duxue.module.mine.classmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.astuetz.PagerSlidingTabStrip;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.widget.adapter.FragmentPopupWindowSimpleAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ShareUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.BaseActivity;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.TeachersShowChargeClassesRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherClassesRequest;
import net.pellato.android.duxue.entity.request.UsersStudentsRequest;
import net.pellato.android.duxue.entity.request.UsersTeachersRequest;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.UsersStudentsResponse;
import net.pellato.android.duxue.entity.response.UsersTeachersResponse;
import net.pellato.android.duxue.module.mine.classmanager.adapter.ContactListPagerAdapter;

/**
 * Acts as the click listener for the top bar's back and right buttons; the title, popup rows and
 * dialog choices use their own anonymous listeners.
 */
public class ClassManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used both as the log tag and as the tag that the contact requests are queued under in
     * VolleyUtil.
     */
    private static final String TAG = ClassManagementActivity.class.getSimpleName();

    /**
     * One fragment per tab title; refreshContactLists and onActivityResult treat index 0 as the
     * student list (type 2) and index 1 as the teacher list (type 1).
     */
    private ArrayList<ContactListFragment> fragments;
    private View contentLayout;

    /**
     * Stays 0 until a class response sets it; every contact query, delete, add intent and invite
     * link is scoped to it, and the chooser and class responses change it.
     */
    int classId;
    String className;
    PopupWindow classPopupWindow;
    /**
     * Null until the first class response; its order matches the chooser rows, so a tapped row
     * position indexes straight into it.
     */
    List<TeachersShowTeacherClassesResponse.Clazz> classes;

    TextView titleView;
    /**
     * Filled from the charge-classes response; while it is empty, isTeacherOfClass answers false
     * for every class.
     */
    List<Integer> permittedClassIds = new ArrayList<>();
    /**
     * 选择的班级的索引
     */
    int selectedClassIndex = 0;

    public int getClassId() {
        return classId;
    }

    /**
     * 输入的联系人用来显示
     */
    static ArrayList<Contact> teacherContacts = new ArrayList<>();
    /**
     * Static, so both lists outlive this activity and are shared by all its instances; they hold
     * the contacts last shown for classId and serve as the old set the sync code diffs against
     * each server response.
     */
    static ArrayList<Contact> studentContacts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout resolves its
        // attributes against it.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_class_management);

        // initTopBar must run before anything reaches updateTitle, and initViewPager must create
        // the fragments before refreshContactLists indexes them.
        initTopBar();
        initViewPager();

        // Both loads are asynchronous, so contacts appear only after a class response has set
        // classId.
        loadClasses();
        loadChargeClasses();

        updateGuideVisibility();
    }

    private void updateGuideVisibility() {
        // The guide overlay shows only when the launching intent carries a true "guide" extra; a
        // tap on the right top bar button hides it again.
        if (getIntent().getBooleanExtra("guide", false)) {
            findViewById(R.id.ll_yindao).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_yindao).setVisibility(View.GONE);
        }
    }

    public class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Only writes a log line for the "contacts_updated" action; no contacts or views are
            // touched here.
            if (action.equals("contacts_updated")) {
                LogUtil.e(TAG, "action.equals(Constant.BROADCAST.CONTACTS_UPDATED)");
            }
        }
    }

    public void initTopBar() {
        titleView = ((TextView) findViewById(R.id.tv_top_bar_title));
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_top_bar_right)).setOnClickListener(this);
    }

    public void initViewPager() {
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        fragments = new ArrayList<>();

        // The tab count comes from the title array length, so that array needs at least two
        // entries for the fixed indexes 0 and 1 used later.
        int count = getResources().getStringArray(R.array.class_management_tab_titles).length;
        for (int i = 0; i < count; i++) {
            ContactListFragment fragment = ContactListFragment.newInstance(i);
            fragments.add(fragment);
        }

        ContactListPagerAdapter adapter = new ContactListPagerAdapter(getSupportFragmentManager(), fragments);

        pager.setAdapter(adapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);
        // The 16 dip text size is converted to pixels before it is handed to the tab strip.
        tabs.setTextSize(BaseInfoUtil.dipToPx(this, 16.0F));
        tabs.setTextColorResource(R.color.gray_text);

        contentLayout = (View) findViewById(R.id.ll_content);
    }

    /**
     * Starts both fetches for the current classId; they run independently and each calls
     * refreshContactLists when its own sync ends, so the tabs may update twice.
     */
    final void reloadContacts() {
        loadStudents();
        loadTeachers();


    }


    private void loadTeachers() {
        // The class id is captured now so the delete queries target the class the request was made
        // for, even if the chooser changes classId before the response arrives;
        // refreshContactLists afterwards still reads the current classId.
        final int targetClassId = classId;
        UsersTeachersRequest usersTeachersRequest = new UsersTeachersRequest(classId, 0, new ResponseListener() {
            @Override
            public void onSuccess(Object data) {
                syncTeachers((UsersTeachersResponse) data);
            }

            @Override
            public void onCache(Object data) {
                // Cached responses are not applied; only a network success changes the database.
                ignoreTeachers((UsersTeachersResponse) data);
            }

            @Override
            public void onStart() {
            }

            public void ignoreTeachers(UsersTeachersResponse data) {
            }

            public void syncTeachers(UsersTeachersResponse data) {

                // Sync runs in three steps: contacts in the static teacher list that are missing
                // from the response are deleted, every fetched teacher is saved, and the tabs are
                // reloaded from the database. Example: shown ids 3 and 5, response ids 5 and 8, so
                // row 3 is deleted and 5 and 8 are saved.
                if (data.getTeachers() != null && data.getTeachers().size() > 0) {
                    // 针对提取出来的联系人更新本地数据库
                    ArrayList<Contact> contactsBackup = new ArrayList<>(data.getTeachers());

                    if (teacherContacts != null && teacherContacts.size() > 0) {
                        // 找出contactList中存在但是contactBackupList中不存在的, 并删除该数据
                        for (Contact contact : teacherContacts) {
                            boolean deleted = true;
                            for (Contact contactBackup : contactsBackup) {
                                // Matching is by id alone; one hit anywhere in the response keeps
                                // the contact.
                                if (contact.getId() == contactBackup.getId()) {
                                    deleted = false;
                                }
                            }
                            if (deleted) {
                                try {
                                    Dao<Contact, String> dao = DatabaseHelper.getInstance().getDao(Contact.class);
                                    DeleteBuilder<Contact, String> deleteBuilder = dao.deleteBuilder();
                                    // The delete is narrowed to this app client, the current user,
                                    // the requested class, type 1 and the one contact id, so rows
                                    // of other users, classes or the student type stay untouched.
                                    deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and()
                                            .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                            .eq("class_id", targetClassId).and()
                                            .eq("type", 1).and()
                                            .eq("contact_id", contact.getId());
                                    // A failed delete is swallowed and the loop goes on with the
                                    // next contact, so that row can stay until a later sync.
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                }
                            }
                        }
                    }

                    // 保存拉取回来的联系人
                    for (Contact contactBackup : contactsBackup) {
                        // ContactDao.saveContact runs once for each fetched teacher.
                        ContactDao.saveContact(contactBackup);
                    }
                } else {
                    // 此时这个班级没有老师
                    try {
                        // A null or empty teacher list removes every type 1 row of this class and
                        // user at once instead of diffing.
                        Dao<Contact, String> dao = DatabaseHelper.getInstance().getDao(Contact.class);
                        DeleteBuilder<Contact, String> deleteBuilder = dao.deleteBuilder();
                        deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and()
                                .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                .eq("type", 1).and()
                                .eq("class_id", targetClassId);
                        deleteBuilder.delete();
                    } catch (SQLException ignored) {
                    }
                }

                // Runs on both branches and after swallowed delete errors, so the tabs show
                // whatever the database holds at this point.
                refreshContactLists();
            }

            @Override
            public void onError(VolleyError volleyError) {

            }

            @Override
            public void onFinish2() {

            }
        });

        // Response caching is off for this request, which matches the empty onCache handling.
        usersTeachersRequest.setShouldCache(false);
        VolleyUtil.addTaggedRequest(usersTeachersRequest, TAG);
    }


    private void loadStudents() {
        // Mirrors loadTeachers with type 2 and the static student list; the captured id again
        // keeps deletes on the requested class.
        final int targetClassId = classId;
        UsersStudentsRequest usersStudentsRequest = new UsersStudentsRequest(classId, new ResponseListener() {
            @Override
            public void onSuccess(Object data) {
                syncStudents((UsersStudentsResponse) data);
            }

            @Override
            public void onCache(Object data) {
                ignoreStudents((UsersStudentsResponse) data);
            }

            @Override
            public void onStart() {
            }

            public void ignoreStudents(UsersStudentsResponse data) {
            }

            public void syncStudents(UsersStudentsResponse data) {

                // Same three steps as the teacher sync. Example: shown student ids 1, 2 and 4,
                // response 2 and 4, so row 1 is deleted and 2 and 4 are saved.
                if (data.getStudents() != null && data.getStudents().size() > 0) {
                    // 针对提取出来的联系人更新本地数据库
                    ArrayList<Contact> contactsBackup = new ArrayList<>(data.getStudents());

                    if (studentContacts != null && studentContacts.size() > 0) {
                        // 找出contactList中存在但是contactBackupList中不存在的, 并删除该数据
                        for (Contact contact : studentContacts) {
                            boolean deleted = true;
                            for (Contact contactBackup : contactsBackup) {
                                if (contact.getId() == contactBackup.getId()) {
                                    deleted = false;
                                }
                            }
                            if (deleted) {
                                try {
                                    Dao<Contact, String> dao = DatabaseHelper.getInstance().getDao(Contact.class);
                                    DeleteBuilder<Contact, String> deleteBuilder = dao.deleteBuilder();
                                    // Scoped like the teacher delete but with type 2, so teacher
                                    // rows of the same class are never removed here.
                                    deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and()
                                            .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                            .eq("class_id", targetClassId).and()
                                            .eq("type", 2).and()
                                            .eq("contact_id", contact.getId());
                                    deleteBuilder.delete();
                                } catch (SQLException e) {
                                }
                            }
                        }
                    }

                    // 保存拉取回来的联系人
                    for (Contact contactBackup : contactsBackup) {
                        ContactDao.saveContact(contactBackup);
                    }
                } else {
                    // 此时这个班级没有学生
                    try {
                        // No students returned, so every type 2 row of this class and user is
                        // removed.
                        Dao<Contact, String> dao = DatabaseHelper.getInstance().getDao(Contact.class);
                        DeleteBuilder<Contact, String> deleteBuilder = dao.deleteBuilder();
                        deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and()
                                .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                .eq("type", 2).and()
                                .eq("class_id", targetClassId);
                        deleteBuilder.delete();
                    } catch (SQLException ignored) {
                    }
                }

                refreshContactLists();
            }

            @Override
            public void onError(VolleyError volleyError) {

            }

            @Override
            public void onFinish2() {

            }
        });

        // Caching is off here too, so cached student data never reaches the database.
        usersStudentsRequest.setShouldCache(false);
        VolleyUtil.addTaggedRequest(usersStudentsRequest, TAG);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                ViewUtils.hideSoftInput(this);

                finish();
                break;
            case R.id.tv_top_bar_right:
                // The guide overlay is hidden on this tap whether or not the dialog opens.
                findViewById(R.id.ll_yindao).setVisibility(View.GONE);
                // Adding is allowed only for a class listed in permittedClassIds; before the
                // charge-classes response arrives that list is empty and the toast shows.
                if (isTeacherOfClass(classId)) {
                    showAddDialog();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.need_teacher_permission, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Recomputed on each resume because the red dot comes from a fresh database query each
        // time.
        updateTitle();
    }


    private int getViewBottom(View view) {
        int[] location = new int[2];
        //获取在整个屏幕内的绝对坐标位置
        view.getLocationOnScreen(location);
        // Screen y of the top edge plus the height. Example: top at 72 px and height 144 px gives
        // 216.
        int bottom = location[1] + view.getHeight();
        return bottom;
    }


    /**
     * Reads both types for the current classId in one query and splits them by type. If the query
     * returns no rows, the static lists and both fragments are emptied.
     */
    final void refreshContactLists() {
        try {
            // Reads only the local database and makes no request; rows of other type values are
            // left out by the in clause.
            Dao<Contact, String> dao = getContactDao();
            QueryBuilder<Contact, String> builder = dao.queryBuilder();
            Where<Contact, String> where = builder.where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                    .eq("app_id", AppConfig.getInstance().getClientId()).and()
                    .eq("class_id", classId).and()
                    .in("type", 2, 1);
            List<Contact> contacts = where.query();
            if (contacts != null) {
                ArrayList<Contact> teacherContactList = new ArrayList<>();
                ArrayList<Contact> studentContactList = new ArrayList<>();

                for (Contact contact : contacts) {
                    // Type 1 rows go to the teacher list and type 2 rows to the student list.
                    switch (contact.getType()) {
                        case 1:
                            teacherContactList.add(contact);
                            break;
                        case 2:
                            studentContactList.add(contact);
                            break;
                    }
                }

                // The fragments are not touched once the activity is finishing, since this method
                // also runs from request callbacks.
                if (!isFinishing()) {
                    // The static lists are cleared and refilled in place, so any reference to them
                    // held elsewhere sees the new contents.
                    studentContacts.clear();
                    studentContacts.addAll(studentContactList);

                    ContactListFragment studentFragment = fragments.get(0);
                    studentFragment.updateContacts(studentContacts, classId, 2);

                    teacherContacts.clear();
                    teacherContacts.addAll(teacherContactList);

                    ContactListFragment teacherFragment = fragments.get(1);
                    teacherFragment.updateContacts(teacherContacts, classId, 1);
                }
            }
        } catch (SQLException ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling runs.
        ViewUtils.hideSoftInput(this);
        super.onBackPressed();
    }

    /**
     * Lets other code force a database re-read of the tabs without a network fetch.
     */
    public void onContactsChanged() {
        refreshContactLists();
    }

    private Dao<Contact, String> getContactDao() {
        return DatabaseHelper.getInstance().getDao(Contact.class);
    }

    private void loadClasses() {
        // A cached response goes to onClassesLoadedInternal and a network response to
        // syncClassesReloaded; caching is enabled below so the cached path can fill the screen
        // first.
        TeachersShowTeacherClassesRequest teachersShowTeacherClassesRequest =
                new TeachersShowTeacherClassesRequest(0, new ResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        syncClassesReloaded((TeachersShowTeacherClassesResponse) data);
                    }

                    @Override
                    public void onCache(Object data) {
                        onClassesLoadedInternal((TeachersShowTeacherClassesResponse) data);
                    }

                    @Override
                    public void onStart() {
                    }

                    public void onClassesLoadedInternal(TeachersShowTeacherClassesResponse data) {
                        // Selects the first class, shows its stored contacts at once and then
                        // fetches fresh ones; with null data it still refreshes and reloads for
                        // the current classId.
                        if (data != null) {
                            classes = new ArrayList<>(((TeachersShowTeacherClassesResponse) data).getClasses());
                            // With no classes the method toasts and returns, so classId, className
                            // and the title keep their old values and no contacts are fetched.
                            if (classes.isEmpty()) {
                                Toast.makeText(MyApplication.getInstance(), R.string.did_not_get_class, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            classId = classes.get(0).getId();
                            className = classes.get(0).getClassName();
                        }

                        refreshContactLists();
                        reloadContacts();
                        updateTitle();
                    }


                    public void syncClassesReloaded(TeachersShowTeacherClassesResponse data) {
                        if (data != null) {
                            classes = new ArrayList<>(((TeachersShowTeacherClassesResponse) data).getClasses());
                            if (classes.isEmpty()) {
                                Toast.makeText(MyApplication.getInstance(), R.string.did_not_get_class, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Switches only when the first class differs from classId. Example:
                            // the cache picked class 7; a network answer starting with 7 only
                            // updates the title, while one starting with 9 sets classId to 9 and
                            // reloads contacts. classes is replaced in both cases.
                            if (classId != classes.get(0).getId()) {
                                className = classes.get(0).getClassName();
                                classId = classes.get(0).getId();

                                refreshContactLists();
                                reloadContacts();
                            }
                        }
                        updateTitle();
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // A non-empty server error message is shown when present; every other
                        // failure gets the generic internet error toast.
                        if (volleyError instanceof CustomError) {
                            CustomError customError = (CustomError) volleyError;
                            if (customError != null && customError.getResponse() != null &&
                                    customError.getResponse().getError() != null &&
                                    !TextUtils.isEmpty(customError.getResponse().getError().getError())) {

                                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish2() {
                    }
                });

        teachersShowTeacherClassesRequest.setShouldCache(true);
        VolleyUtil.addRequest(teachersShowTeacherClassesRequest);
    }

    /**
     * The title shows the selected class's name. The expand icon and click listener are added
     * only when there is more than one class. When unread audit notifications exist, the red dot
     * replaces the expand icon.
     */
    public void updateTitle() {
        // Does nothing while classes is null or empty, so the title keeps whatever text it already
        // has.
        if (classes != null && !classes.isEmpty()) {
            titleView.setText(className);
            if (classes.size() > 1) {
                // The expand icon is resolved from the current theme attribute, so it follows the
                // theme applied in onCreate.
                int drawableId = ThemeUtils.resolveThemeAttr(this, R.attr.topBarExpandImageView).resourceId;
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
                if (hasUnreadNotifications()) {
                    // This second call replaces the expand icon, so the red dot and the icon never
                    // show together.
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_small_red_dot, 0);
                }

                // The chooser opens from the title only when there is more than one class; with
                // one class no listener is attached.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showClassChooser();
                    }
                });
            }
        }
    }


    private boolean hasUnreadNotifications() {
        // Runs one query per class and returns true at the first unread hit. Rows with class_id 0
        // match every class, so a single such audit notification is enough. A query error for one
        // class skips that class.
        for (TeachersShowTeacherClassesResponse.Clazz clazz : classes) {
            Dao<Notification, String> dao = DatabaseHelper.getInstance().getDao(Notification.class);

            try {
                QueryBuilder<Notification, String> builder = dao.queryBuilder();
                // Each condition is built from the same Where and then joined in one and(): app
                // client, current user, this class or 0, unread, and one of the two audit types.
                Where<Notification, String> where = builder.where();
                where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                        where.or(where.eq("class_id", clazz.getId()),
                                where.eq("class_id", 0)),
                        where.eq("read_status", false),
                        where.in("type", "teacher_audit", "student_audit")
                );

                Notification notification = builder.queryForFirst();

                if (notification != null) {
                    return true;
                }
            } catch (SQLException ignored) {
            }
        }
        return false;
    }


    final void showClassChooser() {
        // Same limit as updateTitle: with fewer than two classes there is nothing to choose.
        if (classes == null || classes.size() <= 1) {
            return;
        }

        View popupContentView = View.inflate(this, R.layout.layout_pw_choose_classes, null);
        ListView listView = (ListView) popupContentView.findViewById(R.id.list);

        List<Map<String, String>> list = new ArrayList<>();

        for (TeachersShowTeacherClassesResponse.Clazz clazz : classes) {
            // Each row map carries id, class_name and msg_count, which is "1" when any unread
            // audit notification exists and "0" otherwise; a query error leaves msg_count out of
            // that row.
            Map<String, String> bean = new HashMap<>();
            bean.put("id", "" + clazz.getId());
            bean.put("class_name", clazz.getClassName());
            Dao<Notification, String> dao = DatabaseHelper.getInstance().getDao(Notification.class);
            try {
                QueryBuilder<Notification, String> builder = dao.queryBuilder();
                Where<Notification, String> where = builder.where();
                where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                        where.or(where.eq("class_id", clazz.getId()),
                                where.eq("class_id", 0)),
                        where.eq("read_status", false),
                        where.in("type", "teacher_audit", "student_audit")
                );

                Notification notification = builder.queryForFirst();

                if (notification != null) {
                    bean.put("msg_count", "1");
                } else {
                    bean.put("msg_count", "" + 0);
                }
            } catch (SQLException ignored) {
            }

            list.add(bean);
        }

        FragmentPopupWindowSimpleAdapter adapter = new FragmentPopupWindowSimpleAdapter(this,
                list, R.layout.wechat_popuwindow_listview_item, String.valueOf(classId));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row whose id matches the current classId counts as selected. Tapping it
                // only closes the popup.
                if (classes.get(position).getId() != classId) {
                    // The only place selectedClassIndex changes.
                    selectedClassIndex = position;

                    // The title is set from the row map, which holds the same name as className.
                    titleView.setText(list.get(position).get("class_name"));
                    classId = classes.get(position).getId();
                    className = classes.get(position).getClassName();
                    refreshContactLists();
                    reloadContacts();
                }
                // 隐藏PopupWindow
                classPopupWindow.dismiss();
            }
        });

        // The popup is created once and reused; only its content view and width change between
        // calls.
        if (classPopupWindow == null) {
            classPopupWindow = new PopupWindow(this);
            classPopupWindow.setFocusable(true);
            classPopupWindow.setOutsideTouchable(true);
        }

        // 设置弹出窗体的View
        classPopupWindow.setContentView(popupContentView);

        // Width is the widest row measured with measure(0, 0), which passes UNSPECIFIED specs,
        // plus 20 dp, capped at screen width minus 5 dp. Example at density 3: widest row 300 px
        // gives 360 px, below the 1065 px cap on a 1080 px screen.
        int maxWidth = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each call with a null convertView builds a fresh row used only for measuring; it is
            // not the row the list shows.
            View listItem = adapter.getView(i, null, listView);
            if (listItem != null) {
                listItem.measure(0, 0);
                int width = listItem.getMeasuredWidth();
                LogUtil.e(TAG, "listItem.getMeasuredWidth(): " + listItem.getMeasuredWidth());
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }

        maxWidth += BaseInfoUtil.dpToPx(20.0F);

        if (maxWidth > BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dpToPx(5.0F)) {
            maxWidth = BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dpToPx(5.0F);
        }
        // 设置弹出窗体的宽
        classPopupWindow.setWidth(maxWidth);
        // 设置弹出窗体的高
        classPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体的背景
        classPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));

        // Anchored to the top centre of the window with a y offset equal to the title's screen
        // bottom, so the popup opens just below the title.
        classPopupWindow.showAtLocation(titleView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getViewBottom(titleView));
        // The title shows its selected state while the popup is open; the dismiss listener clears
        // it.
        titleView.setSelected(true);
        classPopupWindow.update();
        classPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                titleView.setSelected(false);
            }
        });

    }


    private void loadChargeClasses() {
        // Both cached and network responses rebuild permittedClassIds, so whichever arrives last
        // decides the add permission.
        TeachersShowChargeClassesRequest teachersShowChargeClassesRequest =
                new TeachersShowChargeClassesRequest(new ResponseListener() {
                    @Override
                    public void onSuccess(Object data) {
                        collectClassIds2((TeachersShowTeacherClassesResponse) data);
                    }

                    @Override
                    public void onCache(Object data) {
                        collectClassIds((TeachersShowTeacherClassesResponse) data);
                    }

                    @Override
                    public void onStart() {
                    }

                    public void collectClassIds(TeachersShowTeacherClassesResponse data) {
                        if (data != null) {
                            // Cleared before refilling so ids the response no longer lists drop
                            // out.
                            permittedClassIds.clear();
                            for (TeachersShowTeacherClassesResponse.Clazz clazz : data.getClasses()) {
                                permittedClassIds.add(clazz.getId());
                            }
                        }
                    }

                    public void collectClassIds2(TeachersShowTeacherClassesResponse data) {
                        if (data != null) {
                            permittedClassIds.clear();
                            for (TeachersShowTeacherClassesResponse.Clazz clazz : data.getClasses()) {
                                permittedClassIds.add(clazz.getId());
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        if (volleyError instanceof CustomError) {
                            CustomError customError = (CustomError) volleyError;
                            if (customError != null && customError.getResponse() != null &&
                                    customError.getResponse().getError() != null &&
                                    !TextUtils.isEmpty(customError.getResponse().getError().getError())) {

                                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        }
                        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish2() {
                    }
                });

        teachersShowChargeClassesRequest.setShouldCache(true);
        VolleyUtil.addRequest(teachersShowChargeClassesRequest);
    }

    protected boolean isTeacherOfClass(int targetClassId) {
        if (permittedClassIds != null && !permittedClassIds.isEmpty()) {
            // Boxed lookup of the id. Example: permitted ids 4 and 9 give true for 9 and false for
            // 5.
            return permittedClassIds.contains(targetClassId);
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled add screen, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (data.hasExtra("contact")) {
            Contact contact = (Contact) data.getSerializableExtra("contact");
            // A returned student contact is appended and shown at once, before any server round
            // trip; contacts of other types are not added here.
            if (contact.getType() == 2) {
                studentContacts.add(contact);

                ContactListFragment studentFragment = fragments.get(0);
                studentFragment.updateContacts(studentContacts, classId, 2);
            }
        }

        // A true "type" extra asks for a full reload from the server.
        if (data.hasExtra("type") && data.getBooleanExtra("type", false)) {
            reloadContacts();
        }

        // 22243 is the request code both add choices use; a returned contact there triggers a
        // reload, and the refresh after each sync rebuilds the static lists from the database.
        if (requestCode == 22243) {
            if (data.hasExtra("contact")) {
                reloadContacts();
            }
        }
    }

    private void showAddDialog() {
        // The keyboard is hidden through the decor view's window token before the dialog appears.
        View view = getWindow().peekDecorView();
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        inputmanger.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // 弹出选择对话框
        final Dialog addDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown; the custom layout set afterwards replaces it.
        addDialog.show();

        Window window = addDialog.getWindow();
        window.setContentView(R.layout.dlg_choose_picture_source);

        // The third choice row carries the invite option, so it is made visible here.
        window.findViewById(R.id.ll_choice_2).setVisibility(View.VISIBLE);

        TextView title = ((TextView) window.findViewById(R.id.tv_title));
        title.setText(R.string.add_type);

        TextView choosePhoto = (TextView) window.findViewById(R.id.tv_choice_0);
        choosePhoto.setText(R.string.add_by_hand);
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassManagementActivity.this, AddStudentActivity.class);
                // The class id travels as a string under "class_id", and request code 22243 routes
                // the result back to onActivityResult.
                intent.putExtra("class_id", String.valueOf(classId));
                startActivityForResult(intent, 22243);

                addDialog.cancel();
            }
        });

        TextView takePhoto = (TextView) window.findViewById(R.id.tv_choice_1);
        takePhoto.setText(R.string.add_from_contact);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ClassManagementActivity.this, ChoseFromContacts.class);
                // Same extra and request code as the manual option, so both add paths return
                // through the same onActivityResult branch.
                intent.putExtra("class_id", String.valueOf(classId));
                startActivityForResult(intent, 22243);

                addDialog.cancel();
            }
        });

        TextView invite = (TextView) window.findViewById(R.id.tv_choice_2);
        invite.setText(R.string.invites_parents);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text uses the home response cached under a key built from the current
                // user id, plus the app name and className.
                String cacheKey = "app_show_app_home_" + Common.getInstance().getCurrentUserId();
                AppShowAppHomeResponse appShowAppHomeResponse = CacheUtil.getCache(cacheKey, AppShowAppHomeResponse.class);

                // The link is domain2 plus "wap/invite_student/", then classId, a slash and the
                // current user's uuid. Example: classId 12 gives a path ending in
                // invite_student/12/ followed by the uuid.
                ShareUtil.share(ClassManagementActivity.this,
                        Common.getInstance().getCurrentUser().getScreenName() + getString(R.string.teacher_invites_you) + getResources().getString(com.qiniu.android.R.string.app_name),
                        Common.getInstance().getCurrentUser().getScreenName() + getString(R.string.teacher_in) + getResources().getString(com.qiniu.android.R.string.app_name)
                                + getString(R.string.here_create) + appShowAppHomeResponse.getApp().getAppName() + className + getString(R.string.invites_you),
                        "",
                        AppConfig.getInstance().getDomain2() + "wap/invite_student/" + classId + "/" + Common.getInstance().getCurrentUser().getUuid(),
                        "");


                addDialog.cancel();
            }
        });

        TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDialog.cancel();
            }
        });
    }
}
