/*
 * Drives the Mine tab's screens through AppTest's helpers as parent and teacher, and checks both
 * the screens and StandInServer's tables (users, student_footprints, mails, healthcards,
 * healthlogs, teacher_audits). Setup that must exist before the app loads data, such as album
 * pictures, a phone contact or a teacher's join request posted straight to StandInServer, comes
 * before login in the tests that need it. Private helpers find rows in the app's lists (stateOf,
 * editRow, members), look stored rows up by title or login name (entry, mail, user), play the crop
 * screen's part by hand (crop) and serve phone contacts from a static row list (PhoneContacts).
 * registerTeacher creates an account through StandInServer's SMS-code and sign-up calls and
 * returns its access token.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.easemob.chat.EMChatManager;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ChatPersonDetailInfoActivity;
import com.renvenia.ui.activity.PersonInfoActivity;
import com.renvenia.util.MD5Util;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.classmanager.AddStudentActivity;
import net.pellato.android.duxue.module.mine.classmanager.ClassManagementActivity;
import net.pellato.android.duxue.module.mine.classmanager.ContactListFragment;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;
import net.pellato.android.duxue.module.mine.growthfile.ShowImagesPagerActivity;
import net.pellato.android.duxue.module.mine.healthrecord.EditHealthCardActivity;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;
import net.pellato.android.duxue.module.mine.parkmanager.CreateMailActivity;
import net.pellato.android.duxue.module.mine.parkmanager.ParkManagerMailActivity;
import net.pellato.android.duxue.module.mine.userinfo.ChangePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/**
 * The Mine tab's jobs: profile and password, growth file, health record, the
 * principal's mailbox, class management and join requests. This build is the primary-school one
 * (AppConfig app type 2), whose Mine tab and contact page hide the growth-file and health-record
 * rows; the tests tap those rows' own listeners, which the app sets all the same.
 */
public class MineJobsTest extends AppTest {

    /**
     * A parent edits the profile with a new avatar (picked and cropped), then changes the
     * password and logs in with the new one.
     */
    @Test
    public void parentEditsProfileAndAvatarAndChangesPassword() throws Exception {
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_user_info);
        top(PersonInfoActivity.class);
        type(R.id.teacherSign, "Loves maths");
        type(R.id.et_home_address, "5 Oak Road");
        click(R.id.headcontainer);
        // tv_choice_1 chooses the album; outside.get(0) is the first intent the app sent outside
        // itself, answered with face.jpg before the crop screen runs.
        click(R.id.tv_choice_1);
        pickPictureFor(outside.get(0), picture("face.jpg"));
        crop();
        click(R.id.savebtn);
        // Up to 10000 ms, as the avatar upload and the profile save both have to finish.
        waitFor("the saved profile", () -> top() instanceof MainActivity, 10000);
        assertEquals(string(R.string.user_message_update_success), toast());
        JsonObject me = user("13900000001");
        assertEquals("Loves maths", me.get("sign").getAsString());
        assertEquals("5 Oak Road", me.get("address").getAsString());
        // Downloads the stored small avatar; equal width and height show that the square crop was
        // applied.
        BufferedImage avatar = ImageIO.read(new URL(me.getAsJsonObject("avatar").get("small").getAsString()));
        assertEquals(avatar.getHeight(), avatar.getWidth());

