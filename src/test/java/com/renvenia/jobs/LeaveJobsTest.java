/*
 * Drives the leave screens through AppTest's UI helpers as a parent and as a teacher, then checks
 * both what the screens show and the row StandInServer stored in its "leaves" table. The helper at
 * turns a day offset and an hour into epoch seconds, and pick feeds that same moment into the
 * pickers, so assertions on start_time and end_time compare against exactly what was picked.
 * stored looks a leave up by its reason text, page reaches the waiting or approved list inside the
 * today's-leaves pager, and weekChart opens the statistics tab's weekly line chart. Tests that
 * change the seeded leave's times do so before login, so the app loads the changed row.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.ShowMyLeavesActivity;

import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import net.pellato.android.duxue.module.home.leave.TodayLeavesActivity;

import org.junit.Test;

import standin.StandInServer;

/** Leave: a parent asks for leave, a teacher files one for a student, approves and counts them. */
public class LeaveJobsTest extends AppTest {

    // ---- a parent asks for leave and sees it in her leaves

    @Test
    public void parentAsksForOtherLeaveAndSeesIt() {
        // The parent account; the stored leave is later expected to carry student_id 2001.
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Leave");
        askFor("Other");
        // The Other type needs no destination, so the address row must stay hidden.
        assertFalse("a destination for Other", view(R.id.ll_target_address).isShown());
        type(R.id.et_reasonContent, "Visiting grandma");
        // Day 1 is tomorrow, from 08:00 to 18:00, which satisfies every time rule checked in
        // leaveTimesMustBeGivenAndInOrder.
        pick(R.id.tv_start_time, 1, 8);
        pick(R.id.tv_end_time, 1, 18);
        click(R.id.iv_top_bar_leave_submit);
        // The list fills after the submission returns, so the test waits on both the screen and
        // the row text, up to 5000 ms.
        waitFor("my leaves", () -> top() instanceof ShowMyLeavesActivity && shows(R.id.lv_show_my_leaves, "Visiting grandma"), 5000);
        assertTrue(texts(rowOf(view(R.id.lv_show_my_leaves), "Visiting grandma")).contains("Other"));
        assertEquals(string(R.string.submit_success), toast());

        // 9 is the first_type_id the Other type sends; the times match because pick and these
        // assertions both go through at.
        JsonObject leave = stored("Visiting grandma");
        assertEquals(2001, leave.get("student_id").getAsInt());
        assertEquals(9, leave.get("first_type_id").getAsInt());
        assertEquals(at(1, 8), leave.get("start_time").getAsLong());
        assertEquals(at(1, 18), leave.get("end_time").getAsLong());

        // Reopening loads the list again, and the row must show its type plus the teacher_answer
        // label followed by now_no, as nobody has answered yet.
        back();
        clickItem(R.id.gv_home_categories, "Leave");
        waitFor("the stored leave with its type", () -> shows(R.id.lv_show_my_leaves, "Other"), 5000);
        assertTrue(shows(R.id.lv_show_my_leaves, string(R.string.teacher_answer) + string(R.string.now_no)));
    }

    @Test
    public void parentAsksForSickLeaveWithSymptoms() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Leave");
        // Two taps: the Sick leave type, then its Sick with symptoms subtype; chooseFever then
        // types 39 and confirms.
        askFor("Sick leave", "Sick with symptoms");
        chooseFever("39");
        // Onset yesterday at 09:00; an onset tomorrow is refused, as
        // symptomLeaveNeedsSymptomPastTimesAndHospital shows.
        pick(R.id.ll_attach_time, -1, 9);
        click(R.id.tv_top_bar_right);
        waitFor("my leaves", () -> top() instanceof ShowMyLeavesActivity && shows(R.id.lv_show_my_leaves, "Fever:39℃;"), 5000);

