/*
 * Shows and manages one group chat room: its name and introduction, a grid of members, a per-room
 * notification switch, clearing local history, and leaving or dissolving the room. onCreate reads
 * the room Contact from the intent and builds the member list, fields and views, then loadMembers
 * asks the server for members; each non-empty reply replaces members and re-appends the owner's
 * add and remove placeholder entries. Owners add members through a picker started for result, and
 * remove them while a shared flag, flipped by the last grid entry, is on; non-owners only open
 * member details. Exiting sends a request whose success, or error code 10035, deletes the room's
 * local contact row, flags its messages and closes the screen. Saving sends the edited name and
 * intro and stores the server's reply locally.
 */
package com.renvenia.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.renvenia.util.NormalUtil;
import com.renvenia.util.NotificationUtil;
import com.renvenia.util.SystemCameraUtil;
import com.renvenia.widget.adapter.Template_ChatInfos_Adapter;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.common.widget.ProgressDialog;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.request.RoomDestroyMemberRequest;
import net.pellato.android.duxue.entity.request.RoomExitRoomRequest;
import net.pellato.android.duxue.entity.request.RoomRoomMembersRequest;
import net.pellato.android.duxue.entity.request.RoomUpdateRoomRequest;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;
import net.pellato.android.duxue.entity.response.RoomUpdateRoomResponse;
import net.pellato.android.duxue.module.main.MainActivity;

/**
 * Owner status, read through contact.isOwner, decides most behaviour here: which placeholders
 * exist, what grid taps do, whether the fields are editable and whether exit means dissolve.
 */