        click(R.id.rl_user_info);
        // Reopening the profile must show the saved sign and address.
        assertTrue(screen(), shows("Loves maths") && shows("5 Oak Road"));
        click(R.id.rl_change_password);
        top(ChangePasswordActivity.class);
        type(R.id.et_old_password, "parent123");
        type(R.id.et_new_password, "swim2026");
        type(R.id.et_confirm_password, "swim2026");
        click(R.id.tv_submit);
        waitFor("the new password", () -> top() instanceof PersonInfoActivity, 5000);
        assertEquals(string(R.string.update_success), toast());
        back();
        // Logging in again with the new password only works if the change reached StandInServer.
        switchUserThroughSettings("13900000001", "swim2026");
    }

    /**
     * The rules: an unchanged profile and a wrong phone number are not sent; the password form
     * wants both fields alike and six characters, and the server refuses a wrong old password.
     */
    @Test
    public void profileAndPasswordFormsRefuseBadInput() {
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_user_info);
        click(R.id.savebtn);
        // Saving an untouched profile is refused before anything is sent.
        assertEquals(string(R.string.you_do_not_change_anything), toast());
        // A seven-digit number is refused as a phone number.
        type(R.id.et_father_phone, "1390000");
        click(R.id.savebtn);
        assertEquals(string(R.string.please_input_real_phone), toast());
        top(PersonInfoActivity.class);

        click(R.id.rl_change_password);
        click(R.id.tv_submit);
        // The password form reports its errors in tv_tip, not as a toast.
        assertEquals(string(R.string.password_not_be_null), text(R.id.tv_tip));
        type(R.id.et_old_password, "parent123");
        // Four characters are below the six-character minimum.
        type(R.id.et_new_password, "swim");
        type(R.id.et_confirm_password, "swim");
        click(R.id.tv_submit);
        assertEquals(string(R.string.please_input_at_lease_six), text(R.id.tv_tip));
        // The new field now has eight characters but the confirmation still holds "swim", so the
        // two differ.
        type(R.id.et_new_password, "swim2026");
        click(R.id.tv_submit);
        assertEquals(string(R.string.change_password_not_same), text(R.id.tv_tip));
        // Matching new passwords with a wrong old one pass the form's checks; the refusal text
        // comes back from the server.
        type(R.id.et_old_password, "parent124");
        type(R.id.et_confirm_password, "swim2026");
        click(R.id.tv_submit);
        waitFor("the refusal", () -> "Wrong password".equals(text(R.id.tv_tip)), 5000);
        top(ChangePasswordActivity.class);
        // The stored password is unchanged after the refusal.
        assertEquals("parent123", user("13900000001").get("password").getAsString());
    }

    /**
     * A parent adds a growth-file entry with two pictures from the album and a type, edits
     * its title and deletes it.
     */
    @Test
    public void parentAddsEditsAndDeletesGrowthFileEntry() throws Exception {
        // Pictures are placed in the album before login so the picker lists them.
        galleryPicture("first.jpg");
        galleryPicture("second.jpg");
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_growth_file);
        waitFor("the seeded entry", () -> shows("Maths star"), 5000);
        click(R.id.ll_add);
        type(R.id.et_title, "First swim");
        type(R.id.et_content, "Swam 25 metres today.");
        click(R.id.tv_classify);
        clickItem(R.id.lv_choices, "Activity");
        addFromAlbum(2);
        // Two pictures plus one add cell: the grid keeps an add cell while fewer than three
        // pictures are chosen.
        assertEquals(3, ((AdapterView<?>) view(R.id.gv_pictures)).getCount());
        click(R.id.tv_top_bar_right);
        top(GrowthFileActivity.class);
        // The pictures upload after the entry is saved, so the test waits until both attachments
        // are stored.
        waitFor("the pictures uploaded", () -> entry("First swim") != null
                && entry("First swim").getAsJsonArray("attachs").size() == 2, 10000);
        // 1202 is the type_id sent for Activity.
        assertEquals(1202, entry("First swim").get("type_id").getAsInt());
        assertTrue(screen(), shows("First swim") && shows("Activity"));

        click(R.id.tv_top_bar_right);
        waitFor("my entries", () -> shows("First swim"), 5000);
        // The long press opens a menu with edit and delete.
        longPress(R.id.ptrlv_growth_file, "First swim");
        click(R.id.tv_edit);
        // The edit form comes back with the two stored pictures and the add cell.
        assertEquals(3, ((AdapterView<?>) view(R.id.gv_pictures)).getCount());
        type(R.id.et_title, "First swim, 25 m");
        click(R.id.tv_top_bar_right);
        waitFor("the edit", () -> shows("First swim, 25 m"), 5000);
        // Changing only the title keeps both attachments.
        assertEquals(2, entry("First swim, 25 m").getAsJsonArray("attachs").size());
        longPress(R.id.ptrlv_growth_file, "First swim, 25 m");
        click(R.id.tv_delete);
        answerYes();
        waitFor("the deletion", () -> !shows("First swim, 25 m"), 5000);
        // The entry is gone from StandInServer as well as from the list.
        assertNull(entry("First swim, 25 m"));
        back();
        top(GrowthFileActivity.class);
        assertFalse(screen(), shows("First swim"));
    }

    /** The growth file for a teacher: from the class's students, a student's growth file, and a new entry in it. */
    @Test
    public void teacherAddsToStudentsGrowthFile() throws Exception {
        login("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_class_manager);
        // members(0) is the students tab; the list loads after the class data arrives, up to 10000
        // ms.
        waitFor("the students", () -> texts(members(0)).contains("Xiaoming Zhang"), 10000);
        longPress(members(0), "Xiaoming Zhang");
        // tv_choice_0 in the student's long-press menu opens that student's growth file.
        click(R.id.tv_choice_0);
        waitFor("the seeded entry", () -> shows("Maths star"), 5000);
        // The file's header names the student followed by a comma.
        assertTrue(screen(), shows("Xiaoming Zhang,"));
        click(R.id.ll_add);
        assertTrue(screen(), shows("Xiaoming Zhang"));
        type(R.id.et_title, "Class monitor");
        type(R.id.et_content, "Chosen as class monitor this term.");
        click(R.id.tv_classify);
        clickItem(R.id.lv_choices, "Award");
        click(R.id.tv_top_bar_right);
        waitFor("the new entry", () -> top() instanceof GrowthFileActivity && shows("Class monitor"), 5000);
        JsonObject added = entry("Class monitor");
        // The entry belongs to the student (2001) and records the teacher (1001) as its author.
        assertEquals(2001, added.get("student_id").getAsInt());
        assertEquals(1001, added.get("uid").getAsInt());
    }

    /**
     * The rules: title and content are needed, and the album offers as many pictures as free
     * slots are left (three in all).
     */
    @Test
    public void growthFileRefusesEmptyFormsAndExtraPictures() throws Exception {
        // Four album pictures, so the album offers more than the free slots allow.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) {
            galleryPicture(name);
        }
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_growth_file);
        click(R.id.ll_add);
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.input_title), toast());
        type(R.id.et_title, "Empty");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.input_content), toast());
        addFromAlbum(1);
        // One picture plus the add cell.
        assertEquals(2, ((AdapterView<?>) view(R.id.gv_pictures)).getCount());
        // Index 1 is the add cell; tv_choice_1 opens the album.
        clickItemAt(R.id.gv_pictures, 1);
        click(R.id.tv_choice_1);
        // Three taps with two free slots: the third is refused with xiangce_max_count formatted
        // with 2.
        for (int i = 1; i < 4; i++) {
            clickItemAt(R.id.gv_photos, i);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.xiangce_max_count, 2), toast());
        click(R.id.tv_top_bar_right);
        // Three pictures and no add cell, the limit of three being reached.
        assertEquals(3, ((AdapterView<?>) view(R.id.gv_pictures)).getCount());
        // Nothing is stored because the form was never accepted without content.
        assertNull(entry("Empty"));
    }

    /** A parent edits the health card (blood type, allergy) and adds a log entry. */
    @Test
    public void parentEditsHealthCardAndAddsLog() throws Exception {
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_health_record);
        // Both the seeded card and the seeded log entry must be shown.
        waitFor("the card", () -> shows("Peanuts") && shows("Had a cold, fine again."), 5000);
        click(R.id.ll_health_card);
        // The first top-bar tap switches the card into editing; the second tap below saves.
        click(R.id.tv_top_bar_right);
        clickItem(R.id.lv_health_card, string(R.string.myinfo_blood_type));
        clickItem(R.id.lv_choices, "B+");
        editRow(R.id.lv_health_card, string(R.string.anaphylaxis), "Peanuts, pollen");
        click(R.id.tv_top_bar_right);
        waitFor("the saved card", () -> !(top() instanceof EditHealthCardActivity), 5000);
        assertTrue(screen(), shows("B+") && shows("Peanuts, pollen"));
        JsonObject card = StandInServer.rows("healthcards").get(0);
        assertEquals("B+", card.get("blood_type").getAsString());
        assertEquals("Peanuts, pollen", card.get("allergy").getAsString());
        // The untouched height stays 132 after the save.
        assertEquals("132", card.get("height").getAsString());
        back();
        // The record screen shows blood_type_is followed by the new blood type.
        assertTrue(screen(), shows(string(R.string.blood_type_is) + "B+"));

        // iv_top_bar_right adds a health log entry.
        click(R.id.iv_top_bar_right);
        type(R.id.et_content, "Sprained an ankle, rests a week.");
        click(R.id.tv_top_bar_right);
        waitFor("the log entry", () -> top() instanceof HealthRecordActivity && shows("Sprained an ankle, rests a week."), 5000);
        assertTrue(StandInServer.rows("healthlogs").stream().anyMatch(l -> l.get("student_id").getAsInt() == 2001
                && "Sprained an ankle, rests a week.".equals(l.get("detail").getAsString())));
    }

    /**
     * The rules: the card is sent only when changed and with a height in range; a teacher sees a
     * student's record read-only (from the student's page).
     */
    @Test
    public void healthCardChecksEditsAndIsReadOnlyForTeacher() throws Exception {
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_health_record);
        waitFor("the card", () -> shows("Peanuts"), 5000);
        click(R.id.ll_health_card);
        click(R.id.tv_top_bar_right);
        // Saving straight after entering edit mode is refused as unchanged.
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.you_do_not_change_anything), toast());
        // An eleven-digit height and 300 are both refused, and the stored height stays 132.
        editRow(R.id.lv_health_card, string(R.string.myinfo_height), "12345678901");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_check_height), toast());
        editRow(R.id.lv_health_card, string(R.string.myinfo_height), "300");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_check_height), toast());
        assertEquals("132", StandInServer.rows("healthcards").get(0).get("height").getAsString());

        // Continues as the teacher, who reaches the record from the student's page.
        switchUserThroughSettings("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_class_manager);
        waitFor("the students", () -> texts(members(0)).contains("Xiaoming Zhang"), 10000);
        clickItem(members(0), "Xiaoming Zhang");
        top(ChatPersonDetailInfoActivity.class);
        // performClick calls the listener directly, as this build hides the health-record row.
        view(R.id.tv_health_record).performClick();
        follow(500);
        waitFor("the card", () -> top() instanceof HealthRecordActivity && shows("Peanuts"), 5000);
        // Read-only: the add button is gone.
        assertEquals(View.GONE, view(R.id.iv_top_bar_right).getVisibility());
        // performClick returns false when no click listener is set, so the card cannot be opened
        // for editing.
        assertFalse(view(R.id.ll_health_card).performClick());
    }

    /**
     * A parent writes to the principal with two pictures, reads the reply thread of an
     * answered mail, replies, and deletes the new mail.
     */
    @Test
    public void parentWritesReadsRepliesAndDeletesMail() throws Exception {
        galleryPicture("first.jpg");
        galleryPicture("second.jpg");
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_park_manager);
        waitFor("the seeded mail", () -> shows("Longer lunch break?"), 5000);
        // The seeded mail already has a reply.
        assertEquals(string(R.string.have_reply), stateOf("Longer lunch break?"));
        click(R.id.tv_top_bar_right);
        type(R.id.et_title, "School bus");
        type(R.id.et_content, "Could the bus stop at Oak Road?");
        click(R.id.add_pic);
        // Two pictures from the album; the form then lists them by file name.
        pickFromAlbum(2);
        assertTrue(screen(), shows("first.jpg") && shows("second.jpg"));
        click(R.id.tv_top_bar_right);
        top(ParkManagerMailActivity.class);
        // A new mail shows as not replied.
        assertEquals(string(R.string.not_reply), stateOf("School bus"));
        // The pictures upload after the mail is sent, so the test waits until both are attached.
        waitFor("the pictures uploaded", () -> mail("School bus") != null
                && mail("School bus").getAsJsonArray("attach_list").size() == 2, 10000);

        clickItem(R.id.lv_park_mail_list, "Longer lunch break?");
        waitFor("the reply thread", () -> shows("Thank you, we will discuss it at the next staff meeting."), 5000);
        click(R.id.rl_btn_reply);
        type(R.id.et_reply_detail, "Thank you!");
        click(R.id.tv_confirm);
        waitFor("the reply", () -> shows("Thank you!"), 5000);
        // Index 0 holds the seeded reply, so the new one is at index 1.
        assertEquals("Thank you!", mail("Longer lunch break?").getAsJsonArray("reply_list").get(1)
                .getAsJsonObject().get("detail").getAsString());
        back();

        clickItem(R.id.lv_park_mail_list, "School bus");
        waitFor("the pictures", () -> ((AdapterView<?>) view(R.id.gv_pictures)).getCount() == 2, 5000);
        // Opening a picture shows the image pager; back returns to the mail.
        clickItemAt(R.id.gv_pictures, 1);
        top(ShowImagesPagerActivity.class);
        back();
        // Deleting asks for confirmation; the mail must then leave both the list and
        // StandInServer.
        click(R.id.rl_btn_delete);
        answerYes();
        waitFor("the list", () -> top() instanceof ParkManagerMailActivity, 5000);
        assertFalse(screen(), shows("School bus"));
        assertNull(mail("School bus"));
    }

    /** The rules: a mail needs a title and a text; leaving with text offers a draft, which comes back. */
    @Test
    public void mailNeedsTitleAndTextAndKeepsDraft() {
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_park_manager);
        click(R.id.tv_top_bar_right);
        // Sending the empty form is refused for the title first.
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_input_title), toast());
        type(R.id.et_title, "Sports day");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.input_content), toast());
        type(R.id.et_content, "Can parents join the relay?");
        // Leaving a form with text offers to keep a draft; tv_save keeps it and nothing is sent.
        back();
        click(R.id.tv_save);
        top(ParkManagerMailActivity.class);
        assertNull(mail("Sports day"));
        // Opening a new mail again refills both fields from the draft.
        click(R.id.tv_top_bar_right);
        top(CreateMailActivity.class);
        assertEquals("Sports day", text(R.id.et_title));
        assertEquals("Can parents join the relay?", text(R.id.et_content));
    }

    /**
     * A teacher sees the class's students and teachers in two tabs, adds a student by hand
     * and one from the phone's contacts, moves one out and shares the invitation link.
     */
    @Test
    public void teacherManagesClassMembers() throws Exception {
        // The contact must be registered before the app reads the phone's contacts.
        phoneContact(7, "Cathy Lin", "+86 139-0000-0022");
        login("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_class_manager);
        waitFor("the members", () -> texts(members(0)).contains("Lili Chen") && texts(members(1)).contains("Mr. Li"), 10000);
        // The title shows the class's name.
        assertEquals("Grade 3 Class 1", text(R.id.tv_top_bar_title));
        // Teachers are listed only on the teachers tab.
        assertFalse(texts(members(0)).contains("Mr. Li"));
        click(R.id.tv_top_bar_right);
        // tv_choice_0 adds a student by hand.
        click(R.id.tv_choice_0);
        type(R.id.et_student_name, "Ben Wu");
        type(R.id.et_parent_phone, "13900000021");
        click(R.id.tv_top_bar_right);
        waitFor("the new student", () -> top() instanceof ClassManagementActivity && texts(members(0)).contains("Ben Wu"), 5000);
        // The new parent account is created in class 101 only.
        assertTrue(user("13900000021").getAsJsonArray("classes").toString().equals("[101]"));

        click(R.id.tv_top_bar_right);
        // tv_choice_1 picks a student from the phone's contacts.
        click(R.id.tv_choice_1);
        waitFor("the phone's contacts", () -> shows("Cathy Lin"), 5000);
        clickItem(R.id.country_lvcountry, "Cathy Lin");
        // The number arrives without the country code, spaces and dashes of "+86 139-0000-0022".
        assertEquals("13900000022", text(R.id.et_parent_phone));
        click(R.id.tv_top_bar_right);
        waitFor("the contact added", () -> top() instanceof ClassManagementActivity && texts(members(0)).contains("Cathy Lin"), 5000);
        // The contact's name becomes the new user's screen_name.
        assertEquals("Cathy Lin", user("13900000022").get("screen_name").getAsString());

        longPress(members(0), "Lili Chen");
        // tv_choice_1 moves the student out and tv_right confirms; Lili's account then belongs to
        // no class.
        click(R.id.tv_choice_1);
        click(R.id.tv_right);
        waitFor("the student moved out", () -> !texts(members(0)).contains("Lili Chen"), 5000);
        assertEquals(0, user("13900000002").getAsJsonArray("classes").size());

        click(R.id.tv_top_bar_right);
        click(R.id.tv_choice_2);
        // The last intent sent outside is a chooser whose EXTRA_INTENT carries the share text.
        Intent shared = outside.get(outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link ends with the class id 101 and the teacher's uuid.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("wap/invite_student/101/" + user("13800000001").get("uuid").getAsString()));
    }

    /**
     * The rules: a new student needs a name and a mobile number not yet registered; in another
     * teacher's class (switched to in the title) the list shows that class, under its name, and
     * adding or moving out asks for the class teacher. Opened again, the screen starts from the
     * classes it keeps.
     */
    @Test
    public void classManagementChecksInputAndPermission() {
        login("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_class_manager);
        waitFor("the members", () -> texts(members(0)).contains("Lili Chen"), 10000);
        click(R.id.tv_top_bar_right);
        click(R.id.tv_choice_0);
        // No name entered yet.
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.add_student_input_name), toast());
        type(R.id.et_student_name, "Ben Wu");
        // A seven-digit number is refused before anything is sent.
        type(R.id.et_parent_phone, "1390000");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_input_real_phone), toast());
        // Lili's number is already registered, so the server refuses it.
        type(R.id.et_parent_phone, "13900000002");
        click(R.id.tv_top_bar_right);
        waitFor("the refusal", () -> "This phone number is already registered".equals(toast()), 5000);
        top(AddStudentActivity.class);
        back();

        click(R.id.tv_top_bar_title);
        // The class list opens in a popup window, found through Robolectric's latest popup.
        AdapterView<?> classes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list);
        clickItem(classes, "Grade 3 Class 2");
        waitFor("the other class", () -> texts(members(0)).contains("Tom Zhao"), 5000);
        assertFalse(texts(members(0)).contains("Lili Chen"));
        // Opening a member and coming back must keep the chosen class in the title.
        clickItem(members(0), "Tom Zhao");
        back();
        assertEquals("Grade 3 Class 2", text(R.id.tv_top_bar_title));
        click(R.id.tv_top_bar_right);
        // Adding in another teacher's class asks for the class teacher.
        assertEquals(string(R.string.need_teacher_permission), toast());
        longPress(members(0), "Tom Zhao");
        click(R.id.tv_choice_1);
        assertEquals(string(R.string.need_teacher_permission), toast());
        // Tom still belongs to class 102 after the refused move.
        assertEquals("[102]", user("13900000003").getAsJsonArray("classes").toString());

        back();
        // Reopening the screen starts from Lili's class again.
        click(R.id.rl_class_manager);
        waitFor("the class again", () -> texts(members(0)).contains("Lili Chen"), 10000);
    }

    /** A teacher approves a parent's and a teacher's request to join the class; both then show as members. */
    @Test
    public void teacherApprovesJoinRequests() throws Exception {
        // The teacher's request is posted before login so the new_teacher row lists it.
        postToStandIn("users/create_school_teacher_audit", "access_token", registerTeacher("13800000009", "Mr. Zhou"),
                "class_id", "101", "reason", "I teach music");
        login("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_class_manager);
        waitFor("the members", () -> texts(members(0)).contains("Lili Chen") && texts(members(1)).contains("Mr. Li"), 10000);
        // The new_student row on the students tab opens the parents' requests.
        clickItem(members(0), string(R.string.new_student));
        waitFor("the request", () -> shows("Amy Sun"), 5000);
        click(R.id.tv_agree);
        waitFor("the approval", () -> shows(string(R.string.done_agree)), 5000);
        back();
        waitFor("the new student", () -> texts(members(0)).contains("Amy Sun"), 5000);

        clickItem(members(1), string(R.string.new_teacher));
        waitFor("the request", () -> shows("Mr. Zhou") && shows("I teach music"), 5000);
        click(R.id.tv_agree);
        waitFor("the approval", () -> shows(string(R.string.done_agree)), 5000);
        // The request's reason is kept after approval.
        assertEquals("I teach music", StandInServer.rows("teacher_audits").get(0).get("reason").getAsString());
        back();
        waitFor("the new teacher", () -> texts(members(1)).contains("Mr. Zhou"), 5000);
        // The approved teacher now belongs to class 101.
        assertEquals("[101]", user("13800000009").getAsJsonArray("classes").toString());
    }

    /** The rule: refusing a teacher asks for a reason, which the applicant then reads; the class stays as it was. */
    @Test
    public void refusingTeacherNeedsReason() throws Exception {
        postToStandIn("users/create_school_teacher_audit", "access_token", registerTeacher("13800000009", "Mr. Zhou"),
                "class_id", "101", "reason", "I teach music");
        login("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_class_manager);
        waitFor("the teachers", () -> texts(members(1)).contains("Mr. Li"), 10000);
        clickItem(members(1), string(R.string.new_teacher));
        waitFor("the request", () -> shows("I teach music"), 5000);
        click(R.id.tv_refuse);
        // Submitting a refusal without a reason is refused.
        click(R.id.tv_submit);
        assertEquals(string(R.string.reason_of_refuse), toast());
        type(R.id.et_reasonContent, "This class has a music teacher");
        click(R.id.tv_submit);
        waitFor("the refusal", () -> shows(string(R.string.member_request_refused)), 5000);
        JsonObject audit = StandInServer.rows("teacher_audits").get(0);
        // Status 2 is refused; the reason field that held the request text now holds the refusal.
        assertEquals(2, audit.get("status").getAsInt());
        assertEquals("This class has a music teacher", audit.get("reason").getAsString());
        back();
        follow(1000);
        assertFalse(texts(members(1)).contains("Mr. Zhou"));
        // The refused teacher joins no class.
        assertEquals(0, user("13800000009").getAsJsonArray("classes").size());
    }

    /**
     * The notice: the school's push of a join request shows as an unread count on Mine and on
     * the "new students" row, until the requests are opened.
     */
    @Test
    public void joinRequestPushCountsUntilOpened() throws Exception {
        login("13800000001", "teacher123");
        // The push arrives over the chat connection, so the test waits until chat is logged in as
        // user 1001.
        waitFor("the chat login", () -> "1001".equals(EMChatManager.getInstance().getCurrentUser()), 15000);
        // A cmd message from "1" to "1001"; JsonPrimitive quotes and escapes the inner JSON, so
        // the body attribute is a string describing a student_audit for class 101.
        relay("{\"from\":\"1\",\"to\":\"1001\",\"type\":\"cmd\",\"action\":\"Amy Sun asks to join\",\"attributes\":{\"body\":"
                + new JsonPrimitive("{\"id\":901,\"type\":\"student_audit\",\"app_id\":10001,\"to_classid\":101}") + "}}");
        waitFor("the notice stored", () -> unreadNotifications("student_audit") == 1, 10000);
        mineTab();
        // The unread count shows on the Mine tab.
        assertEquals("1", text(R.id.mine));
        click(R.id.rl_class_manager);
        waitFor("the count on new students", () -> texts(members(0)).contains("1"), 10000);
        clickItem(members(0), string(R.string.new_student));
        waitFor("the request", () -> shows("Amy Sun"), 5000);
        // Opening the requests marks the notice read.
        assertEquals(0, unreadNotifications("student_audit"));
        back();
        assertFalse(texts(members(0)).contains("1"));
        back();
        // With no unread notices the Mine badge is hidden.
        assertEquals(View.GONE, view(R.id.mine).getVisibility());
    }

    /**
     * The crop screen the top screen asked for: taps its "done" and hands its result back (by the
     * intent it was started with, which names the picture).
     */
    private void crop() {
        Activity asking = top();
        // Takes the start-for-result the asking screen made, whose intent names the picture.
        ShadowActivity.IntentForResult asked = shadowOf(asking).getNextStartedActivityForResult();
        // Consumes the next started activity recorded for the application.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the crop screen from the asked intent, as the platform would have.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, asked.intent).setup().get();
        idle(200);
        crop.findViewById(R.id.btn_done).performClick();
        waitFor("the crop", crop::isFinishing, 5000);
        // Hands the crop's result code and data back to the asking screen against the request
        // intent.
        shadowOf(asking).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle(100);
    }

    /** The reply state the mailbox shows beside the mail. */
    private String stateOf(String title) {
        AdapterView<?> list = view(R.id.lv_park_mail_list);
        // Builds each row through the adapter rather than reading laid-out children, so mails off
        // screen are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                return ((TextView) row.findViewById(R.id.tv_state)).getText().toString();
            }
        }
        // Fails the test when no row has the title.
        throw new AssertionError("no mail " + title);
    }

    /** Types into the edit field of the list row (laid out on the screen) whose title is given. */
    private void editRow(int listId, String title, String text) {
        ViewGroup list = view(listId);
        // Only rows laid out on the screen are searched, so the row must be visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                ((EditText) row.findViewById(R.id.et_content)).setText(text);
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    /** The members' list of the class management tab (0 students, 1 teachers). */
    private AdapterView<?> members(int tab) {
        for (Fragment f : top(ClassManagementActivity.class).getSupportFragmentManager().getFragments()) {
            // The "position" argument tells the tabs' fragments apart.
            if (f instanceof ContactListFragment && f.getArguments().getInt("position") == tab) {
                return (AdapterView<?>) f.getView().findViewById(R.id.lv_contacts);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** The stand-in's growth-file entry with the title, or null. */
    private static JsonObject entry(String title) {
        return storedRow("student_footprints", "title", title);
    }

    /** The stand-in's mail with the title, or null. */
    private static JsonObject mail(String title) {
        return storedRow("mails", "title", title);
    }

    private static JsonObject user(String loginName) {
        return existingRow("users", "login_name", loginName);
    }

    /** A contact in the phone's address book, as the contacts provider lists phones. */
    private static void phoneContact(int id, String name, String number) {
        // Clearing first leaves exactly one contact.
        PhoneContacts.ROWS.clear();
        PhoneContacts.ROWS.add(new Object[]{id, name, number, name});
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** The phone's contacts provider: the phone rows added by the test. */
    public static class PhoneContacts extends QueryOnlyProvider {
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor refuses a row whose length differs from the projection, so the app's
            // query must ask for four columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** A teacher who registers with the school outside this app (SMS code, then sign-up): the token. */
    private static String registerTeacher(String mobile, String name) throws Exception {
        // Asks for an SMS code first so StandInServer.smsCode can return it for the sign-up.
        postToStandIn("users/signin_sms_verify_code", "mobile", mobile);
        // The password is sent as the MD5 of the mobile number followed by "teacher123"; the
        // returned access token identifies the new teacher.
        return postToStandIn("users/register_teacher", "school_id", "10001", "login_name", mobile, "realname", name,
                "password", MD5Util.toMd5(mobile + "teacher123"), "verify_code", StandInServer.smsCode(mobile))
                .get("access_token").getAsString();
    }
}
