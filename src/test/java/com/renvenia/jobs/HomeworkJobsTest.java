/*
 * Robolectric tests of homework as parents and teachers use it. A parent reads a homework, opens
 * its attachment and marks it done; a teacher assigns homework with a subject, two classes, a due
 * date and a photo, and deletes homework one at a time, several at once, or for the current class
 * only. The rules checked on assigning are met one at a time in order, each with its toast.
 * Results are checked against StandInServer rows through homework(id). The helpers answer the
 * date-picker fragment, open a list row through its detail area, and put a photo in the gallery.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Calendar;

import net.pellato.android.duxue.module.classes.homework.ChooseClassesActivity;
import net.pellato.android.duxue.module.classes.homework.CreateHomeworkActivity;
import net.pellato.android.duxue.module.classes.homework.HomeworkDetailActivity;
import net.pellato.android.duxue.module.classes.homework.HomeworkManagementActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

/** Homework: view and mark done, assign, manage. */
public class HomeworkJobsTest extends AppTest {

    /**
     * The title of homework 801, used to find its row in both the parent's and the teacher's
     * lists.
     */
    private static final String TIMES_TABLE = "Learn the 7 times table and do page 12.";

    /** A parent reads the class's homework, opens its attachment and marks it done; the teacher sees who did. */
    @Test
    public void parentMarksHomeworkDoneAndTeacherSeesWho() throws Exception {
        // External storage is marked mounted so that the attachment can be downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Homework");
        // A parent has no top-bar action on the list; a teacher uses it to reach management.
        assertEquals(View.GONE, view(R.id.tv_top_bar_right).getVisibility());
        clickItem(R.id.lv_homework_list, TIMES_TABLE);
        // The content line is the content_is label followed by the homework text.
        waitFor("the homework", () -> texts(view(R.id.sl_content)).contains(string(R.string.content_is) + TIMES_TABLE), 5000);
        assertTrue(texts(view(R.id.sl_content)).contains(string(R.string.release_teacher) + "Ms. Wang"));

        GridView attachments = view(R.id.gv_attach);
        assertEquals(1, attachments.getCount());
        attachments.performItemClick(attachments.getAdapter().getView(0, null, attachments), 0, 0);
        // the file is downloaded, then handed to a viewer of another app (an intent this runner does not follow)
        ShadowActivity.IntentForResult opened = null;
        // The viewer is started for a result after the download, so the top activity is polled
        // every 20 ms for up to 5 s.
        for (long end = System.currentTimeMillis() + 5000; opened == null && System.currentTimeMillis() < end; ) {
            idle(20);
            opened = shadowOf(top()).getNextStartedActivityForResult();
        }
        Intent viewer = opened.intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        File saved = new File(viewer.getData().getPath());
        // The saved file holds the attachment text as UTF-8.
        assertEquals("Page 12: 7 x 1 up to 7 x 12.", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

        click(R.id.tv_read);
        // Success shows a toast and disables the button; the server's done list then starts with
        // id 2001.
        waitFor("the homework marked done", () -> string(R.string.submit_have_success).equals(toast()), 5000);
        assertFalse(view(R.id.tv_read).isEnabled());
        assertEquals(2001, homework(801).getAsJsonArray("done").get(0).getAsJsonObject().get("id").getAsInt());

        // The teacher's detail of the same homework lists who has done it.
        switchUser("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Homework");
        clickItem(R.id.lv_homework_list, TIMES_TABLE);
        waitFor("who has done it", () -> texts(view(R.id.tl_homework_finish)).contains("Xiaoming Zhang"), 5000);
    }

    /** A teacher assigns homework with a subject, two classes, a due date and a photo; a parent then sees it. */
    @Test
    public void teacherAssignsHomeworkWithAPhotoAndParentSeesIt() throws Exception {
        // The photo is added to the gallery before login so that the album can offer it.
        File photo = photoInGallery();
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Homework");
        click(R.id.tv_submit);
        click(R.id.ll_curriculum);
        clickItem(R.id.lv_classes, "Maths");
        // The class picker starts with the current class already chosen; tapping Grade 3 Class 2
        // adds it, giving class ids [101,102].
        waitFor("the current class", () -> texts(view(R.id.tv_classes)).contains("Grade 3 Class 1"), 5000);
        click(R.id.ll_classes);
        clickItem(R.id.lv_classes, "Grade 3 Class 2");
        // The top-bar action confirms the class choice.
        click(R.id.tv_top_bar_right);
        // The due date is two days ahead.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 2);
        pickDate(due);
        type(R.id.et_content, "Measure three things at home.");
        click(R.id.add_attach);
        // The first choice leads to the album, where one photo is picked.
        click(R.id.tv_choice_1);
        pickFromAlbum(1);
        assertEquals(1, ((GridView) view(R.id.gv_attach)).getCount());
        // Submitting uploads the attachment and then shows the upload toast.
        click(R.id.tv_top_bar_right);
        waitFor("the upload", () -> string(R.string.upload_attachs_done).equals(toast()), 10000);
        assertTrue(texts(view(R.id.lv_homework_list)).contains("Measure three things at home."));

        // The new row is found by its detail text among every homework row.
        JsonObject stored = StandInServer.rows("homeworks").stream()
                .filter(h -> h.get("detail").getAsString().equals("Measure three things at home.")).findFirst().get();
        assertEquals("[101,102]", stored.get("class_ids").toString());
        // Maths is stored as curriculum 202.
        assertEquals(202, stored.get("curriculum_id").getAsInt());
        // finish_time is the end of the due day in seconds; due still holds the current
        // milliseconds, but the division by 1000 drops them, e.g. 23:59:59.734 gives the same
        // seconds as 23:59:59.
        due.set(Calendar.HOUR_OF_DAY, 23);
        due.set(Calendar.MINUTE, 59);
        due.set(Calendar.SECOND, 59);
        assertEquals(due.getTimeInMillis() / 1000, stored.get("finish_time").getAsLong());
        JsonObject attach = stored.getAsJsonArray("attachs").get(0).getAsJsonObject();
        // The attachment keeps the file's name and byte size.
        assertEquals("board.png", attach.get("savename").getAsString());
        assertEquals(photo.length(), attach.get("size").getAsLong());

        // Another parent of the chosen classes sees the homework with its one attachment.
        switchUser("13900000003", "parent123");
        clickItem(R.id.gv_home_categories, "Homework");
        clickItem(R.id.lv_homework_list, "Measure three things at home.");
        waitFor("the attachment", () -> ((GridView) view(R.id.gv_attach)).getCount() == 1, 5000);
    }

    /** A teacher lists their homework, deletes one from its detail screen and two more at once. */
    @Test
    public void teacherManagesHomework() throws Exception {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Homework");
        // The top-bar action opens management, which lists this teacher's three homeworks.
        click(R.id.tv_top_bar_right);
        waitFor("three homeworks", () -> ((AdapterView<?>) view(R.id.lmlv_homework)).getCount() == 3, 5000);

        // open() taps the row's detail area, which here opens the detail screen.
        open(rowOf(view(R.id.lmlv_homework), TIMES_TABLE));
        top(HomeworkDetailActivity.class);
        waitFor("the homework", () -> texts(view(R.id.sl_content)).contains(string(R.string.content_is) + TIMES_TABLE), 5000);
        click(R.id.iv_top_bar_right);
        // Deleting asks for confirmation first; afterwards management shows two homeworks and row
        // 801 is gone from the server.
        answerYes();
        waitFor("the list without it", () -> top() instanceof HomeworkManagementActivity
                && ((AdapterView<?>) view(R.id.lmlv_homework)).getCount() == 2, 5000);
        assertNull(homework(801));

        // The top-bar action now starts selection, so open() on a row selects it instead of
        // opening it.
        click(R.id.tv_top_bar_right);
        open(rowOf(view(R.id.lmlv_homework), "Find five shapes at home."));
        open(rowOf(view(R.id.lmlv_homework), "Draw a number line up to 20."));
        assertTrue(texts(view(R.id.tv_select_count)).get(0).contains("2"));
        // Both selected rows are deleted in one step.
        click(R.id.iv_delete);
        waitFor("an empty list", () -> ((AdapterView<?>) view(R.id.lmlv_homework)).getCount() == 0, 5000);
        assertNull(homework(803));
        assertNull(homework(804));
    }

    /** The rule: homework the child has done can't be marked again. */
    @Test
    public void homeworkDoneBeforeCannotBeMarkedAgain() throws Exception {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Homework");
        // This homework is already done by the child, so its button shows but stays disabled.
        clickItem(R.id.lv_homework_list, "Copy the five phrases twice.");
        waitFor("the done button", () -> view(R.id.tv_read).getVisibility() == View.VISIBLE, 5000);
        assertFalse(view(R.id.tv_read).isEnabled());
    }

    /** The rules: a subject, a class, a due date not past and ten characters of content; nothing is sent before. */
    @Test
    public void assigningHomeworkNeedsSubjectClassDateAndContent() throws Exception {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Homework");
        click(R.id.tv_submit);
        // With nothing chosen, the subject is asked for first.
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_choose_subject), toast());

