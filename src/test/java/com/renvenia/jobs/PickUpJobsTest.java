/*
 * Robolectric tests drive the pick-up screens as a parent and as a teacher, using the AppTest
 * helpers, then check toasts, views and the rows held by StandInServer. Each test logs in, opens
 * the Pick-up category and acts on lists found by id. The private helpers find a row by person
 * name, read the adapter item or the default-mark drawable, and reach the record tabs inside the
 * view pager. Server rows are read only after a waitFor condition holds, so the screen has
 * reported the save before the store is checked.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;

import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;
import net.pellato.android.duxue.module.home.exercise.adapter.ExerciseRankPagerAdapter;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.home.pickup.BindCardActivity;
import net.pellato.android.duxue.module.home.pickup.CardManagerActivity;
import net.pellato.android.duxue.module.home.pickup.CardRecordActivity;
import net.pellato.android.duxue.module.home.pickup.CheckStudentsListActivity;
import net.pellato.android.duxue.module.home.pickup.CreatePickUpActivity;
import net.pellato.android.duxue.module.home.pickup.PickUpOfStudentActivity;

import org.junit.Test;

import standin.StandInServer;

/** Pick-up: who fetches the child, cards and swipe records, the teacher's view. */
public class PickUpJobsTest extends AppTest {

    // ---- a parent manages who picks the child up

    @Test
    public void parentManagesWhoPicksUp() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        // Later taps find rows by person name, so the list must show the seeded people before the
        // test acts on it.
        waitFor("the pick-up people", () -> showsText("Mei Zhang"), 5000);

        click(R.id.tv_submit);
        top(CreatePickUpActivity.class);
        type(R.id.et_name, "Hong Li");
        type(R.id.et_relation, "Aunt");
        type(R.id.et_phone, "13900000031");
        click(R.id.tv_top_bar_right);
        // Both conditions are needed: the save returns to the list screen, and that list must have
        // reloaded with the new name.
        waitFor("the new person", () -> top() instanceof PickUpOfStudentActivity && showsText("Hong Li"), 5000);
        assertEquals(string(R.string.save_success), toast());
        assertEquals("Aunt", stored("Hong Li").get("relation").getAsString());
        // The new row is tied to student 2001, the same student the card binding below expects.
        assertEquals(2001, stored("Hong Li").get("student_id").getAsInt());

        tap("Guo Zhang", R.id.tv_edit);
        top(CreatePickUpActivity.class);
        type(R.id.et_phone, "13900000022");
        click(R.id.tv_top_bar_right);
        waitFor("the new phone", () -> top() instanceof PickUpOfStudentActivity && showsText("13900000022"), 5000);
        assertEquals("13900000022", stored("Guo Zhang").get("telephone").getAsString());

        tap("Guo Zhang", R.id.ll_make_to_pick_up);
        waitFor("today's choice", () -> string(R.string.update_success).equals(toast()), 5000);
        // person() reads the list's adapter model, while the next two lines read the server, so
        // both sides are checked.
        assertEquals(1, person("Guo Zhang").getIsToday());
        // After the tap only Guo Zhang has a positive today value and Mei Zhang's is 0, so a
        // single person is today's choice.
        assertTrue(stored("Guo Zhang").get("today").getAsLong() > 0);
        assertEquals(0, stored("Mei Zhang").get("today").getAsLong());

        tap("Guo Zhang", R.id.iv_default);
        waitFor("the default", () -> String.valueOf(toast()).contains("Guo Zhang"), 5000);
        assertEquals(1, person("Guo Zhang").getIsDefault());
        assertEquals(0, person("Mei Zhang").getIsDefault());
        assertEquals(1, stored("Guo Zhang").get("is_default").getAsInt());
        assertEquals(0, stored("Mei Zhang").get("is_default").getAsInt());
        // The mark is compared by the resource id its drawable was created from: the pressed icon
        // for the new default, the normal one for the former default.
        assertEquals(R.drawable.btn_default_pressx, defaultIcon("Guo Zhang"));
        assertEquals(R.drawable.btn_default_norx, defaultIcon("Mei Zhang"));

