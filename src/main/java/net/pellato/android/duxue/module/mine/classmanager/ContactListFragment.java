/*
 * Shows one class's students or teachers as a list sorted by pinyin initial, with a side bar that
 * jumps to a letter and an extra first row for adding a member. The host pushes data in through
 * updateContacts, which drops the current user, sets index letters, sorts, and then puts the add
 * row first; that row's birthdate field holds the count of unread audit notifications from the
 * local database. A broadcast receiver registered in onCreate and removed in onDestroy swaps in
 * updated contacts. Long-pressing a student opens a menu leading to the growth file or to a
 * removal request, which on success also deletes the local row and the list entry.
 */
package net.pellato.android.duxue.module.mine.classmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.sort.CharacterParser;
import com.renvenia.sort.PinyinComparator;
import com.renvenia.sort.SideBar;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.request.ClassesRemoveStudentRequest;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.mine.classmanager.adapter.ContactListAdapter;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;

/**
 * The contacts list is shared by reference with the adapter, so it is changed in place and redrawn
 * with notifyDataSetChanged; giving the field a different list object would leave the adapter
 * showing the old one.
 */
public class ContactListFragment extends Fragment {
    private static final String ARG_POSITION = "position";
    private static final String ARG_LIST = "list";

    private View rootView;
    private OnFragmentInteractionListener listener;
    private ContactsUpdatedBroadcastReceiver receiver;

    private CharacterParser characterParser = CharacterParser.getInstance();
    private PinyinComparator pinyinComparator = new PinyinComparator();

    private SideBar sideBar;
    private TextView tipView;
    ListView listView;
    ContactListAdapter adapter;
    private int position;
    /**
     * Set by updateContacts and used by countUnread and by the removal paths; before the first
     * update it holds the default 0.
     */
    int classId;
    /**
     * Stays -1 until addNewEntry stores the list's contact type; onResume checks it before
     * refreshing the add row's count.
     */
    private int contactType = -1;

    List<Contact> contacts = new ArrayList<>();