        click(R.id.ll_curriculum);
        clickItem(R.id.lv_classes, "Maths");
        waitFor("the current class", () -> texts(view(R.id.tv_classes)).contains("Grade 3 Class 1"), 5000);
        click(R.id.ll_classes);
        // Tapping the preselected class deselects it, leaving no class; the picker stays open
        // after the toast, and back returns to the form.
        clickItem(R.id.lv_classes, "Grade 3 Class 1");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_choose_class), toast());
        top(ChooseClassesActivity.class);
        back();

        // With subject and class set, the date is asked for next.
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_choose_date), toast());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A past date is rejected with its own toast and not kept, so submitting still asks for a
        // date.
        pickDate(yesterday);
        assertEquals(string(R.string.please_choose_date_nomarl), toast());
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_choose_date), toast());

        // Today is accepted; "Too short" has nine characters, under the ten required.
        pickDate(Calendar.getInstance());
        type(R.id.et_content, "Too short");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_input_content), toast());
        top(CreateHomeworkActivity.class);
        // Four rows remain on the server, as nothing was sent.
        assertEquals(4, StandInServer.rows("homeworks").size());
    }

    /** The rule: homework of several classes can be deleted for the current class only; the other class keeps it. */
    @Test
    public void deletingHomeworkOfTwoClassesCanKeepItForTheOther() throws Exception {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Homework");
        click(R.id.tv_top_bar_right);
        waitFor("three homeworks", () -> ((AdapterView<?>) view(R.id.lmlv_homework)).getCount() == 3, 5000);
        // The row's own delete button offers a choice; the first choice deletes for the current
        // class only, so homework 803 keeps class 102.
        rowOf(view(R.id.lmlv_homework), "Find five shapes at home.").findViewById(R.id.delete).performClick();
        click(R.id.tv_choice_1);
        waitFor("two homeworks", () -> ((AdapterView<?>) view(R.id.lmlv_homework)).getCount() == 2, 5000);
        assertEquals("[102]", homework(803).get("class_ids").toString());
    }

    /** Opens the date picker and taps the day, then done, as a person would. */
    private void pickDate(Calendar day) {
        click(R.id.ll_date);
        // The picker is the fragment tagged "date_picker"; Calendar.MONTH is zero-based, as the
        // picker is given it.
        DatePickerDialog picker = (DatePickerDialog) top(CreateHomeworkActivity.class).getSupportFragmentManager()
                .findFragmentByTag("date_picker");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(R.id.done);
    }

    private void open(View row) {
        // Taps the row's detail area and lets 1000 ms pass; whether this opens or selects the row
        // depends on the list's mode.
        row.findViewById(R.id.ll_detail).performClick();
        follow(1000);
    }

    private static JsonObject homework(int id) {
        // Returns null once the row is deleted from the server.
        return storedRow("homeworks", "id", String.valueOf(id));
    }

    /** A photo in the device's gallery: a picture file and its media store row. */
    private File photoInGallery() throws Exception {
        // board.png in DCIM; its name and size are checked in the uploaded attachment.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "board.png");
        photo.getParentFile().mkdirs();
        // Writes the embedded image bytes to the file.
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        addToGallery(photo);
        return photo;
    }
}
