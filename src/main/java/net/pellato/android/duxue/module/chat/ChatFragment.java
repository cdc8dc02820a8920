/*
 * Shows the signed-in user's recent chat conversations as a list, one row per conversation, built
 * from chat messages and contacts stored in the local database. loadRecentChats is the hub that
 * rebuilds the shared messages list. It runs when the view is first built, on later resumes, on
 * new-message broadcasts, after a class switch and after a delete. Rows whose contact is not
 * stored yet start network lookups, which save the contact and patch the matching row in place.
 * The top bar shows a class or tab title, an unread dot and a class-switch popup. A banner reports
 * network and chat-server connection state, driven by EventBus events and by onResume.
 */
package net.pellato.android.duxue.module.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ClassMembersListActivity;
import com.renvenia.ui.fragment.FragmentOnline;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import net.pellato.android.duxue.common.util.StringUtils;
import com.renvenia.widget.adapter.FragmentPopupWindowSimpleAdapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.BaseInfoUtil;
import com.renvenia.util.NetUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.ContactDao;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.bean.SchoolClass;
import net.pellato.android.duxue.entity.request.RoomShowRoomUuidRequest;
import net.pellato.android.duxue.entity.request.UsersShowRequest;
import net.pellato.android.duxue.entity.request.UsersShowUserRequest;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;
import net.pellato.android.duxue.module.chat.adapter.RecentChatListAdapter;
import net.pellato.android.duxue.module.chat.event.ChatConnectionEvent;

