/*
 * Shows the students of one class as a pinyin-sorted list with a letter side bar, a text filter,
 * and dialogs to add, open or remove a student. The students are read from a local ORMLite table
 * and kept in step with the server. onCreate starts two requests: one loads the class list and
 * selects its first class into classId, the other fills teacherClassIds, which gates adding and
 * removing. Each class load reads stored students through queryStudentsFromDb, prepareContacts and
 * a sort into allContacts, then copies them into displayedContacts for the SortAdapter. For users
 * whose type is not 2 it also fetches the server's student list, whose reply rewrites the table
 * and reloads. Filtering, removals and added students edit both lists in place, and with several
 * classes a popup under the title switches classId and repeats the load.
 */
package net.pellato.android.duxue.module.mine.classmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.ClearEditText;
import com.renvenia.sort.PinyinComparator;
import com.renvenia.sort.SideBar;
import com.renvenia.sort.SortAdapter;
import com.renvenia.ui.activity.BaseActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.widget.adapter.FragmentPopupWindowSimpleAdapter;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.ViewUtils;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.ClassesRemoveStudentRequest;
import net.pellato.android.duxue.entity.request.TeachersShowChargeClassesRequest;
import net.pellato.android.duxue.entity.request.TeachersShowTeacherClassesRequest;
import net.pellato.android.duxue.entity.request.UsersStudentsRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;
import net.pellato.android.duxue.entity.response.UsersStudentsResponse;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;

