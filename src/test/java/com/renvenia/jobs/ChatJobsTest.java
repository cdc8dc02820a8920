/*
 * Exercises chat from the user's side and checks the results in three places. These are the
 * screens, the ChatMessage rows the app keeps per user in its database (messages and delivered),
 * and StandInServer's rooms, phrases and per-user relay inboxes, fetched with download. Messages
 * from the other side are built by relay() in the same JSON shape the app posts, with the sender's
 * name, avatar and uuid taken from the users table. switchUser instead logs in as the second
 * person to see what arrived. Waits poll the views or the database with time limits, because
 * delivery is asynchronous.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatInfosActivity;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.ui.activity.ClassMembersListActivity;
import com.renvenia.ui.activity.TeacherPhraseActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.ChatMessage;
import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.chat.ContactsActivity;
import net.pellato.android.duxue.module.chat.GroupChatActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Chat: recent conversations, one-to-one and group chat through SendMessageJob and the
 * relay, groups and their settings, contacts, profile cards and a teacher's phrases. The other
 * side of a conversation is a second user after a restart, or that user's own calls to the relay.
 */
public class ChatJobsTest extends AppTest {

    // ---- recent conversations

    @Test
    public void recentConversationsShowTheNewestMessageAndUnreadCount() throws Exception {
        login("13800000001", "teacher123");
        chatTab();
        sendAs("1002", "1001", "Are you free at four?");
        sendAs("1002", "1001", "The meeting moved to room 3.");
        // Incoming conversations list the sender with the 老师 suffix that relay() adds to the
        // screen name.
        waitFor("the conversation with Mr. Li", () -> texts(view(R.id.lv_chat_list)).contains("Mr. Li老师"), 15000);
        // The unread count shows as its own text in the row: 2 after the two messages above.
        waitFor("both messages", () -> texts(view(R.id.lv_chat_list)).contains("2"), 10000);
        List<String> row = texts(view(R.id.lv_chat_list));
        assertTrue(row.toString(), row.contains("The meeting moved to room 3."));

        clickItem(R.id.lv_chat_list, "Mr. Li老师");
        top(ChatActivity.class);
        List<String> chat = texts(view(R.id.lmlv_chat));
        assertTrue(chat.toString(), chat.contains("Are you free at four?") && chat.contains("The meeting moved to room 3."));
        click(R.id.iv_top_bar_back);
        follow(500);
        // Opening the conversation and coming back clears the unread count.
        assertFalse(texts(view(R.id.lv_chat_list)).contains("2"));

        // a long press offers to delete the conversation
        ListView list = view(R.id.lv_chat_list);
        // Calls the long-click listener directly with a fresh view of row 0, as a long press on
        // the first row would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        view(R.id.tv_delete).performClick();
        follow(500);
        // Deleting the only conversation leaves the list's adapter empty.
        assertEquals(0, list.getAdapter().getCount());
    }

    // ---- one-to-one chat: text with an emoji, a picture and a teacher's phrase

