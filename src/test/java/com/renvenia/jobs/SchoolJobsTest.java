/*
 * Drives the app's school and class screens end to end under Robolectric, acting as a parent or a
 * teacher. Each test logs in, taps a home category and the controls of the screens that follow,
 * then checks what the screens show and what StandInServer stored. The stored tables are shared
 * state: tests read rows such as messages 701 and 702 through row and notice, and several change a
 * row before opening a screen so that the screen meets the case under test. Steps that send
 * requests are followed by follow or waitFor before any assertion, since the answer comes after
 * the tap. The private helpers at the end look up stored rows, read files and web pages, find
 * views depth first and write gallery pictures.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ArticlesListActivity;
import com.renvenia.ui.activity.ChannelListActivity;
import com.renvenia.ui.activity.CookBookActivity;
import com.renvenia.ui.activity.DetailsCookBookActivity;
import com.renvenia.ui.activity.MyCollectionsListActivity;
import com.renvenia.ui.activity.SchoolIntroduceActivity;
import com.renvenia.ui.activity.SchoolIntroduceDetailActivity;
import com.renvenia.ui.activity.WebViewActivity;
import com.renvenia.ui.activity.XiangCeActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import net.pellato.android.duxue.common.widget.filepicker.FilePickerActivity;
import net.pellato.android.duxue.module.classes.ClassCurriculumActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;
import net.pellato.android.duxue.module.notification.ApplyActivity;
import net.pellato.android.duxue.module.notification.ApplyListActivity;
import net.pellato.android.duxue.module.notification.CheckClassNotificationPeopleActivity;
import net.pellato.android.duxue.module.notification.CreateMessagesActivity;
import net.pellato.android.duxue.module.notification.MessageManagementActivity;
import net.pellato.android.duxue.module.notification.MyNotificationDetailActivity;
import net.pellato.android.duxue.module.notification.MyNotificationsActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationDetailActivity;
import net.pellato.android.duxue.module.notification.SchoolNotificationsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/**
 * School and class information: school news, class notices and activities, the
 * timetable, the cookbook and the school's pages, from the home screen's categories.
 */
public class SchoolJobsTest extends AppTest {

    /** A parent opens school news (its pushed notification turns read), reads one and marks it read. */
    @Test
    public void parentReadsSchoolNews() throws Exception {
        login("13900000001", "parent123");
        // The relayed message below is addressed to user 2001, so the test waits up to 15 seconds
        // for the chat client to report 2001 as its current user before sending it.
        waitFor("the chat login", () -> "2001".equals(EMChatManager.getInstance().getCurrentUser()), 15000);
        // em_apns_ext carries JSON as a string, not as an object: JsonPrimitive quotes and escapes
        // the inner JSON, so the attribute holds text naming item 602 of type school_news.
        relay("{\"from\":\"1\",\"to\":\"2001\",\"type\":\"txt\",\"text\":\"txt:New library opens\",\"attributes\":{\"em_apns_ext\":"
                + new JsonPrimitive("{\"id\":602,\"type\":\"school_news\",\"app_id\":10001,\"to_classid\":101}") + "}}");
        // One unread school_news notification must exist before the screen opens, so that the
        // later drop to zero shows that opening the news list marked it read.
        waitFor("the news stored", () -> unreadNotifications("school_news") == 1, 10000);
        clickItem(R.id.gv_home_categories, "School news");
        top(SchoolNotificationsActivity.class);
        waitFor("the news notification read", () -> unreadNotifications("school_news") == 0, 5000);
        clickItem(R.id.lmlv_class_flips, "【通知】New library opens");
        top(SchoolNotificationDetailActivity.class);
        follow(1000);
        // screen() is the assertion's message, so a failed check reports what the screen showed.
        assertTrue(screen(), texts(view(R.id.tv_content)).contains("The new library opens on Monday."));
        click(R.id.tv_read);
        // The read button turns disabled once marking read has gone through, so waiting on it
        // keeps the stored row from being checked too early.
        waitFor("the read mark", () -> !view(R.id.tv_read).isEnabled(), 5000);
        // Only the opened item 602 gains 2001 as a reader, while 601 in the same table stays
        // unread, so the read mark applies to one message.
        assertTrue(readBy(row("school_messages", 602), 2001));
        assertFalse(readBy(row("school_messages", 601), 2001));
    }