public class ChatInfosActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = ChatInfosActivity.class.getSimpleName();
    /**
     * Room opened by the caller, read from the "contact" extra. Its id becomes roomId, and its
     * room uuid filters every local database query.
     */
    Contact contact;
    /**
     * Exit confirmation dialog. Both of its buttons null this field, so it is reused only when it
     * was closed some other way; otherwise showExitDialog builds a fresh one.
     */
    AlertDialog dialog;
    Contact pendingMember;
    Activity activity;
    /**
     * Result returned to the caller. It is created on first need and then shared, so a history
     * clear and a room save in one visit both leave their extras on the same intent.
     */
    Intent resultIntent;
    Template_ChatInfos_Adapter adapter;
    GridView gridView;
    /**
     * Count of placeholder entries at the end of members: 2 for an owner (add and remove) and 0
     * otherwise. initMembers sets it again, and it is subtracted for the title count and for
     * insert positions.
     */
    int reservedCount = 2;
    private int screenWidth;
    private float density;
    private int itemWidth;
    /**
     * Backing list of the grid adapter, held by reference, so every change must be followed by
     * notifyDataSetChanged. Real members come first and placeholders last.
     */
    List<Contact> members = new ArrayList<>();
    private EditText nameEdit;
    private EditText introEdit;
    private TextView titleView;
    private String roomId;
    private PopupWindow popupWindow;
    /**
     * Bound to the clear-history row in initViews.
     */
    View.OnClickListener deleteHistoryListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            clearChatHistory();
        }
    };
    /**
     * Bound to the exit button. The actual request waits for confirmation in the dialog.
     */
    View.OnClickListener exitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showExitDialog();
        }
    };
    private List<Contact> contactList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.activity_chat_infos);
        activity = this;
        // The caller must pass a Contact under "contact"; it is dereferenced at once.
        contact = (Contact) getIntent().getSerializableExtra("contact");
        roomId = String.valueOf(contact.getId());
        screenWidth = Common.getInstance().getScreenWidth();
        density = Common.getInstance().getDensity();
        // initMembers runs while members is still empty, so an owner starts with just the two
        // placeholders. initViews then hands this same list to the adapter.
        initMembers();
        initInfoFields();
        initViews();
        // Members arrive asynchronously, and the grid stays invisible until a non-empty list comes
        // back.
        loadMembers();
    }

    /**
     * 清除聊天记录
     **/
    public void clearChatHistory() {
        if (activity != null) {
            try {
                Dao dao;
                dao = DatabaseHelper.getInstance().getDao(ChatMessage.class);
                DeleteBuilder builder;
                builder = dao.deleteBuilder();
                // Deletes only this room's messages for the current app client id and logged-in
                // user, so rows for other users in the same database stay.
                builder.where().eq("unique_id", contact.getRoomUuid()).and().eq("body_app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId());
                builder.delete();
            } catch (java.sql.SQLException ex) {
                LogUtil.e(TAG, "" + ex.getMessage());
                // On a database error the user sees nothing and no result is set.
                return;
            }
            Toast.makeText(activity, R.string.chat_record_clear_success, Toast.LENGTH_LONG).show();
            if (resultIntent == null) {
                resultIntent = new Intent();
            }
            // Tells the caller through the result that the history was cleared. The extra goes on
            // the shared resultIntent, so a contact extra put there by an earlier save is kept.
            resultIntent.putExtra("clear_chat_log", true);
            setResult(RESULT_OK, resultIntent);

        }
    }

    /**
     * 加载群成员
     */
    public void loadMembers() {

        // onCache and onSuccess both replace the list in the same way, and setShouldCache(true)
        // below lets a stored reply fill the grid as well.
        RoomRoomMembersRequest request = new RoomRoomMembersRequest(contact.getId(), new ResponseListener() {
            @Override
            public void onStart() {
                // The progress dialog opened here is closed in onFinish2.
                ProgressDialog.getInstance().show(activity, R.string.loading_group_members);
            }

            @Override
            public void onSuccess(Object response) {
                RoomRoomMembersResponse roomMembersResponse = (RoomRoomMembersResponse) response;
                refreshMembersSilently(roomMembersResponse);
            }

            @Override
            public void onCache(Object response) {
                RoomRoomMembersResponse roomMembersResponse = (RoomRoomMembersResponse) response;
                updateMembers(roomMembersResponse);
            }

            /*更新成员列表*/
            private void updateMembers(RoomRoomMembersResponse response) {
                Logger.d("response.getUpdateTime(): %s, (response.getMembers() == null): %s", response.getUpdateTime(), response.getMembers() == null);
                // A null or empty member list is ignored, which leaves the current members and the
                // grid as they were.
                if (response != null && response.getMembers() != null
                        && response.getMembers().size() > 0) {
                    // Clearing first matters: initMembers only appends placeholders, so without
                    // the clear, extra add and remove entries would stack up.
                    members.clear();
                    members.addAll(response.getMembers());
                    initMembers();
                    adapter.notifyDataSetChanged();
                    updateTitle();
                    onMembersChanged();
                    // The first non-empty reply makes the grid visible; initViews had hidden it.
                    gridView.setVisibility(View.VISIBLE);
                }

            }

            /*刷新成员列表*/
            private void refreshMembersSilently(RoomRoomMembersResponse roomMembersResponse) {
                if (roomMembersResponse != null && roomMembersResponse.getMembers() != null
                        && roomMembersResponse.getMembers().size() > 0) {
                    members.clear();
                    members.addAll(roomMembersResponse.getMembers());
                    initMembers();
                    adapter.notifyDataSetChanged();
                    updateTitle();
                    onMembersChanged();
                    gridView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onError(VolleyError error) {
                // A CustomError carries the server's own message, which is shown as is. Any other
                // failure gets the generic network message.
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    InterfaceResponse response = customError.getResponse();
                    Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        request.setShouldCache(true);
        VolleyUtil.addRequest(request);
    }


    /**
     * 群主时在成员列表末尾添加加号、减号两个占位项
     */
    public void initMembers() {

        // Appends rather than inserts, so callers must clear members first or start with a list
        // that holds no placeholders. Type -2 marks the add entry and -3 the remove entry, both
        // with empty names. With 3 real members, an owner's list becomes size 5, with the
        // placeholders at positions 3 and 4.
        if (contact.isOwner()) {
            Contact addContact = new Contact();
            addContact.setType(-2);
            addContact.setScreenName("");
            Contact minusContact = new Contact();
            minusContact.setType(-3);
            minusContact.setScreenName("");
            members.add(addContact);
            members.add(minusContact);
            reservedCount = 2;
        } else {
            reservedCount = 0;
        }
    }

    /**
     * 初始化视图  <br>
     */
    private void initViews() {
        /*底部按钮*/
        Button exitButton = (Button) findViewById(R.id.exitChat);
        // Owners see dissolve and non-owners see exit on the same button. showExitDialog and
        // exitGroup pick matching texts.
        if (contact.isOwner()) {
            exitButton.setText(R.string.dissolution_group);
        } else {
            exitButton.setText(R.string.exit_group);
        }
        exitButton.setOnClickListener(exitListener);
        RelativeLayout clearChatButton = (RelativeLayout) findViewById(R.id.deleteChatHistory);

        clearChatButton.setOnClickListener(deleteHistoryListener);
        CheckBox checkBox = (CheckBox) findViewById(R.id.notificationCheckBox);
        // The checkbox state is read from, and written straight back to, the per-room setting
        // keyed by room uuid.
        checkBox.setChecked(Common.getInstance().isRoomNotificationEnabled(contact.getRoomUuid()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                Common.getInstance().setRoomNotificationEnabled(contact.getRoomUuid(), isChecked);
            }
        });
        /*组成员容器*/
        itemWidth = (int) ((screenWidth - 50 * density - 20 * density - 10 * density) / 4);
        gridView = (GridView) findViewById(R.id.grid);
        // itemWidth is the screen width less 80 dp, split over four columns. At 1080 px and
        // density 3: (1080 - 150 - 60 - 30) / 4 = 210 px, and the int cast drops any fraction.
        adapter = new Template_ChatInfos_Adapter(this, members, R.layout.item_channel_template_chatinfo, itemWidth);
        gridView.setAdapter(adapter);
        // ColorDrawable(0) is fully transparent, so tapped cells show no highlight.
        gridView.setSelector(new ColorDrawable(0));
        // Sets the title to the current count; for a fresh owner list this is 2 - 2 = 0.
        onMembersChanged();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Owners get placeholder and removal handling. For non-owners reservedCount is 0,
                // so every position is a real member, and tapping it opens that member's detail
                // screen.
                if (contact.isOwner()) {
                    onGridItemClick(position);
                } else {
                    Intent intent = new Intent(ChatInfosActivity.this, ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", (Serializable) members.get(position));
                    startActivity(intent);
                }

            }

        });
        // The grid is made invisible rather than gone, so the layout keeps its space until
        // loadMembers shows it.
        gridView.setVisibility(View.INVISIBLE);
    }

    /**
     * 群成员item点击  <br>
     * <br>
     */
    public void onGridItemClick(int position) {
        // Called only for owners, so the last two positions are the placeholders. With members [A,
        // B, C, add, remove] (size 5), position 3 opens the picker and 4 toggles removal mode.
        // Positions 1 and 2 remove or open a member, and position 0 does nothing.
        if (position == members.size() - 2) {
            Intent intent = new Intent();
            intent.setClass(ChatInfosActivity.this, ClassMembersListActivity.class);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            // Collects the ids of real members only, stopping before the two placeholders, and
            // passes them as "id_list" together with the room.
            for (int i = 0; i < members.size() - 2; i++) {
                ids.add(members.get(i).getId());
            }
            intent.putExtra("id_list", ids);
            intent.putExtra("contact", contact);
            // onActivityResult handles request code 1 and merges the picked contacts into members.
            startActivityForResult(intent, 1);
        } else if (position == members.size() - 1) {
            // With only the two placeholders, the remove entry sits at position 1, and tapping it
            // does nothing.
            if (position != 1) {
                adapter.notifyDataSetChanged();
                // The shared flag works as removal mode here: while it is true, member taps remove
                // instead of opening details. onPause turns it off again.
                MyApplication.isNotifyEnabled = !MyApplication.isNotifyEnabled;
            }
        } else {
            // Position 0 is never removed or opened from the owner's grid.
            if (position != 0) {
                if (MyApplication.isNotifyEnabled) {
                    removeMember(members.get(position));
                } else {
                    Intent intent = new Intent(ChatInfosActivity.this, ChatPersonDetailInfoActivity.class);
                    intent.putExtra("contact", members.get(position));
                    startActivity(intent);
                }

            }
        }
    }

    /**
     * 从群中移除成员<br>
     *
     * @param member 要移除的成员
     */
    public void removeMember(Contact member) {
        // Each request gets its own listener holding its member, so overlapping removals each drop
        // the right entry. The member stays in the grid until the server confirms.
        RoomDestroyMemberListener destroyListener = new RoomDestroyMemberListener();
        destroyListener.target = member;
        // roomId was built from contact.getId() in onCreate and is parsed back to an int here.
        RoomDestroyMemberRequest roomDestroyMemberRequest = new RoomDestroyMemberRequest(Integer.parseInt(roomId), member.getId(), destroyListener);
        roomDestroyMemberRequest.setShouldCache(true);
        VolleyUtil.addRequest(roomDestroyMemberRequest, TAG);
        pendingMember = member;
    }

    final void showExitDialog() {
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = new AlertDialog.Builder(this).create();
            // show() comes before setContentView because AlertDialog installs its own layout when
            // it is first shown, which would replace a view set earlier.
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.xingxing_dialog);
            TextView tipContentTextView = (TextView) window.findViewById(R.id.tipContentTextView);
            // The prompt text depends on owner status, matching the exit button label.
            tipContentTextView.setText(contact.isOwner() ? getString(R.string.want_dissolution_group) : getString(R.string.want_exit_group));
            Button okButton = (Button) window.findViewById(R.id.btn_ok);
            okButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Starts the request, then closes and drops the dialog so that the next
                    // showExitDialog builds a new one.
                    exitGroup();
                    dialog.cancel();
                    dialog = null;
                }
            });
            Button cancelButton = (Button) window.findViewById(R.id.btn_cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                    dialog = null;
                }
            });
        }
    }

    /**
     * 解散/退出 群
     */
    public void exitGroup() {
        String message = contact.isOwner() ? getString(R.string.wait_dissolution_group) : getString(R.string.wait_exit_group);

        // Progress is shown here rather than in onStart, and onFinish2 dismisses it whatever the
        // outcome.
        ProgressDialog.getInstance().show(this, "" + message);
        RoomExitRoomRequest roomExitRoomRequest = new RoomExitRoomRequest(Integer.parseInt(roomId), new ResponseListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Object response) {
                ResultResponse resultResponse = (ResultResponse) response;
                handleExitResponse(resultResponse);
            }

            @Override
            public void onCache(Object response) {
                ResultResponse resultResponse = (ResultResponse) response;
                onExitResponse(resultResponse);
            }

            /*退出响应*/
            public void onExitResponse(ResultResponse resultResponse) {
            }

            /*退出操作*/
            public void handleExitResponse(ResultResponse resultResponse) {
                // Only a true status clears local data; a false one leaves everything in place and
                // shows nothing.
                if (resultResponse.isStatus()) {
                    deleteLocalData();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (error instanceof CustomError) {
                    CustomError customError = (CustomError) error;
                    InterfaceResponse interfaceResponse = customError.getResponse();
                    // Error code 10035 is handled like success and also clears local data. Other
                    // errors show nothing.
                    if (interfaceResponse.getError().getErrorCode() == 10035) {
                        deleteLocalData();
                    }
                }

            }

            @Override
            public void onFinish2() {
                ProgressDialog.getInstance().dismiss();
            }
        });
        roomExitRoomRequest.setShouldCache(false);
        VolleyUtil.addRequest(roomExitRoomRequest, TAG);
    }

    /**
     * Runs only after the server accepts the exit or reports code 10035. It removes this room's
     * contact row for the current app client id and user, announces the change with a
     * "contacts_updated" broadcast, and flags the room's messages. It then updates the room's
     * badge and closes the screen.
     */
    final void deleteLocalData() {
        /*获取数据库*/
        Dao dao = DatabaseHelper.getInstance().getDao(Contact.class);
        Dao chatDao = DatabaseHelper.getInstance().getDao(ChatMessage.class);

        try {

            DeleteBuilder deleteBuilder = dao.deleteBuilder();
            // The contact row is deleted and the broadcast sent before the message update. If that
            // update then fails, the contact is already gone, while the screen stays open with an
            // exit-fail toast.
            deleteBuilder.where().eq("app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId()).and().eq("room_uuid", contact.getRoomUuid());
            deleteBuilder.delete();
            Intent intent = new Intent();
            intent.setAction("contacts_updated");
            MyApplication.getInstance().sendBroadcast(intent);
            /*禁用聊天记录*/
            UpdateBuilder chatBuilder = chatDao.updateBuilder();
            // Messages are kept but flagged disable. This filter uses room uuid, app id and current
            // user.
            chatBuilder.where().eq("unique_id", contact.getRoomUuid()).and().eq("body_app_id", AppConfig.getInstance().getClientId()).and().eq("current_user_id", Common.getInstance().getCurrentUserId());
            chatBuilder.updateColumnValue("disable", true);
            chatBuilder.update();
        } catch (java.sql.SQLException ex) {
            LogUtil.e(TAG, "" + ex.getMessage());
            Toast.makeText(activity, R.string.exit_fail, Toast.LENGTH_LONG).show();
            // On any database error, the badge update and finishAfterExit are skipped.
            return;
        }

        /*移除消息通知*/
        NormalUtil.updateWechatMessageBadge(NotificationUtil.getNotifyId("groupchat", contact.getId()));
        /*跳转页面*/
        finishAfterExit();
    }

    /**
     * Starts MainActivity when no main screen is recorded and finishes the recorded group chat
     * screen if there is one. It then shows a toast and finishes this screen.
     */
    private void finishAfterExit() {
        if (MyApplication.mainActivity != null) {
            List<Fragment> list = MyApplication.mainActivity.getSupportFragmentManager().getFragments();
            for (Fragment f : list) {
            }
        } else {
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
        }
        if ((MyApplication.getInstance()).groupChatActivity != null) {
            (MyApplication.getInstance()).groupChatActivity.finish();
        }
        // The success text follows owner status: dissolved for owners, left for members.
        String message = contact.isOwner() ? getString(R.string.dissolution_group_success) : getString(R.string.exit_group_success);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * 初始化群信息
     */
    public void initInfoFields() {
        nameEdit = (EditText) findViewById(R.id.roomName);
        introEdit = (EditText) findViewById(R.id.room_intro);
        // The fields start with the room's stored name and intro, and saveRoomInfo compares the
        // edited text against these same values.
        nameEdit.setText(contact.getRoomName());
        introEdit.setText(contact.getIntro());
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        titleView.setText(R.string.chat_message);
        ((ImageView) findViewById(R.id.iv_top_bar_back)).setOnClickListener(this);
        TextView saveButton = (TextView) findViewById(R.id.tv_top_bar_save);
        saveButton.setOnClickListener(this);

        // Non-owners get read-only fields and no save button, so saveRoomInfo can only be reached
        // by owners.
        if (!contact.isOwner()) {
            nameEdit.setEnabled(false);
            introEdit.setEnabled(false);
            introEdit.setHint("");
            saveButton.setVisibility(View.GONE);
        }
    }

    /**
     * 根据成员改变 标题头
     */
    public void updateTitle() {

        // Looks up the title view itself if needed, so the method also works before initInfoFields
        // has run.
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        }
        // Placeholders are left out of the count: an owner's list of size 7 shows 5 people, and a
        // non-owner's list of size 5 also shows 5.
        titleView.setText(getString(R.string.chat_message) + "(" + (members.size() - reservedCount) + getString(R.string.people) + ")");
    }

    /**
     * Called after every change to members: the title shows the new count.
     */
    public void onMembersChanged() {
        updateTitle();
    }

    @Override
    public void onClick(View v) {
        // Handles the top-bar back and save views wired in initInfoFields; the grid and the other
        // buttons have their own listeners.
        switch (v.getId()) {
            case R.id.iv_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_save:
                saveRoomInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 保存信息 <br>
     */
    public void saveRoomInfo() {
        String name = nameEdit.getText().toString();
        String intro = introEdit.getText().toString();
        // When both values equal the stored ones there is nothing to send, so a toast says so and
        // no request goes out.
        if (name.equals(contact.getRoomName()) && intro.equals(contact.getIntro())) {
            Toast.makeText(activity, "没有要修改的内容", Toast.LENGTH_LONG).show();
        } else {
            // An unchanged name is sent as null, while the intro is always sent. With the name
            // kept and the intro edited, the call carries (id, null, new intro).
            RoomUpdateRoomRequest roomUpdateRoomRequest = new RoomUpdateRoomRequest(contact.getId(), name.equals(contact.getRoomName()) ? null : name, intro, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object response) {
                    RoomUpdateRoomResponse updateRoomResponse = (RoomUpdateRoomResponse) response;
                    handleUpdateResponse(updateRoomResponse);
                }

                /*处理更新结果*/
                public void handleUpdateResponse(RoomUpdateRoomResponse response) {
                    // A reply without a room counts as failure.
                    if (response != null && response.getRoom() != null) {
                        try {
                            Dao contactDao = DatabaseHelper.getInstance().getDao(Contact.class);
                            // Finds this room's local row by user, app client id and room uuid.
                            // Only the first match is updated.
                            Contact updateContact = (Contact) contactDao.queryBuilder().where().eq("current_user_id", Common.getInstance().getCurrentUserId()).and()
                                    .eq("app_id", AppConfig.getInstance().getClientId()).and()
                                    .eq("room_uuid", contact.getRoomUuid()).queryForFirst();
                            if (updateContact != null) {
                                LogUtil.e(TAG, "contactDao.update(contact): ");
                                // Stores the name and intro that the server returned, not the
                                // typed text.
                                updateContact.setRoomName(response.getRoom().getNaturalName());
                                updateContact.setIntro(response.getRoom().getIntro());
                                contactDao.update(updateContact);
                                if (resultIntent == null) {
                                    resultIntent = new Intent();
                                }
                                // The updated contact goes back to the caller in the shared result
                                // and also to listeners of the "contacts_updated" broadcast.
                                resultIntent.putExtra("contact", updateContact);
                                setResult(RESULT_OK, resultIntent);
                                Intent intent = new Intent();
                                intent.setAction("contacts_updated");
                                intent.putExtra("contact", updateContact);
                                MyApplication.getInstance().sendBroadcast(intent);
                            }
                        } catch (java.sql.SQLException ex) {
                        }
                        // The success toast and finish happen even when no local row was found.
                        Toast.makeText(MyApplication.getInstance(), R.string.group_message_update_success, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(MyApplication.getInstance(), R.string.group_message_update_fail, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onCache(Object response) {
                    RoomUpdateRoomResponse updateRoomResponse = (RoomUpdateRoomResponse) response;
                    onUpdateResponse(updateRoomResponse);
                }

                public void onUpdateResponse(RoomUpdateRoomResponse resultResponse) {
                }

                @Override
                public void onError(VolleyError error) {
                    if (error instanceof CustomError) {
                        CustomError customError = (CustomError) error;
                        // Falls through to the generic network message when the server message is
                        // missing or empty.
                        if (customError.getResponse() != null && customError.getResponse().getError() != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                            Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish2() {
                }
            });
            roomUpdateRoomRequest.setShouldCache(false);
            VolleyUtil.addRequest(roomUpdateRoomRequest, TAG);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // Picked contacts come back under "checkeChatPersons". Inside the loop,
                        // contact is the picked entry and shadows the room field.
                        ArrayList<Contact> result = (ArrayList<Contact>) data.getSerializableExtra("checkeChatPersons");
                        for (Contact contact : result) {
                            boolean flag = false;
                            for (int i = 0; i < members.size(); i++) {
                                // Contacts already present by id are skipped, so picking an
                                // existing member adds nothing.
                                if (contact.getId() == members.get(i).getId()) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                // Inserts just before the placeholders. With size 5 and
                                // reservedCount 2, the new contact lands at index 3 and pushes add
                                // and remove to 4 and 5. Only the local list changes here.
                                members.add(members.size() - reservedCount, contact);
                            }
                        }
                        updateTitle();
                        onMembersChanged();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // Request code 2 is forwarded, with this activity, to
                    // SystemCameraUtil.handleActivityResult.
                    SystemCameraUtil.handleActivityResult(data, this, true);
                    break;
            }
        }

    }

    @Override
    protected void onPause() {
        // Resets the shared removal flag, so removal mode does not carry over once the screen is
        // paused.
        MyApplication.isNotifyEnabled = false;
        super.onPause();
    }

    /**
     * Reply handler for removeMember. It works on target, the member sent with its own request.
     */
    private class RoomDestroyMemberListener implements ResponseListener {
        /**
         * The member this request removes, set by removeMember before the request is sent.
         */
        Contact target;

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object response) {
            ResultResponse resultResponse = (ResultResponse) response;
            handleStatus(resultResponse);
        }

        @Override
        public void onCache(Object response) {
            ResultResponse resultResponse = (ResultResponse) response;
            handleResult(resultResponse);
        }

        public void handleResult(ResultResponse resultResponse) {
        }

        public void handleStatus(ResultResponse resultResponse) {
            // On a true status the member leaves the list, matched with equals, and the grid
            // refreshes and the title count drops by one. A false status shows the exit-fail text
            // and keeps the member.
            if (resultResponse.isStatus()) {
                members.remove(target);
                adapter.notifyDataSetChanged();
                onMembersChanged();
            } else {
                Toast.makeText(activity, R.string.exit_fail, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(VolleyError error) {
            // Same error display as loadMembers: the server message for a CustomError, the generic
            // network text otherwise.
            if (error instanceof CustomError) {
                CustomError customError = (CustomError) error;
                InterfaceResponse interfaceResponse = customError.getResponse();
                Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFinish2() {
        }
    }
}