        tap("Mei Zhang", R.id.tv_delete);
        answerYes();
        waitFor("the deletion", () -> !showsText("Mei Zhang"), 5000);
        assertEquals(string(R.string.delete_success), toast());
        assertNull(storedRow("transfers", "transfer_name", "Mei Zhang"));
        // The store starts with two transfers (see the rule test below). Adding Hong Li makes 3,
        // and deleting Mei Zhang leaves 2.
        assertEquals(2, StandInServer.rows("transfers").size());
    }

    // ---- a parent binds a card, deletes one and sees the swipe records

    @Test
    public void parentBindsCardByQrCodeAndSeesRecords() throws Exception {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        click(R.id.tv_card_manage);
        waitFor("the cards", () -> showsText("0012345678"), 5000);

        AdapterView<?> cards = view(R.id.lv_choose_school);
        // The add button sits in the list's last row, hence position getCount() - 1.
        click(rowAt(cards, cards.getAdapter().getCount() - 1).findViewById(R.id.iv_add));
        top(BindCardActivity.class);
        assertEquals(List.of(string(R.string.scan_qrcode)), texts(view(R.id.tv_submit)));
        click(R.id.tv_submit);
        pickPictureOnScanner(qrCodePicture("0098765432"));
        // This wait is longer than the others because the scan and the bind request both finish
        // before the card list returns.
        waitFor("the new card", () -> top() instanceof CardManagerActivity && showsText("0098765432"), 8000);
        assertEquals(string(R.string.binding_success), toast());
        assertEquals(2001, existingRow("cards", "transfer_card", "0098765432").get("student_id").getAsInt());

        View old = rowOf(cards, "0012345678");
        ((SwipeLayout) old.findViewById(R.id.swipe_container)).open();
        click(old.findViewById(R.id.delete));
        waitFor("the deletion", () -> !showsText("0012345678"), 5000);
        assertEquals(string(R.string.delete_success), toast());
        assertNull(storedRow("cards", "transfer_card", "0012345678"));

        back();
        click(R.id.tv_take_record);
        top(CardRecordActivity.class);
        long todayStart = todayStart();
        // Today's tab should hold exactly the logs whose dateline is at or after the start of
        // today.
        long today = StandInServer.rows("transfer_logs").stream().filter(l -> l.get("dateline").getAsLong() >= todayStart).count();
        waitFor("today's swipes and all", () -> records(0).getAdapter().getCount() == today
                && records(1).getAdapter().getCount() == 2, 5000);
        // The deleted card's number still appears under all records, so deleting a card leaves its
        // swipe logs in place.
        assertTrue(texts(records(1)).contains("0012345678"));
    }

    // ---- a teacher sees the class's pick-ups

    @Test
    public void teacherSeesWhoPicksUpAStudent() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        waitFor("the class's students", () -> showsText("Xiaoming Zhang") && showsText("Lili Chen"), 5000);
        search("Lili");
        assertFalse(showsText("Xiaoming Zhang"));
        search("");
        click(rowOf(view(R.id.lv), "Xiaoming Zhang"));
        top(CheckStudentsListActivity.class);
        waitFor("Xiaoming's pick-up people", () -> showsText("Mei Zhang") && showsText("Guo Zhang"), 5000);
        // The heading is the student's name followed by the is and pick_names strings. screen() is
        // the failure message.
        assertTrue(screen(), showsText("Xiaoming Zhang" + string(R.string.is) + string(R.string.pick_names)));
        View mother = rowOf(view(R.id.lv), "Mei Zhang");
        assertTrue(texts(mother).contains("13900000011"));
        // Only the default person's row shows the default label; the other row hides it with GONE.
        assertEquals(View.VISIBLE, mother.findViewById(R.id.tv_pick_up_default).getVisibility());
        assertEquals(View.GONE, rowOf(view(R.id.lv), "Guo Zhang").findViewById(R.id.tv_pick_up_default).getVisibility());
    }

    // ---- rules the jobs rest on

    @Test
    public void pickUpPersonNeedsNameRelationAndRealPhone() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        click(R.id.tv_submit);
        type(R.id.et_name, "Hong Li");
        click(R.id.tv_top_bar_right);
        // With only a name typed, the all-fields check fires before any phone check.
        assertEquals(string(R.string.please_input_all_to_submit), toast());
        type(R.id.et_relation, "Aunt");
        type(R.id.et_phone, "12345");
        click(R.id.tv_top_bar_right);
        // "12345" fills every field, so only the phone check is left to refuse it.
        assertEquals(string(R.string.please_input_real_phone), toast());
        top(CreatePickUpActivity.class);
        // Both refusals keep the screen open and add no row; the count stays at the seeded two.
        assertEquals(2, StandInServer.rows("transfers").size());
    }

    @Test
    public void cardBindingRefusesNoNumberABoundCardAndAPictureWithoutCode() throws Exception {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        click(R.id.tv_card_manage);
        AdapterView<?> cards = view(R.id.lv_choose_school);
        click(rowAt(cards, cards.getAdapter().getCount() - 1).findViewById(R.id.iv_add));
        assertEquals(List.of(string(R.string.bind)), texts(view(R.id.rl_bind)));
        click(R.id.rl_bind);
        // An empty number is refused with a toast; the card count asserted below stays unchanged.
        assertEquals(string(R.string.please_input_card), toast());
        type(R.id.et_bind, "0012345678");
        click(R.id.rl_bind);
        // The server refuses a number already bound, and the screen stays on binding with one card
        // stored.
        waitFor("the refusal", () -> "This card is already bound".equals(toast()), 5000);
        top(BindCardActivity.class);
        assertEquals(1, StandInServer.rows("cards").size());

        click(R.id.tv_submit);
        // qrCodePicture(null) gives a picture that holds no code, so the scanner shows its own
        // failure toast and stays open.
        pickPictureOnScanner(qrCodePicture(null));
        waitFor("the scanner's answer", () -> "解析图片失败".equals(toast()), 5000);
        top(QRCodeActivity.class);
    }

    @Test
    public void teacherSearchWithoutMatchKeepsTheClass() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        waitFor("the class's students", () -> showsText("Xiaoming Zhang"), 5000);
        search("Nobody");
        assertEquals(string(R.string.please_check_student_name), toast());
        // A search with no match shows a toast but keeps the whole class listed.
        assertTrue(showsText("Xiaoming Zhang") && showsText("Lili Chen"));
        search("Chen");
        // After narrowing to Chen, a failed search keeps the narrowed list rather than restoring
        // the class.
        search("Nobody");
        assertTrue(showsText("Lili Chen") && !showsText("Xiaoming Zhang"));
    }

    // ---- helpers

    private void search(String name) {
        EditText edit = view(R.id.et_search);
        edit.setText(name);
        // The search runs through the editor action, as the keyboard's search key would trigger
        // it, not through text changes.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        follow(300);
    }

    /** Taps the view of the pick-up person's row. */
    private void tap(String person, int id) {
        // Rows are looked up in lv_choose_school, so this helper only works on screens that have
        // that list.
        click(rowOf(view(R.id.lv_choose_school), person).findViewById(id));
    }

    /** The drawable the person's row shows as its default mark. */
    private int defaultIcon(String person) {
        ImageView mark = rowOf(view(R.id.lv_choose_school), person).findViewById(R.id.iv_default);
        // Robolectric's drawable shadow gives the resource id the drawable was loaded from.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    /**
     * Returns the adapter's model for the named person rather than the row view. A missing name
     * fails the test with that name.
     */
    private SchoolStudentTransfers person(String name) {
        AdapterView<?> list = view(R.id.lv_choose_school);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SchoolStudentTransfers t = (SchoolStudentTransfers) list.getAdapter().getItem(i);
            if (name.equals(t.getTransferName())) {
                return t;
            }
        }
        throw new AssertionError("no " + name + " shown");
    }

    /** The list of a tab of the swipe records (0 today, 1 all). */
    private AdapterView<?> records(int tab) {
        ViewPager pager = view(R.id.viewpager);
        // The pager adapter's item for the tab is a fragment; its view holds the lv list.
        return (AdapterView<?>) ((ExerciseRankPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.lv);
    }

    private static View rowAt(AdapterView<?> list, int i) {
        // The adapter builds the view for position i with no view to reuse, so the click goes to
        // that freshly built row.
        return list.getAdapter().getView(i, null, list);
    }

    private static JsonObject stored(String name) {
        // Transfers are matched on transfer_name, so a rename shown on screen must also reach the
        // stored row.
        return existingRow("transfers", "transfer_name", name);
    }
}