public class ChatFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag and as the Volley tag for room lookups queued from loadRoomInfo and
     * loadContactForMessage.
     */
    private static final String TAG = ChatFragment.class.getSimpleName();
    private View emptyView;
    private TextView emptyTextView;
    /**
     * Kept across onCreateView calls so the inflated layout and list state survive view
     * recreation; most methods here skip their work while it is null.
     */
    View rootView = null;
    TextView titleView;
    PopupWindow popupWindow;
    private TextView recentView;
    /**
     * Source of the list rows. It is only cleared and refilled in place, never reassigned, so the
     * list object given to the adapter in getAdapter stays the same one.
     */
    ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    private ListView listView;
    private RecentChatListAdapter adapter;
    private TextView serverErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The receiver is registered only while the field is null, so a second onCreate on the
        // same instance does not register it twice.
        super.onCreate(savedInstanceState);

        if(receiver==null){
            IntentFilter intentFilter = new IntentFilter("new_message_received");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            receiver = new NewMessageBroadcastReceiver();
            getActivity().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // The field is reset only after a successful unregister, so a later onCreate on this
        // instance registers a new receiver.
        if(receiver!=null){
            try {
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is
                    // desired
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated once; later calls reuse rootView and skip setup and loading.
        if(rootView == null){
            // Tells onResume that this pass has already loaded the list, so onResume skips its
            // delayed reload once.
            viewJustCreated = true;
            rootView = inflater.inflate(R.layout.fragment_wechat, null);
            setupListView();
            updateTopBar();
            if(NormalUtil.isLoggedIn()) {
                loadRecentChats();
            }
        } else {
            // A reused view must be detached from its old parent before it is returned, because
            // Android refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // Snapshot of the language string; onResume compares against it to detect a locale change
        // and reset texts.
        language = getString(R.string.language);
        return rootView;
    }

    /**
     * Binds the list to the adapter and messages. A tap opens the conversation, and a long press
     * offers deletion. The empty view shows whenever the adapter reports no rows.
     */
    private void setupListView(){
        emptyView = rootView.findViewById(R.id.empty);
        serverErrorView = (TextView) rootView.findViewById(R.id.tv_server_error);
        listView = (ListView) rootView.findViewById(R.id.lv_chat_list);
        listView.setEmptyView(emptyView);
        listView.setAdapter(getAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes messages directly, because the adapter is built on that
                // list.
                ChatMessage chatMessage = messages.get(position);
                Logger.d("chatMessage.getType().toLowerCase(): %s", chatMessage.getType().toLowerCase());
                // Group rows are resolved by room UUID equal to the message's unique id. If no
                // room contact is stored, loadRoomInfo fetches and saves it, so a later tap on the
                // same row finds it and opens the group chat.
                if (chatMessage.getType().toLowerCase().equals("groupchat")) {
                    try {
                        Dao<Contact, String> contactDao = getContactDao();
                        QueryBuilder<Contact, String> queryBuilder = contactDao.queryBuilder();
                        queryBuilder.where().eq("app_id", AppConfig.getInstance().getClientId())
                                .and()
                                .eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and()
                                .eq("room_uuid", chatMessage.getUniqueId());
                        Contact contact = queryBuilder.queryForFirst();
                        if (contact != null) {
                            GroupChatActivity.start(getActivity(), contact);
                        } else {
                            GravityToast.show(MyApplication.getInstance(), R.string.getting_chat_group, Toast.LENGTH_SHORT, Gravity.CENTER);
                            loadRoomInfo(chatMessage.getUniqueId());
                        }
                    } catch (SQLException e) {
                    }
                } else if (chatMessage.getType().toLowerCase().equals("chat")) {
                    Logger.d("chatMessage.getType().toLowerCase().equals(ChatMessage.TYPE_CHAT)", new Object[0]);
                    try {
                        Dao<Contact, String> contactDao = getContactDao();
                        QueryBuilder<Contact, String> queryBuilder = contactDao.queryBuilder();
                        // Private chats also filter by the message's class id and match contact_id
                        // to the unique id. loadUserInfo stamps the class and app id from the
                        // message onto the contact it saves, so a retap after the lookup matches
                        // this query.
                        queryBuilder.where().eq("app_id", AppConfig.getInstance().getClientId())
                                .and()
                                .eq("current_user_id", Common.getInstance().getCurrentUserId())
                                .and()
                                .eq("class_id", chatMessage.getBodyClassId())
                                .and()
                                .eq("contact_id", chatMessage.getUniqueId());
                        Contact contact = queryBuilder.queryForFirst();
                        if (contact != null) {
                            Logger.d("contact != null", new Object[0]);
                            ChatActivity.start(getActivity(), contact);
                        } else {
                            Logger.d("contact == null", new Object[0]);
                            GravityToast.show(MyApplication.getInstance(), R.string.getting_user_info, Toast.LENGTH_SHORT, Gravity.CENTER);
                            loadUserInfo(chatMessage);
                        }
                    } catch (SQLException e) {
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ChatMessage message = messages.get(position);
                showDeleteDialog(message);
                // Returning true consumes the long press, so the normal click listener does not
                // also fire for it.
                return true;
            }
        });
    }

    /**
     * Does nothing until setupListView has set listView. In order it loads the contacts, loads the
     * newest message per conversation, drops unwanted class 0 rows, attaches contact names,
     * avatars and at-me flags, then refills messages and notifies the adapter.
     */
    private void loadRecentChats() {
        if (listView != null) {
            try {
                Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                Dao<Contact, String> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                List<Contact> contactList;
                try {
                    // Contacts are filtered by class_id equal to NormalUtil.getCurrentUserId(),
                    // the same value used below to filter the messages' body_class_id.
                    contactList = contactDao.queryBuilder().where()
                            .eq("app_id", AppConfig.getInstance().getClientId())
                            .and()
                            .eq("class_id", NormalUtil.getCurrentUserId())
                            .and()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .query();
                } catch (SQLException e) {
                    Logger.e(e, "SQLException");
                    // Retry, leaving out contacts of type 0
                    contactList = contactDao.queryBuilder().where()
                            .eq("app_id", AppConfig.getInstance().getClientId())
                            .and()
                            .eq("class_id", NormalUtil.getCurrentUserId())
                            .and()
                            .eq("current_user_id", Common.getInstance().getCurrentUserId())
                            .and()
                            .ne("type", 0)
                            .query();
                }
                if (!contactList.isEmpty()) {
                    Logger.d("contactList.size(): %s", contactList.size());
                } else {
                    Logger.d("contactList.isEmpty()", new Object[0]);
                }
                QueryBuilder<ChatMessage, Integer> queryBuilder = chatMessageDao.queryBuilder();
                Where<ChatMessage, Integer> where = queryBuilder.where();
                where.and(
                        where.eq("body_app_id", AppConfig.getInstance().getClientId()),
                        where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                        where.eq("disable", false),
                        where.in("body_class_id", NormalUtil.getCurrentUserId(), 0));
                // Newest first, one row per unique_id, capped at 20 before the class 0 pruning
                // below. So the list can hold fewer than 20 rows: 20 rows with 3 pruned leaves 17.
                // MAX(real_time) makes SQLite take each conversation's row from its newest message.
                queryBuilder.orderBy("real_time", false)
                        .groupBy("unique_id")
                        .having("MAX(real_time)")
                        .limit(Long.valueOf(20));
                List<ChatMessage> chatMessageList = queryBuilder.query();
                if (chatMessageList != null && chatMessageList.size() > 0) {
                    // Walking from the end means removing index i never shifts the indexes still
                    // to be visited. With rows at 0..4 and index 3 removed, indexes 2, 1 and 0 are
                    // unchanged.
                    for (int i = chatMessageList.size() - 1; i >= 0; i--) {
                        ChatMessage chatMessage = (ChatMessage) chatMessageList.get(i);
                        // Class 0 rows survive only with body type 5. A class 0 row with body type
                        // 5 is kept; a class 0 row with any other body type is dropped.
                        if (chatMessage.getBodyClassId() == 0 && chatMessage.getBodyType() != 5) {
                            chatMessageList.remove(i);
                        }
                    }
                    for (ChatMessage chatMessage : chatMessageList) {
                        Contact contact = null;
                        if (contactList != null && contactList.size() > 0) {
                            // The first contact that matches the row ends the scan. If that
                            // contact's id is not positive, the row is treated as having no
                            // contact.
                            for (Contact c : contactList) {
                                // Group rows match only type 3 contacts whose room UUID equals the
                                // row's unique id. The at-me flag is copied even when the contact
                                // is then discarded for a non-positive id.
                                if (chatMessage.getType().toLowerCase().equals("groupchat")
                                        && c.getType() == 3
                                        && !TextUtils.isEmpty(c.getRoomUuid())
                                        && c.getRoomUuid().equals(chatMessage.getUniqueId())) {
                                    contact = c;
                                    if (contact.isNewAtMe()) {
                                        chatMessage.setIsAtMe(true);
                                    } else {
                                        chatMessage.setIsAtMe(false);
                                    }
                                    if (contact.getId() > 0) {
                                        chatMessage.setGroupName(contact.getRoomName());
                                        break;
                                    }
                                    contact = null;
                                    break;
                                } else if (chatMessage.getType().toLowerCase().equals("chat")
                                        && (c.getType() == 2
                                        || c.getType() == 1)
                                        && c.getId() == Integer.parseInt(chatMessage.getUniqueId())) {
                                    contact = c;
                                    if (contact.getId() > 0) {
                                        break;
                                    }
                                    contact = null;
                                    break;
                                }
                            }
                        }
                        // Unresolved rows start a network lookup whose response patches the row
                        // later. Each reload queues lookups again for rows that are still
                        // unresolved.
                        if (contact == null) {
                            if (chatMessage.getType().equals("chat")) {
                                loadUserInfo(chatMessage);
                            } else if (chatMessage.getType().equals("groupchat")) {
                                loadRoomInfo(chatMessage.getUniqueId());
                            }
                        }
                        if (chatMessage.getType().toLowerCase().equals("chat")) {
                            // For rows sent by the current user, the displayed name and avatar
                            // always come from the contact, or are blanked when there is none. For
                            // received rows, the values already stored on the message are kept and
                            // only empty ones are filled from the contact.
                            if (chatMessage.isFromMe()) {
                                if (contact == null || TextUtils.isEmpty(contact.getScreenName())) {
                                    chatMessage.setBodyNickName("");
                                } else {
                                    Logger.d("chatMessage.setBodyNickName(): %s", contact.getScreenName());
                                    chatMessage.setBodyNickName(contact.getScreenName());
                                }
                                if (contact == null || contact.getAvatar() == null) {
                                    chatMessage.setBodyProfile("");
                                } else {
                                    Logger.d("chatMessage.setBodyNickName(): %s", contact.getAvatar().getSmall());
                                    chatMessage.setBodyProfile(contact.getAvatar().getSmall());
                                }
                            } else {
                                String bodyProfile = chatMessage.getBodyProfile();

                                if (TextUtils.isEmpty(chatMessage.getBodyNickName())
                                        && contact != null
                                        && !TextUtils.isEmpty(contact.getScreenName())) {
                                    chatMessage.setBodyNickName(contact.getScreenName());
                                }
                                if (TextUtils.isEmpty(bodyProfile)
                                        && contact != null
                                        && contact.getAvatar() != null) {
                                    chatMessage.setBodyProfile(contact.getAvatar().getSmall());
                                }
                            }
                        }
                    }
                    // Refilled in place, so the adapter sees the new rows after the notify below.
                    messages.clear();
                    messages.addAll(chatMessageList);
                    // Guards against the list having lost its adapter, reattaching the cached one
                    // before notifying.
                    if (listView.getAdapter() == null)
                        listView.setAdapter(getAdapter());
                    getAdapter().notifyDataSetChanged();
                } else {
                    // An empty result still clears the old rows, so the list's empty view appears.
                    messages.clear();
                    getAdapter().notifyDataSetChanged();
                }
            } catch (SQLException e) {
                // A query failure also clears the list rather than leaving stale rows.
                Logger.e(e, "SQLException");
                messages.clear();
                getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches a group room by UUID. The response saves the room contact and
     * names the first matching row. Requests are uncached and tagged with TAG.
     */
    private void loadRoomInfo(String uuid) {
        RoomShowRoomUuidRequest request = new RoomShowRoomUuidRequest(uuid, new ResponseListener<RoomShowRoomUuidResponse>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onCache(RoomShowRoomUuidResponse response) {

            }

            @Override
            public void onSuccess(RoomShowRoomUuidResponse response) {
                // The room contact is saved first, so the next tap on the row in setupListView
                // finds it without another request.
                if (response != null && response.getContact() != null) {
                    ContactDao.save(response.getContact());
                    Iterator iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        ChatMessage message = (ChatMessage) iterator.next();
                        String from = message.getFrom();
                        // Only the part before '@' is compared with the room UUID. For example,
                        // "room42@host" becomes "room42", while a value without '@' is compared
                        // whole.
                        if (from.contains("@")) {
                            from = from.split("@")[0];
                        }
                        if (response.getContact().getRoomUuid().equals(from)) {
                            message.setGroupName(response.getContact().getRoomName());
                            getAdapter().notifyDataSetChanged();
                            // Only the first matching row is renamed, and the adapter is notified
                            // once for it.
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }

            @Override
            public void onFinish2() {

            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    private String language;
    private boolean viewJustCreated = false;

    /**
     * Looks up a private-chat peer, saves it as a contact tied to this message's user, class and
     * app, and patches the peer's row in messages.
     */
    private void loadUserInfo(final ChatMessage message) {
        // A non-empty body UUID selects the lookup by UUID; otherwise the peer is looked up by the
        // message's unique id.
        if (!StringUtils.isEmpty(message.getBodyUuid())) {
            UsersShowUserRequest request = new UsersShowUserRequest(message.getBodyUuid(), new ResponseListener<Contact>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onCache(Contact response) {

                }

                @Override
                public void onSuccess(Contact response) {
                    // The tag is the same one used when queuing in either branch, so the first
                    // success targets any other lookups still queued for this conversation.
                    VolleyUtil.cancelRequest("GET_USER_INFO_" + message.getUniqueId());
                    // Stamping these fields makes the saved contact match the chat-row query in
                    // setupListView, which filters by app, current user and class id.
                    response.setCurrentUserId(message.getCurrentUserId());
                    response.setClassId(message.getBodyClassId());
                    response.setAppId(message.getBodyAppId());
                    ContactDao.save(response);
                    // Rows are matched by the contact id's string form against the unique id. Only
                    // the first match is patched, and its avatar falls back to an empty string
                    // when the response has none.
                    for (ChatMessage tempMessage : messages) {
                        if (tempMessage.getUniqueId().equals(String.valueOf(response.getId()))) {
                            tempMessage.setBodyNickName(response.getScreenName());
                            tempMessage.setBodyProfile(response.getAvatar() != null ? response.getAvatar().getSmall() : "");
                            getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                    // The broadcast is sent through the application context, so it does not depend
                    // on this fragment still being attached.
                    Intent intent = new Intent();
                    intent.setAction("contacts_updated");
                    MyApplication.getInstance().sendBroadcast(intent);
                }

                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onFinish2() {

                }

            });
            request.setShouldCache(false);
            // The tag is per conversation, for example "GET_USER_INFO_" followed by the unique id
            // "57", which lets the success handler cancel the rest.
            VolleyUtil.addRequest(request, "GET_USER_INFO_" + message.getUniqueId());
        } else {
            // Same handling as the UUID branch, but the peer is looked up by the message's unique
            // id.
            UsersShowRequest request = new UsersShowRequest(message.getUniqueId(), new ResponseListener<Contact>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onCache(Contact response) {

                }

                @Override
                public void onSuccess(Contact response) {
                    VolleyUtil.cancelRequest("GET_USER_INFO_" + message.getUniqueId());
                    response.setCurrentUserId(message.getCurrentUserId());
                    response.setClassId(message.getBodyClassId());
                    response.setAppId(message.getBodyAppId());
                    ContactDao.save(response);
                    for (ChatMessage tempMessage : messages) {
                        if (tempMessage.getUniqueId().equals(String.valueOf(response.getId()))) {
                            tempMessage.setBodyNickName(response.getScreenName());
                            tempMessage.setBodyProfile(response.getAvatar() != null ? response.getAvatar().getSmall() : "");
                            getAdapter().notifyDataSetChanged();
                            break;
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction("contacts_updated");
                    MyApplication.getInstance().sendBroadcast(intent);
                }

                @Override
                public void onError(VolleyError error) {

                }

                @Override
                public void onFinish2() {

                }

            });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, "GET_USER_INFO_" + message.getUniqueId());
        }
    }

    /**
     * Views are looked up again on every call, so it can run from onCreateView, onResume and the
     * broadcast receiver alike.
     */
    public void updateTopBar() {
        if(rootView != null) {
            emptyTextView = (TextView) rootView.findViewById(R.id.tv_empty_view);
            recentView = (TextView) rootView.findViewById(R.id.tv_recent);
            titleView = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
            ImageView newGroupView = (ImageView) rootView.findViewById(R.id.iv_top_bar_new_group);
            ImageView contactsView = (ImageView) rootView.findViewById(R.id.iv_top_bar_contacts);
            String title = "";
            // Nothing changes unless the user is logged in and a current class is set.
            if(Common.getInstance().isLogin() && Common.getInstance().getCurrentClass()!=null){
                // User type 1 sees the class name and a new-group button. Type 2 sees a tab title
                // with the button hidden. Any other type gets an empty title.
                if(Common.getInstance().getCurrentUser().getType() == 1){
                    title = Common.getInstance().getCurrentClass().getClassName();
                    newGroupView.setVisibility(View.VISIBLE);
                    newGroupView.setOnClickListener(this);
                } else if(Common.getInstance().getCurrentUser().getType() == 2) {
                    title = getString(R.string.tab_name_2);
                    newGroupView.setVisibility(View.GONE);
                }
                titleView.setText(title);
                updateTitleArrow();
                contactsView.setOnClickListener(this);
            }
        }
    }

    /**
     * The branches are tried in order. With more than one class and user type 1, the title shows
     * the unread dot and opens the class popup. Type 2, or at most one class, clears the title
     * drawable. If classes are null and the type is not 2, nothing changes.
     */
    public void updateTitleArrow(){
        if (NormalUtil.getSchoolClasses() != null
                && NormalUtil.getSchoolClasses().size() > 1
                && Common.getInstance().getCurrentUser().getType() == 1) {
            updateUnreadDot();
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showClassPopup();
                }
            });
        } else if (Common.getInstance().getCurrentUser().getType() == 2) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else if (NormalUtil.getSchoolClasses() != null
                && NormalUtil.getSchoolClasses().size() <= 1) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Counts rows with delivery_status 0 for this app and user across all classes. Any count above
     * zero shows the red dot; otherwise the theme's expand arrow is shown.
     */
    public void updateUnreadDot(){
        try {
            Dao<ChatMessage, Integer> chatMessageDao = getChatMessageDao();
            QueryBuilder<ChatMessage, Integer> queryBuilder = chatMessageDao.queryBuilder();
            Where<ChatMessage, Integer> where = queryBuilder.where();

            where.and(where.eq("delivery_status", 0),
                    where.eq("body_app_id", AppConfig.getInstance().getClientId()),
                    where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                    where.eq("disable", false)
            );
            long count = queryBuilder.countOf();
            if(count > 0){
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_small_red_dot, 0);
            } else {
                // The arrow resource is resolved from the topBarExpandImageView theme attribute,
                // so it follows the active theme.
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, ThemeUtils.resolveThemeAttr(getActivity(), R.attr.topBarExpandImageView).resourceId, 0);
            }
        } catch (SQLException e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the top bar and calls FragmentOnline.loginOnlineTalk2 only for a logged-in
        // user.
        if (NormalUtil.isLoggedIn()) {
            updateTopBar();
            FragmentOnline.loginOnlineTalk2();
        }
        // On the first resume after the view was built, the flag is just cleared, because
        // onCreateView already loaded the list. Every later resume reloads after a 200 ms delay.
        if (!viewJustCreated) {
            if (rootView != null) {
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Login is checked again when the delayed task runs, because it can change
                        // during the delay.
                        if (NormalUtil.isLoggedIn()) {
                            loadRecentChats();
                        }
                    }
                }, 200);
            }
        } else {
            viewJustCreated = false;
        }
        NormalUtil.updateWechatMessageBadge(-1);
        Logger.d("Common.getInstance().getChatConnectionState(): "+ Common.getInstance().getRetryCount(), new Object[0]);
        if(rootView!=null){
            // A changed language string means the locale switched while the view was cached, so
            // the fixed texts are reset and the snapshot is updated.
            if(!getString(R.string.language).equals(language)){
                titleView.setText(R.string.contact_person);
                serverErrorView.setText(R.string.error_chat_server);
                recentView.setText(R.string.recent_chat_record);
                emptyTextView.setText(R.string.no_content);
                if(adapter!=null) {
                    adapter.notifyDataSetChanged();
                }
                language = getString(R.string.language);
            }
            // The retry count from Common is passed as the status value that
            // updateConnectionStatus checks.
            updateConnectionStatus(Common.getInstance().getRetryCount());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_bar_new_group:
                // The class member list is opened with request code 1.
                startActivityForResult(new Intent(getActivity(), ClassMembersListActivity.class),
                        1);
                break;
            case R.id.iv_top_bar_contacts:
                startActivity(new Intent(getActivity(), ContactsActivity.class));
                break;
        }
    }


    public void refresh(){
        refreshAdapter();
    }

    public void refreshAdapter() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Created lazily on first use. It is built on messages, so every refill of messages is seen
     * through this one instance.
     */
    public RecentChatListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new RecentChatListAdapter(getActivity(), messages);
        }
        return adapter;
    }

    /**
     * Lists every school class with its count of delivery_status 0 messages. Choosing a different
     * class makes it current and reloads the list.
     */
    final void showClassPopup() {
        if (NormalUtil.getSchoolClasses() != null) {
            View view = View.inflate(getActivity(), R.layout.layout_pw_choose_classes, null);
            // Each item maps "id", "class_name" and "msg_count" for the popup adapter.
            final List<Map<String, String>> classItems = new ArrayList();
            for (SchoolClass sc : Common.getInstance().getSchoolClasses()) {
                Map<String, String> item = new HashMap();
                item.put("id", "" + sc.getId());
                try {
                    Dao<ChatMessage, Integer> chatMessageDao = getChatMessageDao();
                    QueryBuilder<ChatMessage, Integer> queryBuilder = chatMessageDao.queryBuilder();
                    Where<ChatMessage, Integer> where = queryBuilder.where();

                    where.and(where.eq("body_class_id", sc.getId()),
                            where.eq("delivery_status", 0),
                            where.eq("body_app_id", AppConfig.getInstance().getClientId()),
                            where.eq("current_user_id", Common.getInstance().getCurrentUserId()),
                            where.eq("disable", false)
                    );
                    long count = queryBuilder.countOf();
                    // Counts over 99 are capped for display; for example, 150 shows "99+" and 7
                    // shows "7".
                    if(count > 99){
                        item.put("msg_count", "99+");
                    } else {
                        item.put("msg_count", ""+count);
                    }
                } catch (SQLException e) {
                }
                item.put("class_name", sc.getClassName());
                classItems.add(item);
            }
            ListView classListView = (ListView) view.findViewById(R.id.list);
            FragmentPopupWindowSimpleAdapter adapter = new FragmentPopupWindowSimpleAdapter(getActivity(),
                    classItems, R.layout.wechat_popuwindow_listview_item,
                    NormalUtil.getCurrentUserId());
            classListView.setAdapter(adapter);
            classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the class that is already current only dismisses the popup.
                    if (Common.getInstance().getSchoolClasses().get(position).getId()
                            != Common.getInstance().getCurrentClass().getId()) {
                        for (SchoolClass sc : Common.getInstance().getSchoolClasses()) {
                            // The class is found by comparing the item's id string with each class
                            // id.
                            if (classItems.get(position).get("id").equals(String.valueOf(sc.getId()))) {
                                Common.getInstance().setCurrentClass(sc);
                                break;
                            }
                        }
                        titleView.setText(classItems.get(position).get(
                                "class_name"));
                        loadRecentChats();
                    }
                    popupWindow.dismiss();
                }
            });
            // The popup is created once and reused; only its content view is replaced on each
            // call.
            if (popupWindow == null) {
                popupWindow = new PopupWindow(getActivity());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
            }
            popupWindow.setContentView(view);
            // The popup is as wide as the widest item plus padding, capped just under the screen
            // width.
            int listViewWidth = 0;
            for (int listViewI = 0; listViewI < adapter.getCount(); listViewI++) {
                View listView_item = adapter.getView(listViewI, null, classListView);
                if (listView_item != null) {
                    // A 0 measure spec means UNSPECIFIED, so each item reports its natural width.
                    listView_item.measure(0, 0);
                    int itemWidth = listView_item.getMeasuredWidth();
                    if (itemWidth > listViewWidth) {
                        listViewWidth = itemWidth;
                    }
                }
            }
            // For example, with a widest item of 300 px and 20 dp equal to 40 px, the width is 340
            // px. On a 720 px screen the cap is 710 px, so 340 px is kept.
            listViewWidth += BaseInfoUtil.dp2px(20);
            int maxListViewWidth = BaseInfoUtil.getScreenWidth() - BaseInfoUtil.dp2px(5);
            if (listViewWidth > maxListViewWidth) {
                listViewWidth = maxListViewWidth;
            }
            popupWindow.setWidth(listViewWidth);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            // The popup's top edge is placed at the title's bottom edge on screen.
            popupWindow.showAtLocation(titleView, 49, 0, getBottomOnScreen(titleView));
            // The title stays selected while the popup is open, and the dismiss listener clears
            // it.
            titleView.setSelected(true);
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    titleView.setSelected(false);
                }
            });
        }
    }

    /**
     * The dialog title is the peer's nickname for private chats or the group name for group chats.
     * Delete closes the dialog before removing the conversation.
     */
    final void showDeleteDialog(final ChatMessage chat) {
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_recent_chat_mange, null);
        dialog.setContentView(contentView);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        TextView title = (TextView) contentView.findViewById(R.id.tv_title);
        if (chat.getType().equals("chat")) {
            title.setText(chat.getBodyNickName());
        } else if (chat.getType().equals("groupchat")) {
            title.setText(chat.getGroupName());
        }

        TextView delete_text = (TextView) contentView.findViewById(R.id.tv_delete);
        delete_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                deleteMessage(chat);
            }
        });
    }

    /**
     * Deletes the conversation's stored messages, reloads the list, then updates the badge using
     * the conversation's notification id.
     */
    final void deleteMessage(ChatMessage chat) {
        ProgressDialog.getInstance().show(getActivity(), R.string.deleting);
        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
        DeleteBuilder<ChatMessage, Integer> deleteBuilder = chatMessageDao
                .deleteBuilder();

        // Stays -1 when no notification id can be derived, as for a group whose room contact is
        // not stored.
        int uniqueNumber = -1;
        try {
            if (chat.getType().equals("groupchat")) {
                Dao<Contact, String> contactDao = getContactDao();
                QueryBuilder<Contact, String> contactQueryBuilder = contactDao.queryBuilder();
                contactQueryBuilder.where().eq("app_id", AppConfig.getInstance().getClientId())
                        .and()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("room_uuid", chat.getUniqueId());
                Contact contact = contactQueryBuilder.queryForFirst();
                if (contact != null) {
                    // Group notification ids are derived from the stored room contact's id, not
                    // from the room UUID.
                    uniqueNumber = NotificationUtil.getNotifyId(
                            "groupchat", contact.getId());
                }
            } else if (chat.getType().equals("chat")) {
                // Private-chat notification ids use the unique id as an int, so it must be numeric
                // here too.
                uniqueNumber = NotificationUtil.getNotifyId(
                        "chat",
                        Integer.parseInt(chat.getUniqueId()));
            }

            // Removes every message of the conversation for this app and user, in all classes, not
            // only the row that was shown.
            deleteBuilder.where()
                    .eq("body_app_id", AppConfig.getInstance().getClientId())
                    .and()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and()
                    .eq("unique_id", chat.getUniqueId());
            deleteBuilder.delete();
        } catch (SQLException e) {
        }
        // The reload runs even if the delete failed, so the list always reflects what is stored.
        loadRecentChats();

        NormalUtil.updateWechatMessageBadge(uniqueNumber);
        ProgressDialog.getInstance().dismiss();
    }

    /**
     * Returns the view's bottom edge in screen pixels; for example, a top at y 50 with height 96
     * gives 146.
     */
    public int getBottomOnScreen(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        return location[1] + v.getHeight();
    }


    final Dao<Contact, String> getContactDao(){
        return DatabaseHelper.getInstance().getDao(Contact.class);
    }

    private Dao<ChatMessage, Integer> getChatMessageDao(){
        return DatabaseHelper.getInstance().getDao(ChatMessage.class);
    }

    /**
     * Fetches the contact for a stored message, saves it with this user, class, app and UUID,
     * sends contacts_updated, and reloads the list.
     */
    private void loadContactForMessage(final ChatMessage smsPusrMessage, final int currentUserId) {
        if (smsPusrMessage.getType().equals("chat")) {
            if (!StringUtils.isEmpty(smsPusrMessage.getBodyUuid())) {
                UsersShowUserRequest request = new UsersShowUserRequest(smsPusrMessage.getBodyUuid(), new ResponseListener<Contact>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Contact response) {

                    }

                    @Override
                    public void onCache(Contact response) {
                        // The body UUID is copied onto the contact along with user, class and app,
                        // so later lookups can match on it.
                        response.setCurrentUserId(currentUserId);
                        response.setClassId(smsPusrMessage.getBodyClassId());
                        response.setAppId(smsPusrMessage.getBodyAppId());
                        response.setUuid(smsPusrMessage.getBodyUuid());
                        ContactDao.save(response);
                        Intent intent = new Intent();
                        intent.setAction("contacts_updated");
                        MyApplication.getInstance().sendBroadcast(intent);
                        loadRecentChats();
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onFinish2() {

                    }

                });
                request.setShouldCache(false);
                VolleyUtil.addRequest(request, TAG);
            } else {
                UsersShowRequest request = new UsersShowRequest(smsPusrMessage.getUniqueId(), new ResponseListener<Contact>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Contact response) {

                    }

                    @Override
                    public void onCache(Contact response) {
                        response.setCurrentUserId(currentUserId);
                        response.setClassId(smsPusrMessage.getBodyClassId());
                        response.setAppId(smsPusrMessage.getBodyAppId());
                        response.setUuid(smsPusrMessage.getBodyUuid());
                        ContactDao.save(response);
                        Intent intent = new Intent();
                        intent.setAction("contacts_updated");
                        MyApplication.getInstance().sendBroadcast(intent);
                        loadRecentChats();
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }

                    @Override
                    public void onFinish2() {

                    }

                });
                request.setShouldCache(false);
                VolleyUtil.addRequest(request, TAG);
            }
        } else if (smsPusrMessage.getType().equals("groupchat")) {
            RoomShowRoomUuidRequest request = new RoomShowRoomUuidRequest(smsPusrMessage.getFrom(), new ResponseListener<RoomShowRoomUuidResponse>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(RoomShowRoomUuidResponse response) {

                }

                @Override
                public void onCache(RoomShowRoomUuidResponse response) {
                    ContactDao.save(response.getContact());
                    Intent intent = new Intent();
                    intent.setAction("contacts_updated");
                    MyApplication.getInstance().sendBroadcast(intent);
                    // For body type 4, the message takes the room contact's class id and app id
                    // and is saved. If that update fails, the list is not reloaded.
                    if (smsPusrMessage.getBodyType() == 4) {
                        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                        smsPusrMessage.setBodyClassId(response.getContact().getClassId());
                        smsPusrMessage.setBodyAppId(response.getContact().getAppId());
                        try {
                            chatMessageDao.update(smsPusrMessage);
                        } catch (SQLException e) {
                            return;
                        }
                    }
                    loadRecentChats();
                }

                @Override
                public void onError(VolleyError error) {
                    Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                    smsPusrMessage.setBodyClassId(smsPusrMessage.getBodyClassId() - 1);
                    try {
                        chatMessageDao.update(smsPusrMessage);
                    } catch (SQLException e) {
                    }
                }

                @Override
                public void onFinish2() {

                }

            });
            request.setShouldCache(false);
            VolleyUtil.addRequest(request, TAG);
        }
    }

    /**
     * Repairs group messages of body type 4 whose class id is below zero.
     */
    private void repairGroupChatNames() {
        Dao<ChatMessage, Integer> chatMessageDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
        Dao<Contact, String> contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
        try {
            List<Contact> contactList = contactDao.queryBuilder().where()
                    .eq("current_user_id", Common.getInstance().getCurrentUserId())
                    .and()
                    .eq("app_id", AppConfig.getInstance().getClientId())
                    .and()
                    .eq("type", 3)
                    .query();
            if (contactList != null && contactList.size() > 0) {
                // Only messages that are not disabled, belong to this app and user, and have a
                // class id below zero are repaired.
                List<ChatMessage> chatMessageList = chatMessageDao.queryBuilder().where()
                        .lt("body_class_id", 0)
                        .and()
                        .eq("body_app_id", AppConfig.getInstance().getClientId())
                        .and()
                        .eq("current_user_id", Common.getInstance().getCurrentUserId())
                        .and()
                        .eq("body_type", 4)
                        .and()
                        .eq("disable", false)
                        .query();
                if (chatMessageList != null && chatMessageList.size() > 0) {
                    boolean needLoadMessage = false;
                    Iterator iterator = chatMessageList.iterator();
                    while (iterator.hasNext()) {
                        boolean hasContacts = false;
                        ChatMessage chatMessage = (ChatMessage) iterator.next();
                        Iterator contactIterator = contactList.iterator();
                        // Scans until the first room contact whose UUID equals the message's
                        // unique id. The match gives the message its class id and group name, and
                        // the message is saved.
                        while (true) {
                            if (contactIterator.hasNext()) {
                                Contact contact = (Contact) contactIterator.next();
                                if (contact.getRoomUuid().equals(chatMessage.getUniqueId())) {
                                    hasContacts = true;
                                    chatMessage.setBodyClassId(contact.getClassId());
                                    chatMessage.setGroupName(contact.getRoomName());
                                    chatMessageDao.update(chatMessage);
                                    needLoadMessage = true;
                                    break;
                                }
                            } else {
                                break;
                            }
                        }
                        // Messages with no stored room contact are fetched through
                        // loadContactForMessage instead.
                        if (!hasContacts) {
                            loadContactForMessage(chatMessage, Common.getInstance().getCurrentUserId());
                        }
                    }
                    // The list is reloaded once after the loop, and only if at least one message
                    // was repaired locally.
                    if (needLoadMessage) {
                        loadRecentChats();
                    }
                }
            }
        } catch (SQLException e) {
        }
    }

    private NewMessageBroadcastReceiver receiver;

    /**
     * Reacts only to new_message_received, and only once the view exists, by refreshing the top
     * bar and the list.
     */
    public class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(rootView != null && intent.getAction().equals("new_message_received")) {
                updateTopBar();
                loadRecentChats();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered on start and unregistered on stop, so connection events reach this fragment
        // only while it is started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onEventMainThread(final ChatConnectionEvent event) {
        LogUtil.e(TAG, "ChatConnectionEvent: " + event.getStatus());
        // The banner update is posted to the UI thread and dropped when the activity is finishing
        // or the view has not been built.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(getActivity() != null && !getActivity().isFinishing()) {
                    if (rootView != null) {
                        updateConnectionStatus(event.getStatus());
                    }
                }
            }
        });
    }

    /**
     * Checks run in order, and the first match wins. With no network, the error text and icon are
     * shown. A connected and logged-in chat client hides the banner. Statuses 5, 0 and 4 show the
     * connecting text without an icon, and any other status shows the failure text with the icon.
     */
    private void updateConnectionStatus(int status) {
        if (rootView == null) {
            return;
        }

        TextView errorView = (TextView) rootView.findViewById(R.id.tv_server_error);
        if (errorView == null) {
            return;
        }

        if (!NetUtil.isNetworkAvailable()) {
            errorView.setText("当前网络不可用，请检查您的网络设置");
            errorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
            errorView.setVisibility(View.VISIBLE);
        } else if (EMChatManager.getInstance().isConnected() && EMChat.getInstance().isLoggedIn()) {
            errorView.setVisibility(View.GONE);
        } else if (status == 5 || status == 0 || status == 4) {
            errorView.setText("连接中...");
            errorView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setText("连接聊天服务器失败");
            errorView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chat_error, 0, 0, 0);
            errorView.setVisibility(View.VISIBLE);
        }
    }

}