        // The reason sent for a fever is "Fever:39℃; " followed by a newline, and the lookup needs
        // that exact text; type_ids holds 43 for the fever.
        JsonObject leave = stored("Fever:39℃; \n");
        assertEquals(8, leave.get("first_type_id").getAsInt());
        assertEquals("43", leave.get("type_ids").getAsString());
        assertEquals(at(-1, 9), leave.get("morbidity_date").getAsLong());
    }

    @Test
    public void parentAsksForInjuryLeave() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Leave");
        askFor("Sick leave", "Injury");
        // The hurt-type field opens the injury list; the first top-bar tap below confirms Sprain,
        // and the second, after the form is filled, submits.
        click(R.id.tv_is_hurt_type);
        clickItem(R.id.lv_choose_symptom, "Sprain");
        click(R.id.tv_top_bar_right);
        type(R.id.et_place, "Left ankle");
        pick(R.id.tv_start_time, 1, 8);
        pick(R.id.tv_end_time, 2, 18);
        click(R.id.tv_top_bar_right);
        // The stored reason is the place, a space, then the injury name.
        waitFor("my leaves", () -> top() instanceof ShowMyLeavesActivity && shows(R.id.lv_show_my_leaves, "Left ankle Sprain"), 5000);
        assertTrue(texts(rowOf(view(R.id.lv_show_my_leaves), "Left ankle Sprain")).contains("Sprain"));

        JsonObject leave = stored("Left ankle Sprain");
        assertEquals(2, leave.get("first_type_id").getAsInt());
        assertEquals("21", leave.get("type_ids").getAsString());
        assertEquals("Left ankle", leave.get("place").getAsString());
        assertEquals(at(2, 18), leave.get("end_time").getAsLong());
    }

    // ---- a teacher files leave for a student

    @Test
    public void teacherFilesLeaveForStudent() {
        // The teacher account; the stored leave must carry its uid 1001 and class 101.
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Leave");
        // On the teacher's leave screen this button starts a leave for a student: first the
        // class's students, then the leave types.
        click(R.id.tv_top_bar_right);
        waitFor("the class's students", () -> shows(R.id.gv_contacts, "Xiaoming Zhang"), 5000);
        clickItem(R.id.gv_contacts, "Xiaoming Zhang");
        waitFor("the leave types", () -> shows(R.id.lmlv_leave_type, "Other"), 5000);
        clickItem(R.id.lmlv_leave_type, "Other");
        type(R.id.et_reasonContent, "Dentist");
        pick(R.id.tv_start_time, 1, 8);
        pick(R.id.tv_end_time, 1, 12);
        click(R.id.iv_top_bar_leave_submit);
        // A teacher's submission lands on TodayLeavesActivity, not on ShowMyLeavesActivity.
        waitFor("today's leaves", () -> top() instanceof TodayLeavesActivity, 5000);
        assertEquals(string(R.string.submit_success), toast());

        JsonObject leave = stored("Dentist");
        assertEquals(2001, leave.get("student_id").getAsInt());
        assertEquals(1001, leave.get("uid").getAsInt());
        assertEquals(101, leave.get("class_id").getAsInt());

        back();
        clickItem(R.id.gv_home_categories, "Leave");
        // page(1) is the waiting list, where the new unapproved leave must appear with the
        // student's name and reason.
        waitFor("the new leave waiting", () -> texts(page(1)).containsAll(List.of("Xiaoming Zhang", "Dentist")), 5000);
    }

    // ---- a teacher approves a leave and sees the statistics

    @Test
    public void teacherApprovesLeaveAndSeesStatistics() {
        // Moves the first seeded leave to today 08:00–18:00 so it counts on today in the week
        // chart; this has to happen before login.
        JsonObject seeded = StandInServer.rows("leaves").get(0);
        seeded.addProperty("start_time", at(0, 8));
        seeded.addProperty("end_time", at(0, 18));
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Leave");
        waitFor("Lili's leave waiting", () -> texts(page(1)).contains("Lili Chen"), 5000);
        View row = rowOf(page(1), "Lili Chen");
        // Taps agree inside Lili's row only, so no other waiting leave is approved.
        click(row.findViewById(R.id.tv_agree));
        waitFor("the approval", () -> !texts(page(1)).contains("Lili Chen"), 5000);
        assertEquals(string(R.string.operate_success), toast());
        // Reads the object taken before login, so this relies on rows returning the stored objects
        // themselves; status 1 is the approved state.
        assertEquals(1, seeded.get("status").getAsInt());

        List<PointValue> days = weekChart();
        // Maps Calendar's DAY_OF_WEEK (Sunday 1 … Saturday 7) to an index from Monday 0: Monday
        // gives (2+5)%7 = 0, Sunday gives (1+5)%7 = 6.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < 7; i++) {
            // Only today's point holds one leave; a delta of 0 makes the float comparison exact.
            assertEquals("day " + i, i == today ? 1f : 0f, days.get(i).getY(), 0f);
        }
    }

    @Test
    public void leaveOverTwoDaysCountsOnBothInTheWeek() {
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // On Sunday (index 6) the day after would fall into next week, so the leave starts
        // yesterday instead; on a Wednesday (index 2) it covers indexes 2 and 3, on Sunday 5 and
        // 6.
        int first = today == 6 ? -1 : 0;
        JsonObject seeded = StandInServer.rows("leaves").get(0);
        seeded.addProperty("start_time", at(first, 8));
        seeded.addProperty("end_time", at(first + 1, 18));
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Leave");
        List<PointValue> days = weekChart();
        for (int i = 0; i < 7; i++) {
            // Exactly the two consecutive days the leave covers count 1; every other day counts 0.
            assertEquals("day " + i, i == today + first || i == today + first + 1 ? 1f : 0f, days.get(i).getY(), 0f);
        }
    }

    // ---- rules the jobs rest on

    @Test
    public void leaveTimesMustBeGivenAndInOrder() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Leave");
        askFor("Other");
        // With no times picked the form is refused before any time checks.
        click(R.id.iv_top_bar_leave_submit);
        assertEquals(string(R.string.please_input_all_to_submit), toast());
        pick(R.id.tv_start_time, 1, 12);
        // Noon start, 09:00 end on the same day: end before start.
        pick(R.id.tv_end_time, 1, 9);
        click(R.id.iv_top_bar_leave_submit);
        assertEquals("end before start", string(R.string.leave_end_time_not_normal), toast());
        pick(R.id.tv_end_time, 1, 12);
        click(R.id.iv_top_bar_leave_submit);
        assertEquals("end at start", string(R.string.leave_start_end_time_not_normal), toast());
        // End stays at tomorrow noon while the start moves to yesterday, so only the
        // start-in-the-past rule fails.
        pick(R.id.tv_start_time, -1, 12);
        click(R.id.iv_top_bar_leave_submit);
        assertEquals("start yesterday", string(R.string.leave_start_time_not_normal), toast());
        // Only the seeded row remains, so no refused attempt reached StandInServer.
        assertEquals(1, StandInServer.rows("leaves").size());
    }

    @Test
    public void injuryLeaveNeedsTypePlaceAndTimesInOrder() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Leave");
        askFor("Sick leave", "Injury");
        // No injury type chosen yet.
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_make_sure_hurt_type), toast());
        click(R.id.tv_is_hurt_type);
        // The list is open but nothing is ticked.
        click(R.id.tv_top_bar_right);
        assertEquals("no injury ticked", string(R.string.at_least_one_wrong), toast());
        clickItem(R.id.lv_choose_symptom, "Cut");
        // This tap confirms Cut, the next submits the form without a place.
        click(R.id.tv_top_bar_right);
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_input_hurt_part), toast());
        type(R.id.et_place, "Finger");
        pick(R.id.tv_start_time, 1, 12);
        pick(R.id.tv_end_time, 1, 12);
        // Start equal to end is refused with please_choose_leave_time on this form.
        click(R.id.tv_top_bar_right);
        assertEquals("end at start", string(R.string.please_choose_leave_time), toast());
        assertEquals(1, StandInServer.rows("leaves").size());
    }

    @Test
    public void symptomLeaveNeedsSymptomPastTimesAndHospital() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Leave");
        askFor("Sick leave", "Sick with symptoms");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_make_sure_wrong), toast());
        click(R.id.ll_symptom_type);
        clickItem(R.id.lmlv_leave_type, "Fever");
        // 37 is refused as a fever temperature; 40 is accepted and the next tap closes the symptom
        // picker.
        type(R.id.et_fever_input, "37");
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_input_normal_fever_temperature), toast());
        type(R.id.et_fever_input, "40");
        click(R.id.tv_top_bar_right);
        pick(R.id.ll_attach_time, 1, 9);
        click(R.id.tv_top_bar_right);
        assertEquals("onset tomorrow", string(R.string.wrong_time_not_normal), toast());
        pick(R.id.ll_attach_time, -1, 9);
        // Answering yes to a confirmed diagnosis makes the hospital field required.
        click(R.id.ll_is_confirm);
        answerYes();
        click(R.id.tv_top_bar_right);
        assertEquals(string(R.string.please_input_definite_diagnosis_hospital), toast());
        assertEquals(1, StandInServer.rows("leaves").size());
    }

    @Test
    public void deletedSymptomIsNotSent() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Leave");
        askFor("Sick leave", "Sick with symptoms");
        chooseFever("39");
        // Adds Cough under Breathing as an extra symptom; the screen then lists it as
        // "Breathing\nCough".
        click(R.id.ll_extra_symptom);
        clickItem(R.id.lmlv_leave_type, "Breathing");
        clickItem(R.id.lv_choose_symptom, "Cough");
        click(R.id.tv_top_bar_right);
        assertTrue(texts(top().getWindow().getDecorView()).contains("Breathing\nCough"));
        // After deleting the extra symptom only the fever's id 43 may be sent.
        click(R.id.delete_btn);
        click(R.id.tv_top_bar_right);
        waitFor("my leaves", () -> top() instanceof ShowMyLeavesActivity, 5000);

        JsonObject leave = stored("Fever:39℃; \n");
        assertEquals("43", leave.get("type_ids").getAsString());
    }

    @Test
    public void onlyTheHeadTeacherMayApprove() {
        // A second teacher of the class who sees Lili's leave but is not the head teacher.
        login("13800000002", "teacher123");
        clickItem(R.id.gv_home_categories, "Leave");
        waitFor("Lili's leave waiting", () -> texts(page(1)).contains("Lili Chen"), 5000);
        assertFalse(rowOf(page(1), "Lili Chen").findViewById(R.id.tv_agree).isShown());
        // Besides the hidden button in Lili's row, no agree text may appear anywhere in the
        // waiting list.
        assertFalse(texts(page(1)).contains(string(R.string.agree)));
    }

    // ---- helpers

    /** From my leaves, asks for leave and taps the leave types in turn. */
    private void askFor(String... leaveTypes) {
        // Starts on ShowMyLeavesActivity; iv_top_bar_leave_now opens the leave types.
        waitFor("my leaves", () -> top() instanceof ShowMyLeavesActivity, 5000);
        click(R.id.iv_top_bar_leave_now);
        for (String leaveType : leaveTypes) {
            // Each type is awaited before the tap because choosing a type may load the next list
            // of subtypes.
            waitFor("the leave types", () -> shows(R.id.lmlv_leave_type, leaveType), 5000);
            clickItem(R.id.lmlv_leave_type, leaveType);
        }
    }

    /** On the symptom form, chooses the symptom Fever with the temperature typed. */
    private void chooseFever(String temperature) {
        click(R.id.ll_symptom_type);
        clickItem(R.id.lmlv_leave_type, "Fever");
        // Fever replaces the free symptom text with a temperature field.
        assertFalse("a symptom text for Fever", view(R.id.et_symptom).isShown());
        type(R.id.et_fever_input, temperature);
        click(R.id.tv_top_bar_right);
    }

    /** Taps the time field and picks the day (days from today) and the hour in the app's own date and time pickers. */
    private void pick(int field, int days, int hour) {
        Calendar c = Calendar.getInstance();
        // at gives seconds and Calendar wants milliseconds, hence the multiplication by 1000.
        c.setTimeInMillis(at(days, hour) * 1000);
        pickTime(field, c);
    }

    /** The statistics tab's week chart, once it counts one leave: a point a day from Monday. */
    private List<PointValue> weekChart() {
        ((TabLayout) view(R.id.tabs)).getTabAt(2).select();
        // Waits until the summary reads sum_people_leave, 1, people_of_time, so the chart is read
        // only after one leave has been counted.
        waitFor("today's count", () -> texts(view(R.id.tv_all_stu)).contains(string(R.string.sum_people_leave) + 1 + string(R.string.people_of_time)), 5000);
        click(R.id.ly_time_leaves);
        click(R.id.tv_week);
        LineChartView chart = view(R.id.chart);
        // The week view fills after the tv_week tap, so the test waits for its seven points.
        waitFor("the week's chart", () -> chart.getLineChartData().getLines().get(0).getValues().size() == 7, 5000);
        return chart.getLineChartData().getLines().get(0).getValues();
    }

    /** The moment the pickers give for that day and hour, in seconds. */
    private static long at(int days, int hour) {
        // Clears minutes, seconds and milliseconds because the pickers give whole hours; at(1, 8)
        // is tomorrow 08:00:00.000 local time, divided by 1000.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private boolean shows(int listId, String text) {
        return texts(view(listId)).contains(text);
    }

    /** The list of the page of today's leaves (0 approved, 1 waiting). */
    private AdapterView<?> page(int index) {
        ViewPager pager = view(R.id.vp_today_leaves);
        // Goes through the pager's adapter to the page fragment and finds lmlv_leaves in its view.
        return (AdapterView<?>) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.lmlv_leaves);
    }

    /** The leave the stand-in stored with that reason. */
    private static JsonObject stored(String reason) {
        return existingRow("leaves", "reason", reason);
    }
}