public class StudentsListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used as the tag of the student-list request and in a popup log line.
     */
    private static final String TAG = StudentsListActivity.class.getSimpleName();
    /**
     * The student list; its positions index displayedContacts, the list the SortAdapter shows.
     */
    ListView listView;
    TextView titleView;
    private SideBar sideBar;
    private TextView letterDialogView;
    /**
     * Null until refreshList first runs with a class id, so the side bar listener and
     * filterContacts check it before use.
     */
    SortAdapter adapter;
    private ClearEditText filterEdit;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;

    /**
     * Created on the first showClassPopup and reused afterwards, with new content each time.
     */
    PopupWindow popupWindow;
    /**
     * Classes from the teacher-classes request; whenever a response arrives, the first one is
     * selected and its name becomes the title.
     */
    List<TeachersShowTeacherClassesResponse.Clazz> classes;

    /**
     * String ids of the classes from the charge-classes request; a classId found here allows
     * adding and removing students, otherwise a permission toast is shown. Empty until that
     * response arrives.
     */
    List<String> teacherClassIds;

    /**
     * Selected class id as a decimal string; null until a class response sets it, and refreshList
     * does nothing while it is empty. requestStudents parses it with Integer.parseInt.
     */
    String classId;
    int selectedClassIndex=0;
    /**
     * Filtered subset of allContacts; list and dialog positions index it. It is refilled with
     * clear and addAll rather than replaced.
     */
    List<Contact> displayedContacts=new ArrayList<Contact>();
    /**
     * Every prepared, sorted student of the selected class except the current user; the source for
     * filtering.
     */
    List<Contact> allContacts=new ArrayList<Contact>();

    /**
     * The two requests only start here; their callbacks set classes, classId and teacherClassIds
     * later. While those are still unset, the refreshList and updateTitle at the end change
     * nothing; the class callbacks run both again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_student_list);

        // Created before the requests because the charge-classes callbacks and onClick use it.
        teacherClassIds=new ArrayList<String>();
        requestTeacherClasses();
        requestChargeClasses();
        // initListViews must run before any refreshList with a class id, since that uses listView
        // and pinyinComparator.
        initTopBar();
        initListViews();
        refreshList();
        updateTitle();
    }
    // 右侧字母改编事件
    SideBar.OnTouchingLetterChangedListener sideBarListener = new SideBar.OnTouchingLetterChangedListener() {

        @Override
        public void onTouchingLetterChanged(String s) {
            // A letter can be touched before the first list is built.
            if (adapter == null) {
                return;
            }
            // 该字母首次出现的位置
            int position = adapter.getPositionForSection(s.charAt(0));
            // -1 means no contact has that section letter, so the list does not scroll.
            if (position != -1) {
                listView.setSelection(position);
            }
        }
    };

    /**
     * Both buttons route to onClick; the title view is kept for updateTitle and the class popup.
     */
    public void initTopBar() {
        ImageView backImv = (ImageView)this.findViewById(R.id.iv_top_bar_back);
        backImv.setOnClickListener(this);
        TextView rightTxv = (TextView) this.findViewById(R.id.tv_top_bar_right);
        rightTxv.setOnClickListener(this);
        titleView = (TextView)this.findViewById(R.id.tv_top_bar_title);
    }

    /**
     * Shows the first class's name, which matches the classId the class callbacks select.
     */
    public void updateTitle(){
        if(classes!=null) {
            titleView.setText(classes.get(0).getClassName());
            // The expand icon and popup click are added only for users of type 1 with more than
            // one class; everyone else gets a plain title.
            if(classes.size()>1 && Common.getInstance().getCurrentUser().getType()==1) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeUtils.resolveThemeAttr(this, R.attr.topBarExpandImageView).resourceId, 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showClassPopup();
                    }
                });
            }
        }
    }


    /**
     * Wires the side bar to the letter overlay, the filter box to filterWatcher, and both list
     * clicks; the list gets its adapter later in refreshList.
     */
    private void initListViews() {
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        sideBar = (SideBar) findViewById(R.id.sidrbar);
        letterDialogView= (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(letterDialogView);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(sideBarListener);
        listView = (ListView) findViewById(R.id.country_lvcountry);
        filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
        //根据输入框输入值的改变来过滤搜索
        filterEdit.addTextChangedListener(filterWatcher);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,View view, int position,long id) {
                // Opens the growth-record / move-out dialog for the pressed row.
                showStudentOptionsDialog(position);
                return true;//取消需要onItemClick, 如果只是完成点击事件, 返回false
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position comes from the adapter over displayedContacts, so it picks the filtered
                // contact that was tapped.
                Contact s = displayedContacts.get(position);
                Intent iDetail = new Intent(StudentsListActivity.this, ChatPersonDetailInfoActivity.class);
                iDetail.putExtra("contact", s);
                StudentsListActivity.this.startActivity(iDetail);
            }
        });
    }

    /**
     * Rebuilds the list for the current classId: query the table, prepare, sort, copy into
     * displayedContacts, then set a new SortAdapter. Runs at start, after each class response,
     * after a class switch and after the server's student list is stored.
     */
    final void refreshList(){
        if (!TextUtils.isEmpty(classId)) {
            allContacts.clear();
            allContacts.addAll(queryStudentsFromDb());
            // prepareContacts works in place and returns the same list.
            allContacts=prepareContacts(allContacts);

            // Sorted again because prepareContacts has just changed names and pinyin values.
            Collections.sort(allContacts, pinyinComparator);

            displayedContacts.clear();
            displayedContacts.addAll(allContacts);
            adapter = new SortAdapter(this, displayedContacts, null);
            listView.setAdapter(adapter);
        }
    }
    
    /**
     * Works on the given list in place and returns it. Drops the current user's own entry, gives
     * unnamed contacts a default name, and reduces screenPinyin to a section key: the first letter
     * upper-cased when it is A to Z, otherwise "#". Example: pinyin "zhangsan" becomes "Z", and
     * pinyin starting with a digit becomes "#". An already reduced key maps to itself, so running
     * the method again on a prepared list, as onActivityResult does, keeps earlier entries as they
     * are.
     */
    private List<Contact> prepareContacts(List<Contact> allContacts) {
        int currentUserId = Common.getInstance().getCurrentUserId();
        for (int i = 0; i < allContacts.size(); i++) {
            Contact contact = allContacts.get(i);
            if (currentUserId == contact.getId()) {
                // Removing shifts the next element into index i, so i is stepped back to visit it.
                allContacts.remove(i);
                i--;
                continue;
            }

            // The suffix is the index after any removals; for example, the third remaining entry
            // gets the string followed by 2.
            String defaultName = getString(R.string.no_name_member) + i;
            String screenName = TextUtils.isEmpty(contact.getScreenName()) ? defaultName : contact.getScreenName();
            contact.setScreenName(screenName);

            // Pinyin is computed from the screen name only when none is stored.
            if (TextUtils.isEmpty(contact.getScreenPinyin())) {
                String pinyin = characterParser.toPinyin ( screenName );
                contact.setScreenPinyin(pinyin);
            }

            // substring(0, 1) requires a non-empty pinyin; the key written below is what
            // filterContacts compares against.
            String sortString = contact.getScreenPinyin().substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                contact.setScreenPinyin(sortString.toUpperCase());
            } else {
                contact.setScreenPinyin("#");
            }
        }
        return allContacts;
    }

    /**
     * Filters on every text change; only onTextChanged acts.
     */
    TextWatcher filterWatcher=new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            filterContacts(s.toString());
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Rebuilds displayedContacts from allContacts; empty text restores the full list. A contact
     * stays if its screen name contains the text or its section key starts with the upper-cased
     * text. Because the key is a single letter, pinyin matching only applies to one-character
     * input: "z" keeps every contact under Z, while "zh" keeps only names containing "zh".
     */
    private void filterContacts(String filterStr) {
        displayedContacts.clear();
        if (TextUtils.isEmpty(filterStr)) {
            displayedContacts.addAll(allContacts);
        } else {

            for (Contact s : allContacts) {
                String name = s.getScreenName ();
                if (name.indexOf(filterStr.toString()) != -1 || s.getScreenPinyin ().startsWith(filterStr.toUpperCase())) {
                    displayedContacts.add(s);
                }
            }
        }
        Collections.sort(displayedContacts, pinyinComparator);
        // Before the first refreshList there is no adapter; the lists still change, and the next
        // refreshList replaces them.
        if (adapter != null) {
            adapter.updateContacts(displayedContacts);
        }
    }

    /**
     * The back button hides the keyboard before finishing; the right button opens the add dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId ()) {
            case R.id.iv_top_bar_back: {
                ViewUtils.hideKeyboard(this);
                this.finish();
                break;
            }
            case R.id.tv_top_bar_right: {
                // Adding needs the selected class to be among the charge classes; until that
                // response arrives the list is empty and the toast shows.
                if(teacherClassIds.contains(classId)) {
                    showAddStudentDialog();
                }
                else{
                    Toast.makeText(MyApplication.getInstance(), R.string.need_teacher_permission, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                break;
            }
        }
    }
    /**
     * Reads type-2 contacts of classId, scoped to this app's client id and the logged-in user,
     * ordered by screen_pinyin. A SQLException is logged and yields an empty list, so refreshList
     * then shows no students.
     */
    private List<Contact> queryStudentsFromDb() {
        Logger.d("classId = %s", classId);

        List<Contact> students;
        try {
            QueryBuilder qb = DatabaseHelper.getInstance().getDao(Contact.class).queryBuilder();
            qb.orderBy("screen_pinyin", true);
            // The four eq clauses are joined by one where.and call, so a row must match type,
            // class, app and user together.
            Where where = qb.where();
            
            where.and(where.eq("type", 2), where.eq("class_id", classId),
                    where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()));
            
            students = where.query();

        } catch (SQLException e) {
            Logger.e(e, "SQLException");
            students = new ArrayList<Contact>();
        }
        return students;
    }
    
    /**
     * Fetches the server list for every user type except 2; type-2 users see only what is stored
     * locally.
     */
    final void refreshStudentsIfTeacher() {
        if (Common.getInstance().getCurrentUser().getType() != 2) {
            requestStudents();
        }
    }
    /**
     * classId must be a decimal integer string here, or parseInt throws. All the work happens in
     * onCache; onSuccess and the start and finish hooks do nothing.
     */
    private void requestStudents() {
        UsersStudentsRequest request = new UsersStudentsRequest(Integer.parseInt(classId), new ResponseListener<UsersStudentsResponse>() {
            public void onStart() {
            }

            public void onSuccess(final UsersStudentsResponse response) {
            }

            public void onCache(final UsersStudentsResponse response_) {
                // For a non-empty reply, local rows missing from it are deleted, then every
                // returned student is saved. Example: shown ids 5, 7, 9 and returned ids 5, 9, 11
                // delete 7 and save 5, 9 and 11.
                if (response_.getStudents() != null && response_.getStudents().size() > 0) {
                    ArrayList<Contact> contacts = new ArrayList<Contact> (response_.getStudents ());
                    // The comparison runs over allContacts, the list last loaded, which excludes
                    // the current user, so that user's row is never deleted here.
                    if (allContacts != null && allContacts.size() > 0) {
                        for (Contact s : allContacts) {
                            boolean hasContact = false;
                            for (Contact c : contacts) {
                                if (s.getId() == c.getId()) {
                                    hasContact = true;
                                }
                            }
                            if (!hasContact) {
                                try {
                                    // The delete is scoped like the query, plus contact_id; a
                                    // SQLException is ignored and the row stays.
                                    DeleteBuilder deleteBuilder = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
                                    deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and()
                                            .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                            .eq("class_id", classId).and()
                                            .eq("type", 2).and().eq("contact_id", s.getId());
                                    deleteBuilder.delete();
                                    
                                } catch (SQLException e) {
                                }
                            }
                        }
                    }
                    
                    for (Contact contact : contacts) {
                        ContactDao.save(contact);
                    }
                    
                }  else {
                    // A null or empty student list clears every stored student of this class for
                    // this app and user.
                    try {
                        DeleteBuilder deleteBuilder = DatabaseHelper.getInstance().getDao(Contact.class).deleteBuilder();
                        deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and()
                                .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                .eq("type", 2).and().eq("class_id", classId);
                        deleteBuilder.delete();
                        
                    } catch (SQLException e) {
                    }
                }

                // Reloads from the table, so the screen shows what was actually stored even if a
                // delete failed.
                refreshList();
            }

            public void onError(VolleyError error) {
                // A CustomError carrying a non-empty server message shows that message; any other
                // error shows the generic network-error text.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            public void onFinish2() {
            }
        });

        // Caching is off here and for removals, but on for both class requests.
        request.setShouldCache(false);
        // Of the requests in this class, only this one is added with TAG.
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * Hides the keyboard, then offers adding by hand or from contacts. Both choices start an
     * activity with request code 22243 and the class id, and the result comes back through
     * onActivityResult.
     */
    private void showAddStudentDialog() {
        final View view = this.getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, because AlertDialog installs its
        // own layout when first shown and would replace content set earlier.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dlg_choose_picture_source);
        TextView txvTitle = (TextView) window.findViewById(R.id.tv_title);
        txvTitle.setText(R.string.add_type);

        TextView txvChoice0 = (TextView) window.findViewById(R.id.tv_choice_0);
        txvChoice0.setText(R.string.add_by_hand);
        txvChoice0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentsListActivity.this, AddStudentActivity.class);
                intent.putExtra("class_id", classId);
                startActivityForResult(intent, 22243);
                dialog.cancel();

            }
        });
        TextView txvChoice1 = (TextView) window.findViewById(R.id.tv_choice_1);
        txvChoice1.setText(R.string.add_from_contact);
        txvChoice1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentsListActivity.this, ChoseFromContacts.class);
                intent.putExtra("class_id", classId);
                startActivityForResult(intent, 22243);
                dialog.cancel();
            }
        });

        TextView txvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        txvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
    }


    /**
     * position indexes displayedContacts as it was at the long press; the handlers read the list
     * again when tapped. Shown before setting its content for the same AlertDialog reason as the
     * add dialog.
     */
    final void showStudentOptionsDialog(final int position) {
        View view = this.getWindow().peekDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dlg_handle_student);

        TextView txvChoice0 = (TextView) window.findViewById(R.id.tv_choice_0);
        txvChoice0.setText(R.string.grow_record);
        txvChoice0.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent iOrg = new Intent(StudentsListActivity.this, GrowthFileActivity.class);
                // Both extras come from the same filtered entry, so id and name belong to the
                // pressed contact.
                iOrg.putExtra("student_id", displayedContacts.get(position).getId());
                iOrg.putExtra("student_name", displayedContacts.get(position).getScreenName());
                StudentsListActivity.this.startActivity(iOrg);
                dialog.cancel();
            }
        });

        TextView txvChoice1 = (TextView) window.findViewById(R.id.tv_choice_1);
        txvChoice1.setText(R.string.move_out);
        txvChoice1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same permission gate as adding; the options dialog closes whether or not the
                // confirm dialog opens.
                if(teacherClassIds.contains(classId)) {
                    showDeleteConfirmDialog(position);
                }else{
                    Toast.makeText(MyApplication.getInstance(), R.string.need_teacher_permission, Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
            }
        });

        TextView txvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        txvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
    }
    
    /**
     * A plain Dialog, so its content can be set before show; it is padded by 20 dp and stretched
     * to full width.
     */
    final void showDeleteConfirmDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.dialog);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(view);
        dialog.show();

        final WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        int padding = BaseInfoUtil.dpToPx(MyApplication.getInstance(), 20);
        window.getDecorView().setPadding(padding, padding, padding, padding);
        // Copying the current attributes first means only width and height change; the other
        // window settings are kept.
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);

        TextView txvTitle = (TextView) view.findViewById(R.id.tv_title);
        txvTitle.setText(R.string.sure_delete_student);
        TextView txvLeft = (TextView) view.findViewById(R.id.tv_left);
        txvLeft.setText(R.string.cancel);
        TextView txvRight = (TextView) view.findViewById(R.id.tv_right);
        txvRight.setText(R.string.delete_collection);

        txvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        txvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is sent as a string, e.g. id 42 becomes "42"; removeStudent matches
                // allContacts against it in that form.
                removeStudent(classId, "" + displayedContacts.get(position).getId (), position);
                dialog.cancel();
            }
        });
    }
    
    /**
     * A progress dialog shows from onStart until onFinish2. When onCache gets a true status, the
     * local row, the entry at position in displayedContacts and the matching entry in allContacts
     * are removed, and the adapter is refreshed. A false status only shows a failure toast.
     */
    private void removeStudent(final String classId, final String studentId, final int position) {
        ClassesRemoveStudentRequest request = new ClassesRemoveStudentRequest(classId, studentId, new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(StudentsListActivity.this, R.string.deleting);
            }
            
            @Override
            public void onSuccess(ResultResponse response) {
            }
            
            @Override
            public void onCache(ResultResponse response) {
                if (response != null) {
                    if (response.isStatus()) {
                        GravityToast.show(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT, Gravity.CENTER);
                        try {
                            DeleteBuilder deleteBuilder = DatabaseHelper.getInstance().getDao(Contact.class)
                                    .deleteBuilder();
                            deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and()
                                    .eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                    .eq("class_id", classId).and()
                                    .eq("type", 2).and().eq("contact_id", studentId);
                            // If the delete throws, the catch also skips the list updates, so the
                            // table and the lists stay in agreement.
                            deleteBuilder.delete();
                            displayedContacts.remove(position);
                            for (Contact s : allContacts) {
                                if (studentId.equals(String.valueOf(s.getId ()))) {
                                    allContacts.remove(s);
                                    // Breaking right after the removal ends the for-each before
                                    // its iterator could throw ConcurrentModificationException.
                                    break;
                                }
                            }
                            adapter.updateContacts(displayedContacts);

                        } catch (SQLException e) {
                        }
                        
                    } else {
                        GravityToast.show(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                    }
                }
                
            }

            @Override
            public void onError(VolleyError error) {
                // Server message if one is present, otherwise the generic network error, as in the
                // other requests.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                
            }
            
            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }
    
    /**
     * Lists every class in a popup under the title, with classId passed to the adapter as the
     * current one, and sizes the popup to its widest row.
     */
    final void showClassPopup(){
        if( classes!=null && classes.size() > 1){
            View popupView = View.inflate(this, R.layout.layout_pw_choose_classes, null);
            final List<Map<String, String>> items=new ArrayList<Map<String, String>>();
            for(TeachersShowTeacherClassesResponse.Clazz oneClass:classes){

                Map<String,String> item=new HashMap<String,String>();
                item.put("id", oneClass.getId()+"");
                item.put("class_name", oneClass.getClassName());
                items.add(item);
            }
            // This listView and the adapter below are locals that shadow the fields of the same
            // names, so the student list is untouched here.
            ListView listView = (ListView) popupView.findViewById(R.id.list);
            FragmentPopupWindowSimpleAdapter adapter = new FragmentPopupWindowSimpleAdapter(this, items,
                    R.layout.wechat_popuwindow_listview_item, classId);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing the class that is already selected (its id is classId) only closes
                    // the popup.
                    if(!(classes.get(position).getId()+"").equals(classId)){
                        selectedClassIndex=position;
                        titleView.setText(items.get(position).get("class_name"));
                        classId=classes.get(position).getId()+"";
                        // The stored list of the new class is loaded first; the server list then
                        // arrives through requestStudents, whose callback runs refreshList.
                        refreshList();
                        refreshStudentsIfTeacher();
                    }

                    popupWindow.dismiss();
                }
            });
            // Focusable and outside-touchable, so a tap outside dismisses it and runs the dismiss
            // listener.
            if (popupWindow == null ) {
                popupWindow = new PopupWindow(this);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
            }
            popupWindow.setContentView(popupView);
            int maxWidth=0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                if(listItem != null){
                    // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural
                    // width.
                    listItem.measure(0, 0);
                    int itemWidth=listItem.getMeasuredWidth();
                    LogUtil.e(TAG, "listItem.getMeasuredWidth(): "+listItem.getMeasuredWidth());
                    if(itemWidth>maxWidth){
                        maxWidth=itemWidth;
                    }
                }
            }

            // Width is the widest row plus 20 dp, capped at screen width minus 5 dp. Example with
            // 20 dp as 40 px and 5 dp as 10 px: a 300 px row gives 340, and on a 720 px screen the
            // cap is 710, so 340 is used.
            int realMaxWidth= maxWidth+BaseInfoUtil.dpToPx(20);
            if(realMaxWidth > BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dpToPx(5) ){
                realMaxWidth=BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dpToPx(5) ;
            }
            popupWindow.setWidth(realMaxWidth);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            // Top gravity with y set to the title's bottom edge on screen places the popup just
            // under the title, centred horizontally.
            popupWindow.showAtLocation(titleView, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, getViewBottom(titleView));
            // The title stays selected while the popup is open; the dismiss listener below clears
            // it.
            titleView.setSelected(true);
            popupWindow.update ();

            popupWindow.setOnDismissListener (new PopupWindow.OnDismissListener () {
                @Override
                public void onDismiss () {
                    titleView.setSelected(false);
                }
            });
        }
    }
    /**
     * Both onSuccess and onCache copy the classes, select the first as classId and rebuild the
     * list and title; only onCache also requests the server's students. An empty class list shows
     * a toast and returns before classId or the screen change, though classes still becomes that
     * empty list.
     */
    private void requestTeacherClasses() {
        TeachersShowTeacherClassesRequest request = new TeachersShowTeacherClassesRequest(0, new ResponseListener<TeachersShowTeacherClassesResponse>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(final TeachersShowTeacherClassesResponse response) {
                if (response != null) {
                    classes = new ArrayList<TeachersShowTeacherClassesResponse.Clazz> (response.getClasses());
                    if (classes.isEmpty()) {
                        Toast.makeText(MyApplication.getInstance(), R.string.did_not_get_class, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Each response resets the selection to the first class, even after a switch
                    // in the popup.
                    classId=classes.get(0).getId()+"";
                }
                // For a null response, classId keeps its earlier value and the list is rebuilt for
                // it.
                refreshList();
                updateTitle();
            }

            @Override
            public void onCache(final TeachersShowTeacherClassesResponse response) {
                if (response != null) {
                    classes = new ArrayList<TeachersShowTeacherClassesResponse.Clazz> (response.getClasses());
                    if (classes.isEmpty()) {
                        Toast.makeText(MyApplication.getInstance(), R.string.did_not_get_class, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    classId=classes.get(0).getId()+"";
                }

                // Stored students appear first through refreshList; the server list replaces them
                // when requestStudents answers.
                refreshStudentsIfTeacher();
                refreshList();
                updateTitle();
            }

            @Override
            public void onError(VolleyError error) {
                // Same error handling as the other requests: server message if present, otherwise
                // the generic network error.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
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
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }
    //获取底边坐标
    public int getViewBottom(View view){
        // getLocationOnScreen gives the top-left corner in screen pixels; adding the height gives
        // the bottom edge, e.g. top 48 and height 96 give 144.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1]+view.getHeight();
    }

    /**
     * The request code is not checked, and only RESULT_OK acts. The returned contact is added to
     * allContacts without writing to the table, and the whole list is re-prepared, sorted and
     * shown unfiltered.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK: {
                // data must carry a Serializable Contact under "contact".
                Contact s = (Contact) data.getSerializableExtra("contact");
                allContacts.add(s);
                // Re-preparing gives the new contact its name and section key, and drops it if it
                // is the current user.
                allContacts = prepareContacts(allContacts);
                Collections.sort(allContacts, pinyinComparator);
                displayedContacts.clear();
                displayedContacts.addAll(allContacts);
                adapter.updateContacts(displayedContacts);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Fills teacherClassIds from the charge-classes response, clearing it first so that a second
     * delivery replaces the list instead of appending to it. An error shows a toast and leaves the
     * list as it was.
     */
    private void requestChargeClasses() {
        TeachersShowChargeClassesRequest request = new TeachersShowChargeClassesRequest(new ResponseListener<TeachersShowTeacherClassesResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(TeachersShowTeacherClassesResponse response) {
                if (response != null) {
                    teacherClassIds.clear();

                    for (TeachersShowTeacherClassesResponse.Clazz clazz : response.getClasses()) {
                        // Ids are stored as strings so they compare directly with classId.
                        teacherClassIds.add(clazz.getId() + "");
                    }
                }
            }

            @Override
            public void onCache(TeachersShowTeacherClassesResponse response) {
                if (response != null) {
                    teacherClassIds.clear();

                    for (TeachersShowTeacherClassesResponse.Clazz clazz : response.getClasses()) {
                        teacherClassIds.add(clazz.getId() + "");
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyError instanceof CustomError) {
                    CustomError customError = (CustomError) volleyError;
                    if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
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

        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }
}