    /** A parent reads a class notice, opens its picture and its file, and marks it read. */
    @Test
    public void parentReadsClassNoticeWithAttachments() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Class notices");
        top(MyNotificationsActivity.class);
        clickItem(R.id.lmlv_class_flips, "【通知】Bring a ruler");
        top(MyNotificationDetailActivity.class);
        follow(1000);
        // The top-bar action is hidden for a parent. For a teacher the same control on this screen
        // opens the edit form.
        assertEquals(View.GONE, view(R.id.tv_top_bar_right).getVisibility());
        // The first attachment's grid cell shows its size in bytes.
        assertTrue(screen(), texts(view(R.id.gv_pictures)).contains("32Byte"));
        // The first attachment is a picture, so tapping it opens the image pager inside the app,
        // and back returns to the same detail.
        clickItemAt(R.id.gv_pictures, 0);
        top(ShowImagesPagerActivity.class);
        back();
        top(MyNotificationDetailActivity.class);
        // The file attachment is handed over as a file on disk, which is read back below from the
        // intent's path, so storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clickItemAt(R.id.gv_pictures, 1);
        // Waits up to 10 seconds for the first intent in outside, which is the view request for
        // the file attachment.
        waitFor("a viewer for the file", () -> !outside.isEmpty(), 10000);
        Intent opened = outside.get(0);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The intent's path must lead to a file holding the attachment's text, which shows the
        // file was complete before the viewer was asked.
        assertEquals("A ruler, a pencil and an eraser.", read(new File(opened.getData().getPath())));
        // Opening the picture and the file does not mark the notice read; only the read button
        // does.
        assertFalse(readBy(row("messages", 701), 2001));
        click(R.id.tv_read);
        waitFor("the read mark", () -> !view(R.id.tv_read).isEnabled(), 5000);
        assertTrue(readBy(row("messages", 701), 2001));
    }

    /** The teacher sees who has read a notice of two classes and reminds the others in both. */
    @Test
    public void teacherSeesWhoReadNotice() {
        // Adds class 102 to notice 701 in the stored row before login, so the notice has two
        // classes and the read counts and reminders below cover both.
        row("messages", 701).getAsJsonArray("class_ids").add(new JsonPrimitive(102));
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        clickItem(R.id.lmlv_class_flips, "【通知】Bring a ruler");
        follow(1000);
        // The count text joins the unread and read figures. With the second class the notice has
        // three recipients, and one of them has read it.
        assertEquals("2人未读，1人已读", text(R.id.tv_read_type));
        click(R.id.rl_check_read);
        top(CheckClassNotificationPeopleActivity.class);
        follow(1000);
        // The root view's texts cover the whole screen. Positions 2 to 6 hold the read heading
        // with its one user and the unread heading with its two users.
        assertEquals(Arrays.asList("已读(1)", "Lili Chen", "未读(2)", "Xiaoming Zhang", "Tom Zhao"),
                texts(view(R.id.tv_read_title).getRootView()).subList(2, 7));
        // The top-bar action here sends the reminder to the users who have not read the notice.
        click(R.id.tv_top_bar_right);
        follow(1000);
        assertEquals("已提醒未读的人", toast());
        List<Integer> reminded = new ArrayList<>(); // the two classes' requests may arrive in either order
        // reminded holds the user ids the server recorded. After sorting they must be exactly 2001
        // and 2003, and no reader may be among them.
        for (JsonElement id : row("messages", 701).getAsJsonArray("reminded")) {
            reminded.add(id.getAsInt());
        }
        Collections.sort(reminded);
        assertEquals(Arrays.asList(2001, 2003), reminded);
    }

    /**
     * A teacher posts a notice with two pictures from the gallery and a file, the files
     * reach the upload host, the teacher edits the notice, and a parent reads it.
     */
    @Test
    public void teacherPostsAndEditsNoticeWithPicturesAndFile() throws Exception {
        // Two solid pictures go into the gallery so that the album picker has two items to pick.
        addToGallery(picture("kit-front.png", Color.RED));
        addToGallery(picture("kit-back.png", Color.BLUE));
        // A text file at the root of external storage for the file picker. Its UTF-8 text is 23
        // bytes long (6+2+5+2+8), which the parent later sees as the file's size.
        File list = new File(Environment.getExternalStorageDirectory(), "kit-list.txt");
        Files.write(list.toPath(), "shorts, shirt, trainers".getBytes(StandardCharsets.UTF_8));
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        // The top-bar action offers the notice kinds. tv_teacher leads to the plain notice form,
        // while tv_student, used in the activity tests, leads to the activity form.
        click(R.id.tv_top_bar_right);
        click(R.id.tv_teacher);
        top(CreateMessagesActivity.class);
        follow(1000);
        type(R.id.et_title, "Sports kit");
        type(R.id.et_content, "Bring your sports kit on Friday.");
        // add_pic offers a choice: tv_choice_1 opens the album, where both gallery pictures are
        // picked, and tv_choice_0 below opens the file picker.
        click(R.id.add_pic);
        click(R.id.tv_choice_1);
        pickFromAlbum(2);
        top(CreateMessagesActivity.class);
        click(R.id.add_pic);
        click(R.id.tv_choice_0);
        top(FilePickerActivity.class);
        // The file picker's list and its confirm button are found by type, as the first ListView
        // and the first Button in its window, searched depth first.
        ListView files = find(top().getWindow().getDecorView(), ListView.class);
        clickItem(files, "kit-list.txt");
        find(top().getWindow().getDecorView(), Button.class).performClick();
        follow(500);
        top(CreateMessagesActivity.class);
        // All three attachments show in the form's grid by file name before sending.
        assertTrue(screen(), texts(view(R.id.gv_pictures)).containsAll(Arrays.asList("kit-front.png", "kit-back.png", "kit-list.txt")));
        click(R.id.tv_top_bar_right);
        // Sending uploads each attachment first. The test waits up to 20 seconds for the toast
        // that comes after the last upload, and then the notice list is on top.
        waitFor("the uploads", () -> "附件全部上传完毕".equals(toast()), 20000);
        top(MyNotificationsActivity.class);
        JsonObject posted = notice("Sports kit");
        // The stored notice keeps the three attachments in the order they were added, with the
        // file last, and goes to class 101 only.
        assertEquals(3, posted.getAsJsonArray("attachs").size());
        assertEquals("[101]", posted.get("class_ids").toString());
        assertEquals("kit-list.txt", posted.getAsJsonArray("attachs").get(2).getAsJsonObject().get("savename").getAsString());

        clickItem(R.id.lmlv_class_flips, "【通知】Sports kit");
        follow(1000);
        // For the teacher, the detail's top-bar action opens the same form to edit this notice.
        click(R.id.tv_top_bar_right);
        top(CreateMessagesActivity.class);
        follow(1000);
        type(R.id.et_title, "Sports kit for Friday");
        // getView with no recycled view builds a new row for position 1, the second picture. Its
        // delete control removes that attachment from the adapter's data, which leaves two.
        GridView attachs = view(R.id.gv_pictures);
        assertEquals(3, attachs.getAdapter().getCount());
        attachs.getAdapter().getView(1, null, attachs).findViewById(R.id.tv_attach_delete).performClick();
        click(R.id.tv_top_bar_right);
        top(MyNotificationDetailActivity.class);
        // Saving returns to the detail with the new title. The stored notice, now found by that
        // title, keeps two attachments.
        assertEquals("【通知】Sports kit for Friday", text(R.id.tv_title));
        assertEquals(2, notice("Sports kit for Friday").getAsJsonArray("attachs").size());

        switchUser("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Class notices");
        clickItem(R.id.lmlv_class_flips, "【通知】Sports kit for Friday");
        follow(1000);
        // The parent's grid holds two attachments, but only the file shows a size text, 23 bytes.
        assertEquals(Arrays.asList("23Byte"), texts(view(R.id.gv_pictures)));
        assertEquals(2, ((GridView) view(R.id.gv_pictures)).getAdapter().getCount());
    }

    /**
     * A teacher creates a class activity with its times, a parent signs up for three people,
     * and the teacher sees the sign-ups.
     */
    @Test
    public void teacherCreatesActivityParentSignsUp() throws Exception {
        // Times are a week ahead, so they lie in the future. The clones keep minute 30, so start
        // is 9:30, end is 11:30 the same day, and sign-up closes at 17:30 two days before the
        // start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 7);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 30);
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 11);
        Calendar closes = (Calendar) start.clone();
        closes.add(Calendar.DAY_OF_MONTH, -2);
        closes.set(Calendar.HOUR_OF_DAY, 17);
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        click(R.id.tv_top_bar_right);
        click(R.id.tv_student);
        top(CreateMessagesActivity.class);
        follow(1000);
        type(R.id.et_activity_title, "Museum visit");
        pickTime(R.id.rl_start_time, start);
        pickTime(R.id.rl_end_time, end);
        pickTime(R.id.rl_expires_time, closes);
        type(R.id.et_activity_location, "City Museum");
        type(R.id.et_content, "A morning at the museum with the families.");
        click(R.id.tv_top_bar_right);
        follow(1000);
        top(MyNotificationsActivity.class);
        JsonObject activity = notice("Museum visit");
        assertEquals(1, activity.get("is_activity").getAsInt());
        // Stored times are Unix seconds at whole minutes. The millis / 60000 step drops the
        // seconds left over from getInstance, and * 60 turns minutes into seconds: 1,000,059,999
        // ms gives 16,667 minutes, which gives 1,000,020 s.
        assertEquals(start.getTimeInMillis() / 60000 * 60, activity.get("start_time").getAsLong());
        assertEquals(end.getTimeInMillis() / 60000 * 60, activity.get("end_time").getAsLong());
        assertEquals(closes.getTimeInMillis() / 60000 * 60, activity.get("expires_time").getAsLong());

        switchUser("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Class notices");
        clickItem(R.id.lmlv_class_flips, "【通知】Museum visit");
        follow(1000);
        // The activity details show the location, and tv_enter shows the parent's sign-up state
        // before they sign up.
        assertTrue(screen(), texts(view(R.id.ll_activity_details)).contains("City Museum"));
        assertEquals("未报名", text(R.id.tv_enter));
        // On an activity the tv_read button opens the sign-up form instead of marking the notice
        // read.
        click(R.id.tv_read);
        top(ApplyActivity.class);
        assertEquals("Xiaoming Zhang", text(R.id.et_name));
        type(R.id.et_count, "3");
        click(R.id.tv_top_bar_right);
        follow(1000);
        top(MyNotificationDetailActivity.class);
        assertEquals("已报名", text(R.id.tv_read));
        // The first register entry belongs to the parent, uid 2001, with the count of 3 that was
        // typed in.
        JsonObject signUp = notice("Museum visit").getAsJsonArray("registers").get(0).getAsJsonObject();
        assertEquals(2001, signUp.get("uid").getAsInt());
        assertEquals(3, signUp.get("register_num").getAsInt());

        switchUser("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        clickItem(R.id.lmlv_class_flips, "【通知】Museum visit");
        follow(1000);
        // For the teacher, both the count text and the sign-up list title show one sign-up of
        // three people.
        assertEquals("3人报名", text(R.id.tv_read_type));
        click(R.id.rl_check_read);
        top(ApplyListActivity.class);
        follow(1000);
        assertEquals("报名名单(1份，共3人)", text(R.id.tv_top_bar_title));
        assertTrue(screen(), texts(view(R.id.lv_apply)).containsAll(Arrays.asList("Xiaoming Zhang", "13900000001")));
    }

    /** A teacher edits a sent notice, deletes one, and deletes two more at once. */
    @Test
    public void teacherManagesSentNotices() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Sent notices");
        top(MessageManagementActivity.class);
        follow(1000);
        // The list holds three notices, the same three rows the messages table holds at the start.
        assertEquals(3, ((ListView) view(R.id.lmlv_messages)).getAdapter().getCount());
        // A long press opens the row's actions. tv_edit leads to the form, and saving it updates
        // the title in stored row 701.
        longPress(R.id.lmlv_messages, "Bring a ruler");
        click(R.id.tv_edit);
        top(CreateMessagesActivity.class);
        follow(1000);
        type(R.id.et_title, "Bring a ruler and a pencil");
        click(R.id.tv_top_bar_right);
        top(MessageManagementActivity.class);
        assertEquals("Bring a ruler and a pencil", row("messages", 701).get("title").getAsString());

        // Deleting from the long-press menu needs the confirm dialog. After it, row 702 is gone
        // both from storage and from the list.
        longPress(R.id.lmlv_messages, "Class picnic");
        click(R.id.tv_delete);
        confirm();
        assertEquals(null, row("messages", 702));
        assertFalse(texts(view(R.id.lmlv_messages)).contains("Class picnic"));

        // Leaving and reopening the screen reloads the list before multiple selection starts.
        back();
        clickItem(R.id.gv_home_categories, "Sent notices");
        follow(1000);
        // The top-bar action switches to selection mode, where a click selects a row instead of
        // opening it, and the counter shows two selected.
        click(R.id.tv_top_bar_right);
        clickItem(R.id.lmlv_messages, "Bring a ruler and a pencil");
        clickItem(R.id.lmlv_messages, "Swimming starts");
        assertEquals("已选择2个", text(R.id.tv_select_count));
        // One confirmed delete removes both selected notices, leaving the list and the table
        // empty.
        click(R.id.iv_delete);
        confirm();
        assertEquals("删除成功", toast());
        assertEquals(0, ((ListView) view(R.id.lmlv_messages)).getAdapter().getCount());
        assertTrue(StandInServer.rows("messages").isEmpty());
    }

    /** A parent looks at the class timetable, then at the school cookbook and one day's meal. */
    @Test
    public void parentReadsTimetableAndCookbook() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Timetable");
        top(ClassCurriculumActivity.class);
        follow(1000);
        // Thursday's Chinese runs over two lessons and shows once; the lunch break spans the week.
        assertEquals(Arrays.asList("周一", "周二", "周三", "周四", "周五",
                "上午", "Chinese", "Maths", "English", "Chinese", "Maths",
                "上午", "Maths", "Chinese", "Maths", "Art",
                "Lunch break", "3", "PE", "Music", "Science", "PE", "Class meeting"),
                texts(view(R.id.gl_class_curriculum)));
        // back returns to the home screen for the next category.
        back();
        clickItem(R.id.gv_home_categories, "Cookbook");
        top(CookBookActivity.class);
        follow(1000);
        // Each cookbook day adds three texts: its weekday heading, the meal name and the dishes.
        assertEquals(Arrays.asList("星期一", "lunch", "Rice, tomato and egg, green beans, soup",
                "星期二", "lunch", "Noodles, chicken, carrots, fruit", "星期三", "lunch", "Rice, fish, broccoli, soup"),
                texts(view(R.id.lv_cook_list)));
        clickItem(R.id.lv_cook_list, "Noodles, chicken, carrots, fruit");
        top(DetailsCookBookActivity.class);
        // The detail screen shows only the chosen day's meal name and dishes.
        assertEquals(Arrays.asList("lunch", "Noodles, chicken, carrots, fruit"), texts(top().getWindow().getDecorView()));
    }

    /**
     * A parent reads the school's pages from the home screen: a channel of channels, an
     * article list, an article and a single page; then an article kept in the favourites.
     */
    @Test
    public void parentReadsSchoolPagesAndArticles() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Learning corner");
        top(SchoolIntroduceActivity.class);
        follow(1000);
        // The first screen's texts are its title followed by the three entries of the channel.
        assertEquals(Arrays.asList("Learning corner", "Reading tips", "Study plan", "Parents' school"), texts(top().getWindow().getDecorView()));
        // This entry is a channel of channels, so it opens another list, and an entry of that list
        // opens an article list.
        clickItem(R.id.lmlv_list, "Parents' school");
        top(ChannelListActivity.class);
        follow(1000);
        clickItem(R.id.lmlv_list, "Healthy habits");
        top(ArticlesListActivity.class);
        follow(1000);
        clickItem(R.id.lmlv_class_flips, "Sleep and growing");
        top(SchoolIntroduceDetailActivity.class);
        follow(1000);
        // page() reads the HTML the web view was given, so the check is on the article body.
        assertTrue(page().contains("Children of eight need about ten hours of sleep."));
        // Three backs leave the article, the article list and the inner channel, which ends on the
        // first channel screen.
        back();
        back();
        back();
        // This entry is a single page, so it opens the detail directly, with no list in between.
        clickItem(R.id.lmlv_list, "Study plan");
        top(SchoolIntroduceDetailActivity.class);
        follow(1000);
        assertTrue(page().contains("Maths: multiplication tables."));
        // Two backs leave the page and the channel screen for home, where the mine tab holds the
        // favourites.
        back();
        back();

        mineTab();
        click(R.id.rl_favorites);
        top(MyCollectionsListActivity.class);
        follow(1000);
        // The favourite's title differs from the page title, but it opens the same study plan in a
        // WebViewActivity that shows the page's own title.
        clickItem(R.id.list, "This term's study plan");
        top(WebViewActivity.class);
        follow(1000);
        assertEquals("Study plan", text(R.id.tv_top_bar_title));
        assertTrue(page().contains("Maths: multiplication tables."));
    }

    // ---- rules and error paths

    /** A notice needs a title and a text; nothing is sent without them. */
    @Test
    public void noticeNeedsTitleAndText() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        click(R.id.tv_top_bar_right);
        click(R.id.tv_teacher);
        follow(1000);
        // Only the text is filled in, so the send is refused because the title is missing.
        type(R.id.et_content, "Bring your sports kit on Friday.");
        click(R.id.tv_top_bar_right);
        assertEquals("请输入通知标题", toast());
        type(R.id.et_title, "Sports kit");
        // Clearing the text after typing a title checks the second rule on its own.
        type(R.id.et_content, "");
        click(R.id.tv_top_bar_right);
        assertEquals("请输入通知内容", toast());
        // After a pause the form is still on top and the table still holds its three starting
        // rows, so neither refused attempt sent a notice.
        follow(500);
        top(CreateMessagesActivity.class);
        assertEquals(3, StandInServer.rows("messages").size());
    }

    /**
     * A notice takes five attachments at most: six files are refused at sending, a sixth can't be
     * added, and the gallery offers only the places left.
     */
    @Test
    public void noticeTakesFiveAttachmentsAtMost() throws Exception {
        // Two gallery pictures and six one-byte files, file1.txt to file6.txt, give more
        // attachments than the limit allows.
        addToGallery(picture("one.png", Color.RED));
        addToGallery(picture("two.png", Color.GREEN));
        for (int i = 1; i <= 6; i++) {
            Files.write(new File(Environment.getExternalStorageDirectory(), "file" + i + ".txt").toPath(), new byte[]{'x'});
        }
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        click(R.id.tv_top_bar_right);
        click(R.id.tv_teacher);
        follow(1000);
        type(R.id.et_title, "Forms");
        type(R.id.et_content, "Six forms to sign.");
        click(R.id.add_pic);
        click(R.id.tv_choice_0);
        ListView files = find(top().getWindow().getDecorView(), ListView.class);
        // All six files are selected in the picker at once and confirmed, so the form holds six
        // attachments, one more than five.
        for (int i = 1; i <= 6; i++) {
            clickItem(files, "file" + i + ".txt");
        }
        find(top().getWindow().getDecorView(), Button.class).performClick();
        follow(500);
        // The send is refused with a toast, and no row is added.
        click(R.id.tv_top_bar_right);
        assertEquals("最多只能添加5个附件", toast());
        assertEquals(3, StandInServer.rows("messages").size());
        // With six attachments add_pic opens nothing, and the form stays on top.
        click(R.id.add_pic);
        top(CreateMessagesActivity.class);

        GridView attachs = view(R.id.gv_pictures);
        // Position 0 is deleted twice. Each delete moves the next attachment up to position 0, so
        // two files go and four remain.
        attachs.getAdapter().getView(0, null, attachs).findViewById(R.id.tv_attach_delete).performClick();
        attachs.getAdapter().getView(0, null, attachs).findViewById(R.id.tv_attach_delete).performClick();
        // With four attachments one place is left, so the album lets one picture be chosen and
        // answers the second tap with a toast.
        click(R.id.add_pic);
        click(R.id.tv_choice_1);
        top(XiangCeActivity.class);
        clickItemAt(R.id.gv_photos, 0);
        clickItemAt(R.id.gv_photos, 1);
        assertEquals("最多只能选择1张图片", toast());
        // Confirming adds the one picture, which brings the count to the limit of five.
        click(R.id.tv_top_bar_right);
        assertEquals(5, ((GridView) view(R.id.gv_pictures)).getAdapter().getCount());
    }

    /** An activity's sign-up closes before it starts, and it ends after it starts. */
    @Test
    public void activityTimesMustBeInOrder() {
        // Start is 10:00 three days ahead, and early is 9:00 the same day, an hour before the
        // start.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        Calendar early = (Calendar) start.clone();
        early.set(Calendar.HOUR_OF_DAY, 9);
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        click(R.id.tv_top_bar_right);
        click(R.id.tv_student);
        follow(1000);
        type(R.id.et_activity_title, "Tree planting");
        type(R.id.et_activity_location, "School garden");
        type(R.id.et_content, "Plant a tree with your child.");
        pickTime(R.id.rl_start_time, start);
        // The end is set to the early time, before the start, so the order of start and end is
        // broken.
        pickTime(R.id.rl_end_time, early);
        // Moving start a day on puts the sign-up deadline a day after the activity starts.
        start.add(Calendar.DAY_OF_MONTH, 1);
        pickTime(R.id.rl_expires_time, start);
        // This first send breaks both rules, so the asserted toast shows which rule is checked
        // first.
        click(R.id.tv_top_bar_right);
        assertEquals("报名截止时间不能晚于开始时间", toast());
        // Setting the deadline to the early time leaves only the end before the start.
        pickTime(R.id.rl_expires_time, early);
        click(R.id.tv_top_bar_right);
        assertEquals("开始时间不能晚于结束时间", toast());
        // No notice with this title is stored, so neither refused send reached the server.
        follow(500);
        assertEquals(null, notice("Tree planting"));
    }

    /**
     * Signing up needs at least one person; once the sign-up deadline has passed the activity
     * shows as over, in the list and on its page, and can't be signed up for.
     */
    @Test
    public void signUpNeedsPeopleAndClosesAtTheDeadline() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Class notices");
        clickItem(R.id.lmlv_class_flips, "【通知】Class picnic");
        follow(1000);
        // A count of 0 is refused with a toast, and row 702 keeps the single register it held
        // before.
        click(R.id.tv_read);
        top(ApplyActivity.class);
        type(R.id.et_count, "0");
        click(R.id.tv_top_bar_right);
        assertEquals("报名人数至少为1", toast());
        assertEquals(1, row("messages", 702).getAsJsonArray("registers").size());
        // Three backs return from the form, the detail and the list to the home screen.
        back();
        back();
        back();

        // Sets notice 702's sign-up deadline to a minute ago in Unix seconds (ms / 1000 - 60)
        // directly in the stored row, so the list reloads with an expired activity.
        row("messages", 702).addProperty("expires_time", System.currentTimeMillis() / 1000 - 60);
        clickItem(R.id.gv_home_categories, "Class notices");
        follow(1000);
        // The picnic is expected at position 1 of the list, and its tv_guoqi badge is visible once
        // the deadline has passed.
        AdapterView<?> list = view(R.id.lmlv_class_flips);
        View picnic = list.getAdapter().getView(1, null, list);
        assertTrue(texts(picnic).contains("【通知】Class picnic"));
        assertEquals(View.VISIBLE, picnic.findViewById(R.id.tv_guoqi).getVisibility());
        clickItem(R.id.lmlv_class_flips, "【通知】Class picnic");
        follow(1000);
        // On the page, the sign-up button shows the expired state and is disabled.
        assertEquals("已过期", text(R.id.tv_read));
        assertFalse(view(R.id.tv_read).isEnabled());
    }

    /**
     * A teacher's issued tab and received tab keep their own lists, also when the issued list
     * comes back from the cache.
     */
    @Test
    public void teacherTabsKeepTheirOwnLists() {
        // This teacher account sees three notices in the received tab, at index 0, and none in the
        // issued tab, at index 1.
        login("13800000002", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        follow(1000);
        TabLayout tabs = view(R.id.tabs);
        // The loop runs two rounds, so the second visit to the issued tab loads its list from the
        // cache, and the received tab must still show its own three rows afterwards.
        for (int i = 0; i < 2; i++) {
            tabs.getTabAt(1).select();
            follow(1000);
            assertEquals(0, ((ListView) view(R.id.lmlv_class_flips)).getAdapter().getCount());
            tabs.getTabAt(0).select();
            follow(1000);
            // The message names the round, so a failure shows which visit lost its list.
            assertEquals("received, visit " + i, 3, ((ListView) view(R.id.lmlv_class_flips)).getAdapter().getCount());
        }
    }

    /** A notice sent to two classes can be deleted from the current class only. */
    @Test
    public void noticeOfTwoClassesIsDeletedFromOneClass() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Class notices");
        ((TabLayout) view(R.id.tabs)).getTabAt(1).select();
        follow(1000);
        // Rows are built with getView and searched for the picnic, and its delete control is
        // clicked directly.
        AdapterView<?> list = view(R.id.lmlv_class_flips);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("【通知】Class picnic")) {
                row.findViewById(R.id.delete).performClick();
            }
        }
        // Choice 1 removes the notice from the current class only. Row 702 remains with class_ids
        // [102], and the list no longer shows the notice.
        click(R.id.tv_choice_1);
        follow(1000);
        assertEquals("已删除", toast());
        assertEquals("[102]", row("messages", 702).get("class_ids").toString());
        assertFalse(texts(view(R.id.lmlv_class_flips)).contains("【通知】Class picnic"));
    }

    // ---- helpers

    /** The stored row of a table with this id. */
    private static JsonObject row(String table, int id) {
        // Gives null when no row has the id, which the delete tests assert.
        return storedRow(table, "id", String.valueOf(id));
    }

    /** Whether the stand-in counts the message as read by the user. */
    private static boolean readBy(JsonObject message, int uid) {
        // readers is matched on its JSON text with word boundaries. For example, 2001 matches in
        // [2001,2003] but not inside 20010, and a row with no readers field counts as unread.
        return message.has("readers") && message.get("readers").toString().matches(".*\\b" + uid + "\\b.*");
    }

    /** The page the top screen's web view shows. */
    private String page() {
        // Takes the data string from Robolectric's record of the last loadDataWithBaseURL call on
        // the top screen's web view.
        return shadowOf((WebView) view(R.id.msw_webview)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps OK on the open confirm dialog and waits for the request it sends. */
    private void confirm() {
        answerYes();
        // The pause keeps the caller from checking storage and the list before the answer to the
        // confirmed request has arrived.
        follow(1000);
    }

    /** The stored notice with this title. */
    private static JsonObject notice(String title) {
        // Gives null when no notice has the title, as activityTimesMustBeInOrder asserts.
        return storedRow("messages", "title", title);
    }

    /** The text in the file. */
    private static String read(File file) {
        // The IOException is rethrown as an AssertionError, so a missing or unreadable file fails
        // the test and callers need no throws clause.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view of this type under the view, depth first. */
    private static <V extends View> V find(View view, Class<V> type) {
        // The view itself is checked before its children, so a matching root is returned as is.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            // Children are searched in index order, each subtree in full before the next, and null
            // means no view matched anywhere below.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A picture taken with the device's camera: a PNG file in DCIM. */
    private static File picture(String name, int color) throws IOException {
        // Writes a 64 by 48 PNG into the public DCIM folder, creating the folder first so that
        // ImageIO has a directory to write into.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        // java.awt.Color takes the low 24 bits of the Android colour int as RGB and ignores alpha,
        // so Color.RED, 0xFFFF0000, becomes pure red.
        g.setColor(new java.awt.Color(color));
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(image, "png", file);
        return file;
    }
}