    /**
     * The position goes into the arguments bundle, so it survives the fragment being recreated
     * through the empty constructor; onCreate reads it back.
     */
    public static ContactListFragment newInstance(int position) {
        ContactListFragment fragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION);
        }

        // The null check keeps one registration per fragment instance. The receiver is registered
        // on the host activity, so onDestroy unregisters it from that same activity.
        if (receiver == null) {
            IntentFilter intentFilter = new IntentFilter("contacts_updated");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new ContactsUpdatedBroadcastReceiver();
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Index 0 holds the add row inserted by addNewEntry. Its birthdate field carries the
        // unread count, recomputed here so changes made while the fragment was paused show up on
        // return.
        if (!contacts.isEmpty() || contactType != -1) {
            contacts.get(0).setBirthdate(countUnread(contactType));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);

        initViews();
        return rootView;
    }

    private void initViews() {
        sideBar = (SideBar) rootView.findViewById(R.id.side_bar);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        sideBar.setTextView(tipView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection returns -1 when no contact has that initial; in that case
                // the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) listView.setSelection(position);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.lv_contacts);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Contact item;
                item = contacts.get(position);
                // The add row is recognised by sitting at index 0 with id -1, as set by
                // addNewEntry. Type 2 sends extra 0 and any other type sends 1. The request is
                // started on the activity with code 1, so the result goes to the activity rather
                // than to this fragment.
                if(position == 0 && item.getId() == -1){//new student
                    Intent intent = new Intent(getActivity(), NewStudentTeacherActivity.class);
                    if(item.getType() == 2){//学生
                        intent.putExtra("type",0);
                    }else{
                        intent.putExtra("type",1);
                    }
                    intent.putExtra("class_id", ((ClassManagementActivity) getActivity()).getClassId());
                    getActivity().startActivityForResult(intent, 1);
                } else if(item.getType()==3){
                    GroupChatActivity.start(getActivity(),item);
                    getActivity().finish();
                } else if((item.getType() ==1 || item.getType() ==2)&&Common.getInstance().getCurrentUser().getId()!=item.getId()){
                    Intent intent= new Intent(getActivity(), ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact",item);
                    getActivity().startActivity(intent);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Only real students get the menu: type 2 and not the add row. Returning true
                // consumes every long press, so the click listener does not also fire.
                if (contacts.get(position).getType() == 2
                        && !(position == 0 && contacts.get(position).getId() == -1)) {
                    showStudentMenu(position);
                }

                return true;
            }
        });

        adapter = new ContactListAdapter(getActivity(), contacts);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the failed cast is ignored and
            // listener stays null.
            listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    // Optional callback implemented by the hosting activity.
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }

    /**
     * The order of steps matters. prepareContacts drops the current user and sets each index
     * letter, the sort orders by those letters, and only then is the add row inserted at index 0,
     * so the sort cannot move it.
     */
    public void updateContacts(ArrayList<Contact> items, int classId, int contactType) {
        this.classId = classId;
        contacts.clear();
        contacts.addAll(items);

        // filling the index letter for sort
        contacts = prepareContacts(contacts);

        Collections.sort(contacts, pinyinComparator);

        addNewEntry(contactType);

        // When the fragment is not added, the list is still filled but no redraw is requested;
        // initViews later builds its adapter over this same list.
        if (isAdded()) {
            if (adapter == null) {
                adapter = new ContactListAdapter(getActivity(), contacts);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException.
                // That exception is swallowed, and receiver then keeps its value.
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception: the receiver is already gone
                }
            }
        }
    }

    /**
     * Removes the current user and gives each contact a name and a one-character index key. A
     * contact without a screen name gets the no_name_member string followed by the loop index, for
     * example 2 for the third remaining contact. An empty pinyin field is filled from the name,
     * then replaced by its first letter in upper case: "zhangsan" becomes "Z", while a first
     * character that is not A–Z, such as "3", becomes "#".
     */
    private List<Contact> prepareContacts(List<Contact> resultList) {
        // filling the index letter for sort
        final int myId = Common.getInstance().getCurrentUserId();

        for (int i = 0; i < resultList.size(); i++) {
            final Contact friend = resultList.get(i);
            if (myId == friend.getId()) {
                // Decrementing i after the removal makes the loop revisit the same index, which
                // now holds the next contact.
                resultList.remove(i--);
                continue;
            }

            String name = MyApplication.getInstance().getString(R.string.no_name_member) +i;
            if (!TextUtils.isEmpty(friend.getScreenName())) {
                name = friend.getScreenName();
            }
            friend.setScreenName(name);

            if (TextUtils.isEmpty(friend.getScreenPinyin())) {
                friend.setScreenPinyin(characterParser.toPinyin(name));
            }

            // The field is overwritten with this single letter, so the full pinyin is not kept
            // after this step.
            String sortString = friend.getScreenPinyin().substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                friend.setScreenPinyin(sortString.toUpperCase());
            } else {
                friend.setScreenPinyin("#");
            }
        }

        return resultList;

    }

    /**
     * position indexes contacts as it was when the menu opened; each listener reads
     * contacts.get(position) only when clicked.
     */
    final void showStudentMenu(final int position) {
        final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.show();

        Window window = dialog.getWindow();
        // The layout is set after show() because an AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        window.setContentView(R.layout.dlg_handle_student);

        TextView toGrow = (TextView) window.findViewById(R.id.tv_choice_0);
        toGrow.setText(R.string.grow_record);
        toGrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GrowthFileActivity.class);
                intent.putExtra("student_id", contacts.get(position).getId());
                intent.putExtra("student_name", contacts.get(position).getScreenName());
                startActivity(intent);
                dialog.cancel();
            }
        });
        TextView modifyInfo = (TextView) window.findViewById(R.id.tv_choice_1);
        modifyInfo.setText(R.string.move_out);
        modifyInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is offered only when the host activity reports the user as a teacher of
                // classId; otherwise a permission toast appears. The menu closes in both cases.
                if (((ClassManagementActivity) getActivity()).isTeacherOfClass(classId)) {
                    showDeleteDialog(position);
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.need_teacher_permission, Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * Asks for confirmation before calling removeStudent; the student id is read from contacts at
     * the moment the delete button is clicked.
     */
    final void showDeleteDialog(final int position) {
        // 自定义对话框
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirm, null);
        dialog.setContentView(content);
        dialog.show();
        // 设置dialog的宽度为当前手机屏幕的宽度
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        Window w = dialog.getWindow();
        int paddingDp = 20;
        int paddingPx = BaseInfoUtil.dpToPx(MyApplication.getInstance(), paddingDp);
        w.getDecorView().setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        // Copies the shown window's attributes and changes only width and height, so the dialog
        // spans the screen width minus the 20 dp decor padding on each side.
        p.copyFrom(w.getAttributes());
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(p);

        TextView tvTitle = (TextView) content.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.sure_delete_student);
        TextView left = (TextView) content.findViewById(R.id.tv_left);
        left.setText(R.string.cancel);
        TextView right = (TextView) content.findViewById(R.id.tv_right);
        right.setText(R.string.delete_collection);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeStudent(classId, contacts.get(position).getId(), position);
                dialog.cancel();
            }
        });
    }

    /**
     * Sends the removal to the server, and local data changes only after a successful response
     * whose status is true. In that case the cached Contact row matching this app, user, class,
     * type 2 and student id is deleted, then the entry at the captured position is removed from
     * the list. A null response does nothing, and a false status shows a failure toast.
     */
    private void removeStudent(final int classId, final int studentId, final int position) {
        ClassesRemoveStudentRequest request = new ClassesRemoveStudentRequest(String.valueOf(classId), String.valueOf(studentId), new ResponseListener<ResultResponse>() {
            @Override
            public void onStart() {
                ProgressDialog.getInstance().show(getActivity(), R.string.deleting);
            }

            @Override
            public void onSuccess(ResultResponse response) {
                if (response != null) {
                    if (response.isStatus()) {
                        GravityToast.show(MyApplication.getInstance(), R.string.delete_success, Toast.LENGTH_SHORT, Gravity.CENTER);
                        try {
                            Dao<Contact, Integer> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                            DeleteBuilder deleteBuilder = contactDao.deleteBuilder();

                            deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId())
                                    .and().eq("current_user_id", Common.getInstance().getCurrentUserId())
                                    .and().eq("class_id", classId)
                                    .and().eq("type", 2)
                                    .and().eq("contact_id", studentId);

                            deleteBuilder.delete();

                            // Runs only if the database delete did not throw; a SQLException skips
                            // this step and is swallowed, leaving the list unchanged.
                            contacts.remove(position);
                            adapter.notifyDataSetChanged();
                        } catch (SQLException e) {

                        }
                    } else {
                        GravityToast.show(MyApplication.getInstance(), R.string.delete_failed, Toast.LENGTH_SHORT, Gravity.BOTTOM);
                    }
                }
            }

            @Override
            public void onCache(ResultResponse response) {
                // cached responses are not used here
            }

            @Override
            public void onError(VolleyError e) {
                // A CustomError carrying non-empty server error text shows that text. Any other
                // error, or one without that text, falls back to the generic network error toast.
                if(e instanceof CustomError) {
                    CustomError customError=(CustomError) e;
                    if (customError != null
                            && customError.getResponse() != null
                            && customError.getResponse().getError() != null
                            && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                        Toast.makeText(MyApplication.getInstance(),
                                customError.getResponse().getError().getError(),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish2() {
                // onFinish2 closes the progress dialog opened in onStart, whatever the outcome.
                ProgressDialog.getInstance().dismiss();
            }
        });
        // The removal response is not cached, and the request is queued through VolleyUtil to run
        // asynchronously, with the callbacks above reporting its progress.
        request.setShouldCache(false);
        VolleyUtil.addRequest(request);
    }

    /**
     * Replaces the first entry with the same type and id by the broadcast contact and redraws. A
     * contact not already in the list is not added. Other actions, and intents without a non-null
     * contact extra, are ignored.
     */
    public class ContactsUpdatedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            if (!actionName.equals("contacts_updated")
                    || !intent.hasExtra("contact")
                    || intent.getSerializableExtra("contact") == null) {
                return;
            }

            Contact contact = (Contact) intent.getSerializableExtra("contact");
            for (int i = 0; i < contacts.size(); i++) {
                final Contact localContact = contacts.get(i);
                if (localContact.getType() == contact.getType()
                        && localContact.getId() == contact.getId()) {
                    contacts.set(i, contact);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Builds the add row. Id -1 marks it; type 2 gets the new-student label and any other type the
     * new-teacher label; "*" is its index key; and the birthdate field holds the unread count. The
     * type is also stored in contactType for onResume. The row is inserted after sorting, so it
     * stays first.
     */
    private void addNewEntry(int type) {
        contactType = type;
        final Contact re = new Contact();
        re.setId(-1);// no id and flag it
        re.setType(type);
        if (type == 2) {
            re.setScreenName(MyApplication.getInstance().getString(R.string.new_student));
        } else {
            re.setScreenName(MyApplication.getInstance().getString(R.string.new_teacher));
        }
        re.setScreenPinyin("*");

        re.setBirthdate(countUnread(type));
        contacts.add(0, re);
    }

    /**
     * Counts unread audit notifications in the local database for this app and user whose class_id
     * is the classId field or 0. contactType 2 counts "student_audit" and any other value
     * "teacher_audit". Any exception is swallowed and the count stays 0. The classId field must
     * already be set, which updateContacts does before calling addNewEntry.
     */
    public long countUnread(int contactType){
        long count = 0;
        Dao<Notification, Integer> notificationDao = DatabaseHelper.getInstance().getDao(Notification.class);
        try {
            QueryBuilder<Notification, Integer> queryBuilder = notificationDao.queryBuilder();
            Where<Notification, Integer> where = queryBuilder.where();

            String notificationType = "teacher_audit";
            if(contactType == 2){
                notificationType = "student_audit";
            }
            where.and(where.eq("app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.or(where.eq("class_id",classId),where.eq("class_id",0)),
                    where.eq("read_status", false),
                    where.in("type", notificationType));

            count = queryBuilder.countOf();
        } catch (Exception e) {
        }

        return count;
    }
}