    @Test
    public void oneToOneChatReachesTheOtherTeacher() throws Exception {
        // Puts a picture in place for the album pick further down.
        galleryPicture("class.jpg");
        login("13800000001", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Mr. Li");
        click(R.id.tv_send_msg);
        top(ChatActivity.class);

        type(R.id.msg_input, "Hello ");
        click(R.id.face_btn);
        // emojiGrid searches the window for the shown, non-empty emoji grid, and its first item is
        // clicked.
        GridView emoji = emojiGrid(top().getWindow().getDecorView());
        emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
        // The expected text is read back after the emoji lands, so the later checks do not depend
        // on how the emoji is written into the input; it is compared trimmed.
        String greeting = ((EditText) view(R.id.msg_input)).getText().toString();
        click(R.id.msg_send);
        click(R.id.more_btn);
        click(R.id.photo);
        // pickFromAlbum(1) selects one picture, which is sent as the second message.
        pickFromAlbum(1);
        click(R.id.more_btn);
        click(R.id.phrase);
        follow(1000);
        clickItem(R.id.elv_common_phrase, "Well done today!");
        click(R.id.tv_top_bar_right);
        // Choosing a phrase and confirming with tv_top_bar_right puts it into the empty input.
        assertEquals("Well done today!", ((EditText) view(R.id.msg_input)).getText().toString());
        click(R.id.msg_send);
        // Text, picture and phrase make three messages from 1001, and all three must reach
        // delivery status 1.
        waitFor("three messages delivered", () -> delivered(1001) == 3, 20000);
        assertTrue(screen(), texts(view(R.id.lmlv_chat)).containsAll(List.of(greeting.trim(), "Well done today!")));

        // switchUser logs in as the receiving teacher, user 1002, whose app never saw the chat.
        switchUser("13800000002", "teacher123");
        chatTab();
        waitFor("the conversation with Ms. Wang", () -> texts(view(R.id.lv_chat_list)).contains("Ms. Wang老师"), 15000);
        assertTrue(texts(view(R.id.lv_chat_list)).contains("Well done today!"));
        clickItem(R.id.lv_chat_list, "Ms. Wang老师");
        // The receiver's chat holds all three messages, the picture included.
        assertEquals(3, ((ListView) view(R.id.lmlv_chat)).getAdapter().getCount());
        assertTrue(texts(view(R.id.lmlv_chat)).containsAll(List.of(greeting.trim(), "Well done today!")));
        ChatMessage picture = null;
        // The loop keeps the last message with body type 1, the picture; its content must be an
        // http URL, and fetching it must return bytes.
        for (ChatMessage m : messages(1002)) {
            if (m.getBodyType() == 1) {
                picture = m;
            }
        }
        assertTrue(picture.getBodyContent(), picture.getBodyContent().startsWith("http://"));
        assertTrue(download(picture.getBodyContent()).length > 0);
    }

    // ---- group chat with an @mention

    @Test
    public void groupMessageMentionsAParent() throws Exception {
        login("13800000002", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Grade 3 Class 1 parents");
        top(GroupChatActivity.class);
        typeAtEnd("Please ");
        typeAtEnd("@");
        // Typing @ opens the member picker; picking a member inserts the name after the @ in the
        // input.
        clickItem(R.id.lmlv_contacts, "Xiaoming Zhang");
        typeAtEnd("read the notice");
        assertEquals("Please @Xiaoming Zhang read the notice", ((EditText) view(R.id.msg_input)).getText().toString());
        click(R.id.msg_send);
        waitFor("the group message delivered", () -> delivered(1002) == 1, 15000);
        // The stored body lists the mentioned ids as one comma-wrapped string, here only 2001.
        assertTrue(messages(1002).get(0).getBody().contains("\"uids\":\",2001,\""));
        // the relay hands it to every other member
        assertTrue(download("http://www.school-app.example/im/poll?user=1001").length > 20);

        switchUser("13900000001", "parent123");
        chatTab();
        // On the mentioned parent's side the conversation row carries the mention prefix before
        // the sender and the text.
        waitFor("the mention", () -> texts(view(R.id.lv_chat_list)).contains(
                "[有人@我]Mr. Li老师: Please @Xiaoming Zhang read the notice"), 15000);
        assertTrue(texts(view(R.id.lv_chat_list)).contains("Grade 3 Class 1 parents"));
        clickItem(R.id.lv_chat_list, "Grade 3 Class 1 parents");
        top(GroupChatActivity.class);
        assertTrue(texts(view(R.id.lmlv_chat)).contains("Please @Xiaoming Zhang read the notice"));
    }

    // ---- a teacher creates a group and adds members

    @Test
    public void teacherCreatesAGroup() throws Exception {
        login("13800000001", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_new_group);
        top(ClassMembersListActivity.class);
        clickItem(R.id.country_lvcountry, "Mr. Li");
        clickItem(R.id.country_lvcountry, "Xiaoming Zhang");
        // The confirm button counts the chosen people: two picks give 确定(2).
        assertEquals("确定(2)", text(R.id.wancheng));
        click(R.id.wancheng);
        follow(2000);
        top(GroupChatActivity.class);
        // The new room is the second row, because row 0 is the seeded class group.
        JsonObject room = StandInServer.rows("rooms").get(1);
        assertEquals(1001, room.get("owner").getAsInt());
        // Members are the owner plus the two picked people.
        assertEquals("[1001,1002,2001]", room.get("members").toString());

        type(R.id.msg_input, "Welcome to the new group");
        click(R.id.msg_send);
        waitFor("the message delivered", () -> delivered(1001) == 1, 15000);
        String inbox = new String(download("http://www.school-app.example/im/poll?user=2001"), StandardCharsets.UTF_8);
        // The picked member's relay inbox must hold both the text and the room's easemob_id, so
        // the message went to the new room.
        assertTrue(inbox, inbox.contains("Welcome to the new group") && inbox.contains(room.get("easemob_id").getAsString()));
    }

    // ---- group settings: rename, members, mute, clear, dissolve

    @Test
    public void ownerManagesTheGroup() throws Exception {
        login("13800000001", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Grade 3 Class 1 parents");
        type(R.id.msg_input, "Hello families");
        click(R.id.msg_send);
        waitFor("the message delivered", () -> delivered(1001) == 1, 15000);
        click(R.id.iv_top_bar_info);
        follow(1000);
        top(ChatInfosActivity.class);
        type(R.id.roomName, "Class 1 families");
        click(R.id.tv_top_bar_save);
        follow(1000);
        // Saving the name updates the rooms row, and the app returns to GroupChatActivity with the
        // new title.
        assertEquals("Class 1 families", StandInServer.rows("rooms").get(0).get("room_name").getAsString());
        assertTrue(screen(), top() instanceof GroupChatActivity);
        assertEquals("Class 1 families", text(R.id.tv_top_bar_title));

        click(R.id.iv_top_bar_info);
        follow(1000);
        GridView grid = view(R.id.grid);
        int lili = texts(grid).indexOf("Lili Chen");
        // The member grid ends with the plus and minus cells. Tapping the minus switches the grid
        // to remove mode, and the next tap on a member removes them.
        clickItemAt(R.id.grid, grid.getCount() - 1);          // the minus: remove mode
        clickItemAt(R.id.grid, lili);
        follow(1000);
        // The seeded group had four members; after the removal three remain, and the title counts
        // 3.
        assertEquals("[1001,1002,2001]", StandInServer.rows("rooms").get(0).get("members").toString());
        assertEquals("聊天信息(3人)", text(R.id.tv_top_bar_title));
        clickItemAt(R.id.grid, grid.getCount() - 2);          // the plus: add members
        top(ClassMembersListActivity.class);
        clickItem(R.id.country_lvcountry, "Lili Chen");
        click(R.id.wancheng);
        follow(1000);
        assertTrue(texts(view(R.id.grid)).contains("Lili Chen"));
        // Adding the person back makes four members again, with the re-added id at the end.
        assertEquals("[1001,1002,2001,2002]", StandInServer.rows("rooms").get(0).get("members").toString());

        // The notification box toggles the room's setting in Common, keyed by room-1701.
        view(R.id.notificationCheckBox).performClick();
        assertFalse(Common.getInstance().isRoomNotificationEnabled("room-1701"));
        click(R.id.deleteChatHistory);
        assertEquals("聊天记录已清空", toast());
        // Clearing the history removes the owner's ChatMessage rows from the database.
        assertTrue(messages(1001).isEmpty());

        // Leaving as owner dissolves the group: its rooms row is deleted and the contacts list no
        // longer offers it.
        click(R.id.exitChat);
        click(R.id.btn_ok);
        follow(1500);
        assertTrue(StandInServer.rows("rooms").isEmpty());
        top(ContactsActivity.class);
        assertFalse(texts(view(R.id.elv_contacts)).contains("Class 1 families"));
    }

    // ---- contacts

    @Test
    public void parentBrowsesAndSearchesContacts() throws Exception {
        login("13900000001", "parent123");
        chatTab();
        // Parents get no new-group button.
        assertEquals(View.GONE, view(R.id.iv_top_bar_new_group).getVisibility());
        click(R.id.iv_top_bar_contacts);
        top(ContactsActivity.class);
        waitFor("the teachers", () -> texts(view(R.id.elv_contacts)).containsAll(
                List.of("Grade 3 Class 1 parents", "Ms. Wang", "Mr. Li")), 10000);

        view(R.id.searchView).requestFocus();
        type(R.id.searchView, "Wang");
        // The search shows only matching contacts; Wang matches just one entry.
        assertEquals(List.of("Ms. Wang"), texts(view(R.id.lv_search_result)));
        clickItem(R.id.lv_search_result, "Ms. Wang");
        top(ChatPersonDetailInfoActivity.class);
        back();
        // tv_cancel closes the search, so the full contact list can be clicked again.
        click(R.id.tv_cancel);
        clickItem(R.id.elv_contacts, "Grade 3 Class 1 parents");
        assertEquals("Grade 3 Class 1 parents", text(R.id.tv_top_bar_title));
    }

    // ---- a person's profile card

    @Test
    public void profileCardShowsATeacherAndLeadsToChat() throws Exception {
        login("13900000001", "parent123");
        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Ms. Wang");
        follow(1000);
        List<String> card = texts(top().getWindow().getDecorView());
        // A teacher's card lists role, phone, e-mail, signature and a send button. None of the
        // parent fields that a student's card shows appear on it.
        assertTrue(card.toString(), card.containsAll(List.of("Ms. Wang", "老师", "13800000001", "wang@sunshine.example", "Maths is fun", "发消息")));
        assertFalse(card.toString(), card.contains("妈妈电话") || card.contains("健康档案"));
        click(R.id.tv_send_msg);
        assertEquals("Ms. Wang", text(R.id.tv_top_bar_title));
        // The phrase button is hidden in the chat a parent opens.
        assertEquals(View.GONE, view(R.id.phrase).getVisibility());
    }

    // ---- a teacher's phrases: add, delete, insert into the chat

    @Test
    public void teacherKeepsPhrasesAndInsertsOne() throws Exception {
        login("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_teacher_phrase);
        top(TeacherPhraseActivity.class);
        follow(1000);
        click(R.id.tv_top_bar_right);
        type(R.id.et_content, "See you tomorrow");
        click(R.id.tv_ok);
        follow(1000);
        ExpandableListViewRows phrases = new ExpandableListViewRows(view(R.id.selv_common_phrase));
        // A phrase added through tv_top_bar_right and the create form shows at the top of the
        // list.
        assertEquals("See you tomorrow", phrases.texts().get(0));
        // tapRight taps the row's right-hand button, which deletes that phrase.
        phrases.tapRight("Please check the homework.");
        follow(1000);
        assertFalse(new ExpandableListViewRows(view(R.id.selv_common_phrase)).texts().contains("Please check the homework."));
        List<String> stored = new ArrayList<>();
        for (JsonObject p : StandInServer.rows("phrases")) {
            stored.add(p.get("phrase").getAsString());
        }
        // On the server the seeded phrase comes first and the new one last, though the screen
        // shows the new one first; the deleted phrase is gone from both.
        assertEquals(List.of("Well done today!", "See you tomorrow"), stored);
        back();

        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Mr. Li");
        click(R.id.tv_send_msg);
        type(R.id.msg_input, "Xiaoming: ");
        click(R.id.more_btn);
        click(R.id.phrase);
        follow(1000);
        clickItem(R.id.elv_common_phrase, "See you tomorrow");
        click(R.id.tv_top_bar_right);
        // The phrase is appended to the text already in the input instead of replacing it.
        assertEquals("Xiaoming: See you tomorrow", ((EditText) view(R.id.msg_input)).getText().toString());
        click(R.id.msg_send);
        waitFor("the message delivered", () -> delivered(1001) == 1, 15000);
        String inbox = new String(download("http://www.school-app.example/im/poll?user=1002"), StandardCharsets.UTF_8);
        assertTrue(inbox, inbox.contains("Xiaoming: See you tomorrow"));
    }

    // ---- rules and error paths

    @Test
    public void emptyMessagesAreNotSent() throws Exception {
        login("13800000002", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Ms. Wang");
        click(R.id.tv_send_msg);
        // The send button shows only while the input holds text, and hides again once the input is
        // emptied.
        assertEquals(View.GONE, view(R.id.msg_send).getVisibility());
        type(R.id.msg_input, "x");
        assertEquals(View.VISIBLE, view(R.id.msg_send).getVisibility());
        type(R.id.msg_input, "");
        assertEquals(View.GONE, view(R.id.msg_send).getVisibility());
        back();
        back();

        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Grade 3 Class 1 parents");
        // Clicking the hidden send button directly checks that an empty group message is still not
        // stored.
        view(R.id.msg_send).performClick();
        follow(2000);
        assertTrue(messages(1002).isEmpty());
    }

    @Test
    public void aFailedSendShowsAndCanBeResent() throws Exception {
        login("13800000002", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Ms. Wang");
        click(R.id.tv_send_msg);
        // Points the relay at a local address where the send fails. The finally block clears the
        // property, so the resend below and later tests use the normal relay.
        System.setProperty("easemob.relay", "http://127.0.0.1:9/");
        try {
            type(R.id.msg_input, "Are you there?");
            click(R.id.msg_send);
            // Delivery status 3 marks the failed send, and a banner reading 连接中 appears while the
            // relay cannot be reached.
            waitFor("the failed send", () -> messages(1002).get(0).getDeliveryStatus() == 3, 15000);
            waitFor("the banner", () -> texts(top().getWindow().getDecorView()).contains("连接中"), 5000);
        } finally {
            System.clearProperty("easemob.relay");
        }
        // Once the property is cleared, the server-error banner must hide before the resend.
        waitFor("the relay back", () -> view(R.id.tv_server_error).getVisibility() == View.GONE, 10000);
        ListView list = view(R.id.lmlv_chat);
        View row = list.getAdapter().getView(0, null, list);
        // The failed row shows iv_resend; after tapping it, tv_right is tapped, and the message's
        // status must then reach 1.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_resend).getVisibility());
        row.findViewById(R.id.iv_resend).performClick();
        view(R.id.tv_right).performClick();
        waitFor("the message resent", () -> messages(1002).get(0).getDeliveryStatus() == 1, 15000);
        String inbox = new String(download("http://www.school-app.example/im/poll?user=1001"), StandardCharsets.UTF_8);
        assertTrue(inbox, inbox.contains("Are you there?"));
        // A reply relayed while the chat is open must appear in it without leaving the screen.
        sendAs("1001", "1002", "Yes, here");
        waitFor("the answer in the open chat", () -> texts(view(R.id.lmlv_chat)).contains("Yes, here"), 15000);
    }

    /**
     * Muting through Common stops notifications for room-1701 while messages still reach the list;
     * unmuting lets the next message post exactly one notification.
     */
    @Test
    public void aMutedGroupPostsNoNotification() throws Exception {
        login("13800000002", "teacher123");
        chatTab();
        Common.getInstance().setRoomNotificationEnabled("room-1701", false);
        sendToGroupAs("1001", "Quiet please");
        waitFor("the group message", () -> texts(view(R.id.lv_chat_list)).contains("Ms. Wang老师: Quiet please"), 15000);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow of NotificationManager counts the posted notifications, and there
        // must be none after the muted message.
        assertEquals(0, shadowOf(notifications).size());

        Common.getInstance().setRoomNotificationEnabled("room-1701", true);
        sendToGroupAs("1001", "Loud again");
        waitFor("the notification", () -> shadowOf(notifications).size() == 1, 15000);
    }

    /**
     * A non-owner member sees the group info read-only, can open a member's card from the grid,
     * and leaving removes only that member.
     */
    @Test
    public void aMemberSeesTheGroupReadOnlyAndLeavesIt() throws Exception {
        login("13800000002", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_contacts);
        clickItem(R.id.elv_contacts, "Grade 3 Class 1 parents");
        click(R.id.iv_top_bar_info);
        follow(1000);
        assertFalse(view(R.id.roomName).isEnabled());
        assertEquals(View.GONE, view(R.id.tv_top_bar_save).getVisibility());
        assertEquals("退出群组", ((android.widget.TextView) view(R.id.exitChat)).getText().toString());
        // a member's tap on a person opens the profile card
        clickItem(R.id.grid, "Xiaoming Zhang");
        top(ChatPersonDetailInfoActivity.class);
        follow(1000);
        assertTrue(screen(), texts(top().getWindow().getDecorView()).containsAll(List.of("学生", "妈妈电话", "13900000011")));
        back();

        click(R.id.exitChat);
        click(R.id.btn_ok);
        follow(1500);
        // Only 1002 is dropped from the seeded four members; the room itself stays.
        assertEquals("[1001,2001,2002]", StandInServer.rows("rooms").get(0).get("members").toString());
        top(ContactsActivity.class);
        assertFalse(texts(view(R.id.elv_contacts)).contains("Grade 3 Class 1 parents"));
    }

    /**
     * Creating a group with nobody chosen and saving an empty or over-long phrase are each
     * refused, and the server tables stay unchanged.
     */
    @Test
    public void aGroupNeedsAMemberAndAPhraseNeedsText() throws Exception {
        login("13800000001", "teacher123");
        chatTab();
        click(R.id.iv_top_bar_new_group);
        click(R.id.wancheng);
        assertEquals("您还没有选择任何人", toast());
        // No room is created: the rooms table keeps only the seeded row.
        assertEquals(1, StandInServer.rows("rooms").size());
        back();

        mineTab();
        click(R.id.rl_teacher_phrase);
        click(R.id.tv_top_bar_right);
        click(R.id.tv_ok);
        assertEquals("请输入常用语内容", toast());
        // The 33-character text is refused too: phrases keeps its two rows and the create screen
        // stays on top.
        type(R.id.et_content, "This phrase is longer than twenty");
        click(R.id.tv_ok);
        assertEquals(2, StandInServer.rows("phrases").size());
        assertTrue(top() instanceof com.renvenia.ui.activity.CreateTeacherPhraseActivity);
    }

    // ---- helpers

    private void chatTab() {
        // MainActivity.tabHost is static; tab 1 is the chat tab.
        MainActivity.tabHost.setCurrentTab(1);
        follow(1000);
    }

    /** Types at the cursor's end, as a person typing does (the text watchers see each insert). */
    private void typeAtEnd(String text) {
        EditText edit = view(R.id.msg_input);
        // Inserting into the Editable at the cursor fires the text watchers with only the new
        // part, which is how @ opens the member picker; follow(1000) lets that screen come up.
        edit.setSelection(edit.getText().length());
        edit.getText().insert(edit.getSelectionEnd(), text);
        follow(1000);
    }

    /** Messages the given user keeps in the app's database. */
    private static List<ChatMessage> messages(int user) {
        try {
            // Queries the ChatMessage rows whose current_user_id is the user. SQLException is
            // rethrown unchecked, so the method can be called inside waitFor lambdas.
            return DatabaseHelper.getInstance().getDao(ChatMessage.class).queryBuilder()
                    .where().eq("current_user_id", user).query();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** How many of the user's own messages the relay took. */
    private static int delivered(int user) {
        // Counts the messages sent by the user that have delivery status 1; for example, three
        // sent with one failed gives 2.
        int n = 0;
        for (ChatMessage m : messages(user)) {
            n += m.isFromMe() && m.getDeliveryStatus() == 1 ? 1 : 0;
        }
        return n;
    }

    /** A message the other user's app would send, posted to the relay as that user. */
    private static void sendAs(String from, String to, String text) throws Exception {
        relay(from, to, "chat", text, null);
    }

    private static void sendToGroupAs(String from, String text) throws Exception {
        relay(from, "group1701", "groupchat", text, "room-1701");
    }

    private static void relay(String from, String to, String chatType, String text, String roomUuid) throws Exception {
        // Keeps the users row whose id equals from, or the last such row if there are several;
        // from must name an existing row.
        JsonObject user = null;
        for (JsonObject u : StandInServer.rows("users")) {
            user = u.get("id").getAsString().equals(from) ? u : user;
        }
        // The inner body mirrors what the app sends: nickname is the screen name plus 老师, as the
        // conversation list shows it, and profile is the small avatar URL.
        JSONObject body = new JSONObject().put("app_id", "10001").put("class_id", 101)
                .put("nickname", user.get("screen_name").getAsString() + "老师")
                .put("profile", user.getAsJsonObject("avatar").get("small").getAsString())
                .put("type", "0").put("content", text).put("uuid", user.get("uuid").getAsString());
        // room_uuid is added only for group messages.
        if (roomUuid != null) {
            body.put("room_uuid", roomUuid);
        }
        // Wraps the text in a message with a new hex id from System.nanoTime, the chat type, and
        // the body as a JSON string under attributes, then hands it to the relay.
        JSONObject message = new JSONObject().put("msg_id", Long.toHexString(System.nanoTime())).put("from", from)
                .put("to", to).put("chat_type", chatType).put("type", "txt").put("text", text)
                .put("attributes", new JSONObject().put("body", body.toString())).put("time", System.currentTimeMillis());
        relay(message.toString());
    }

    /** The rows of a phrase list, and the button at a row's right end. */
    private final class ExpandableListViewRows {
        final android.widget.ExpandableListView list;

        ExpandableListViewRows(android.widget.ExpandableListView list) {
            this.list = list;
        }

        List<String> texts() {
            List<String> out = new ArrayList<>();
            // A group that is a plain String is used as is; otherwise the phrase comes from
            // TeacherPhrasesListAdapter.getPhraseAt for that position.
            for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
                out.add(list.getExpandableListAdapter().getGroup(i) instanceof String ? (String) list.getExpandableListAdapter().getGroup(i)
                        : ((com.renvenia.widget.adapter.TeacherPhrasesListAdapter) list.getExpandableListAdapter()).getPhraseAt(i).getPhrase());
            }
            return out;
        }

        void tapRight(String phrase) {
            int i = texts().indexOf(phrase);
            // Builds the phrase's group view without a recycled view and clicks its tv_right; the
            // phrase must be in the list for its position to be found.
            View row = list.getExpandableListAdapter().getGroupView(i, false, null, list);
            row.findViewById(R.id.tv_right).performClick();
        }
    }

    /** The emoji grid the face panel shows. */
    private static GridView emojiGrid(View v) {
        // Searches depth-first. A grid counts only with the Emoji_GridView id, shown and holding
        // items, so hidden or empty grids are passed over; null is returned when none matches.
        if (v instanceof GridView && v.getId() == R.id.Emoji_GridView && v.isShown() && ((GridView) v).getCount() > 0) {
            return (GridView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = emojiGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) {
                    return g;
                }
            }
        }
        return null;
    }
}
