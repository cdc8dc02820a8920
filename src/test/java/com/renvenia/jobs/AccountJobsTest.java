/*
 * Drives the app's account screens end to end through the AppTest helpers. Each test taps and
 * types its way from the first screen and waits for asynchronous screens with waitFor. It then
 * checks both what the screen shows and the server rows it reads with existingRow. Actions by
 * school staff, such as approving or refusing an audit or creating a class, are posted straight to
 * the server with postToStandIn, under an access token from token(). Tests that need a located
 * city set the amap.location system property before start(), and forgetLocation clears it after
 * every test.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.SchoolIntroduceActivity;
import com.renvenia.util.MD5Util;

import net.pellato.android.duxue.module.launch.ChooseCityActivity;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.launch.register.RegisterActivity;
import net.pellato.android.duxue.module.launch.register.RegisterChoseClassActivity;
import net.pellato.android.duxue.module.launch.register.RegisterConfirmCodeActivity;
import net.pellato.android.duxue.module.launch.register.VerifyStatusActivity;
import net.pellato.android.duxue.module.launch.register.teacher.ApplyRecordActivity;
import net.pellato.android.duxue.module.launch.register.teacher.CreateClassesActivity;
import net.pellato.android.duxue.module.launch.register.teacher.TeacherChooseClassesActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.userinfo.ChangePasswordActivity;

import org.junit.After;
import org.junit.Test;

import standin.StandInServer;

/**
 * Start, log-in, registration, joining and creating classes, password reset and visitor browsing,
 * from the app's start as a person taps through. The stand-in's seed
 * cities are English, so tests that register set the AMap location setting to a seeded city; the
 * school's staff (approving, refusing) act through the stand-in's API.
 */
public class AccountJobsTest extends AppTest {

    /**
     * Runs after each test so a location set by one test never carries into the next.
     * registrationCodeStepChecksItsInput depends on the property being unset, because it expects
     * the located city to be missing from the list.
     */
    @After
    public void forgetLocation() {
        System.clearProperty("amap.location");
    }

    /** A first start shows registration; after a log-in a restart goes straight home. */
    @Test
    public void firstStartShowsRegistrationAndRestartRestoresSession() throws Exception {
        start();
        // A fresh start with no session must open RegisterActivity; the login form is reached from
        // there through btn_login.
        top(RegisterActivity.class);
        tap(R.id.btn_login);
        type(R.id.username, "13900000001");
        type(R.id.password, "parent123");
        tap(R.id.login_btn);
        // Login is asynchronous, so the test polls for MainActivity for up to 20 seconds instead
        // of checking right after the tap.
        waitFor("home", () -> top() instanceof MainActivity, 20000);

        restart();
        // The category grid filling up is the sign that home has finished loading after restart()
        // relaunched the app with the stored session.
        waitFor("the home categories", () -> ((AdapterView<?>) view(R.id.gv_home_categories)).getCount() > 0, 20000);
        // A stack of exactly one activity shows that home opened directly, with no registration or
        // login screen left underneath it.
        assertEquals(1, stack.size());
        assertTrue(screen(), shows("Grade 3 Class 1"));
    }

    /** The seeded teacher logs in through the form and sees the teachers' home. */
    @Test
    public void teacherLogsIn() {
        login("13800000001", "teacher123");
        // Both labels must be present together; they are entries only the teachers' home shows.
        assertTrue(screen(), shows("Students") && shows("Join a class"));
    }

    /** The form rules: empty fields and a wrong password show their messages, no log-in. */
    @Test
    public void loginRejectsEmptyFieldsAndWrongPassword() {
        start();
        tap(R.id.btn_login);
        tap(R.id.login_btn);
        // With both fields empty the account message comes first; the password message appears
        // only once the account is filled in, so the checks run in that order.
        assertEquals(string(R.string.account_not_be_null), toast());
        type(R.id.username, "13900000001");
        tap(R.id.login_btn);
        assertEquals(string(R.string.password_not_be_null), toast());
        // A password one digit off the seeded one passes the form checks and goes to the server,
        // so the refusal is polled for instead of read at once.
        type(R.id.password, "parent124");
        tap(R.id.login_btn);
        waitFor("the refusal", () -> "Wrong account or password".equals(toast()), 10000);
        // After the refusal the app must still be on LoginActivity.
        top(LoginActivity.class);
    }

    /**
     * A parent registers a student (city, school, SMS code, class); the account waits for
     * review, and logs in once the head teacher has approved it.
     */
    @Test
    public void parentRegistersAndLogsInAfterApproval() throws Exception {
        // The value has four comma-separated fields, and the third is the city name the
        // registration screens then show as located; forgetLocation clears it afterwards.
        System.setProperty("amap.location", "39.9,116.4,Springfield,12 Elm Street");
        start();
        tap(R.id.btn_login);
        tap(R.id.tv_top_bar_right);
        // tv_top_bar_right on the login form leads to registration; tv_student picks the parent
        // path, where tv_teacher in other tests picks the teacher path.
        tap(R.id.tv_student);
        waitFor("the located city", () -> shows("Springfield"), 5000);
        tap(R.id.tv_choose_school);
        waitFor("the schools", () -> shows("Sunshine Primary School"), 5000);
        clickItem(R.id.lv_schools, "Sunshine Primary School");
        tap(R.id.btn_commit_class);
        top(RegisterConfirmCodeActivity.class);
        type(R.id.et_phone_number, "13900000077");
        tap(R.id.send_message);
        // The SMS code is never read from the screen: the test polls StandInServer.smsCode for
        // this number until the server has issued one, then types it.
        waitFor("the SMS code", () -> StandInServer.smsCode("13900000077") != null, 5000);
        type(R.id.input_code, StandInServer.smsCode("13900000077"));
        type(R.id.input_password, "secret77");
        tap(R.id.tv_next_step);
        // register_complete_title marks the final step, where the class and the student's name are
        // entered.
        waitFor("the last step", () -> shows(string(R.string.register_complete_title)), 5000);
        tap(R.id.tv_choose_class);
        waitFor("the classes", () -> shows("Grade 3 Class 2"), 5000);
        clickItem(R.id.lv_choose_classes, "Grade 3 Class 2");
        type(R.id.et_student_name, "Lucy Park");
        tap(R.id.tv_submit);
        waitFor("the status page", () -> top() instanceof VerifyStatusActivity, 5000);
        assertTrue(screen(), shows(string(R.string.congratulation)));
        // The submitted registration becomes a student_audits row, looked up through its
        // studnet_name column as the server's table spells it.
        JsonObject audit = existingRow("student_audits", "studnet_name", "Lucy Park");
        assertEquals(102, audit.get("class_id").getAsInt());

        tap(R.id.register_status_back);
        logIn("13900000077", "secret77");
        waitFor("the review page", () -> top() instanceof VerifyStatusActivity, 10000);
        // Logging in before review leaves the parent on VerifyStatusActivity showing no_confirm
        // instead of home.
        assertTrue(screen(), shows(string(R.string.no_confirm)));

        // The head teacher approves the audit with status 1 through the API, using the id read
        // from the audit row above; only after this does the next login reach home.
        postToStandIn("users/update_school_student_audit", "access_token", token("13800000002", "teacher123"),
                "id", audit.get("id").getAsString(), "status", "1");
        tap(R.id.register_status_back);
        logIn("13900000077", "secret77");
        // Home is also checked for the chosen class name, so a session tied to another class fails
        // the wait.
        waitFor("home", () -> top() instanceof MainActivity && shows("Grade 3 Class 2"), 20000);
    }

    /** The re-application: a parent whose registration was refused moves it to another class. */
    @Test
    public void refusedParentReappliesToAnotherClass() throws Exception {
        // refusedParentLogsIn leaves the app on the review page for audit 501, which is already
        // refused.
        refusedParentLogsIn();
        assertTrue(screen(), shows(string(R.string.not_pass_confirm)));
        tap(R.id.register_change_class);
        // Changing class starts from the earlier choices: the city and school come prefilled.
        assertTrue(screen(), shows("Springfield") && shows("Sunshine Primary School"));
        tap(R.id.btn_commit_class);
        // The next screen already knows the student's name, so unlike a first registration nothing
        // is typed for it.
        waitFor("the student", () -> shows("Amy Sun"), 5000);
        tap(R.id.tv_choose_class);
        waitFor("the classes", () -> shows("Grade 3 Class 2"), 5000);
        clickItem(R.id.lv_choose_classes, "Grade 3 Class 2");
        tap(R.id.tv_submit);
        waitFor("the status page", () -> top() instanceof VerifyStatusActivity && shows("Grade 3 Class 2"), 5000);
        // The re-application updates the same audit row 501 instead of adding a new one: its class
        // changes and its status returns to 0, pending review again.
        JsonObject audit = existingRow("student_audits", "id", "501");
        assertEquals(102, audit.get("class_id").getAsInt());
        assertEquals(0, audit.get("status").getAsInt());
    }

    /** The re-application at a school of another city: the next screens name the new school. */
    @Test
    public void refusedParentReappliesAtAnotherSchool() throws Exception {
        refusedParentLogsIn();
        tap(R.id.register_change_class);
        tap(R.id.tv_choose_city);
        // Picking another city by hand replaces the prefilled one, and the school list then offers
        // that city's schools.
        clickItem(R.id.country_lvcountry, "Riverside");
        tap(R.id.tv_choose_school);
        waitFor("the schools", () -> shows("Riverside Kindergarten"), 5000);
        clickItem(R.id.lv_schools, "Riverside Kindergarten");
        tap(R.id.btn_commit_class);
        waitFor("the student", () -> shows("Amy Sun"), 5000);
        // The class step must name the newly chosen school, not the one the refused audit had.
        assertEquals("Riverside Kindergarten", text(R.id.tv_school));
        tap(R.id.tv_choose_class);
        waitFor("the classes", () -> shows("Sunflower Class"), 5000);
        clickItem(R.id.lv_choose_classes, "Sunflower Class");
        tap(R.id.tv_submit);
        waitFor("the status page", () -> top() instanceof VerifyStatusActivity && shows("Sunflower Class"), 5000);
        assertTrue(screen(), shows("Riverside Kindergarten") && !shows("Sunshine Primary School"));
        // Audit row 501 is again updated in place, now pointing at the class picked at the other
        // school.
        assertEquals(103, existingRow("student_audits", "id", "501").get("class_id").getAsInt());
    }

    /**
     * The choices and code step: a located city the school list lacks (the default location)
     * is picked by hand; then short password, no code sent, a registered number, a wrong code.
     */
    @Test
    public void registrationCodeStepChecksItsInput() {
        start();
        tap(R.id.btn_login);
        tap(R.id.tv_top_bar_right);
        tap(R.id.tv_student);
        // No amap.location is set here, so the located city is not in the list and the app shows
        // there_is_no_city; the flow must continue through a hand-picked city.
        waitFor("the location", () -> string(R.string.there_is_no_city).equals(toast()), 5000);
        tap(R.id.tv_choose_school);
        // Schools cannot be listed before a city is chosen.
        assertEquals(string(R.string.please_choose_city_first), toast());
        tap(R.id.tv_choose_city);
        clickItem(R.id.country_lvcountry, "Springfield");
        top(RegisterChoseClassActivity.class);
        tap(R.id.btn_commit_class);
        // Committing without a school is refused with its own message, and the app stays on
        // RegisterChoseClassActivity.
        assertEquals(string(R.string.please_choose_school_first), toast());
        tap(R.id.tv_choose_school);
        clickItem(R.id.lv_schools, "Sunshine Primary School");
        tap(R.id.btn_commit_class);
        type(R.id.input_password, "12345");
        tap(R.id.tv_next_step);
        // Five characters is under the minimum, so please_input_at_lease_six appears.
        assertTrue(screen(), shows(string(R.string.please_input_at_lease_six)));
        type(R.id.input_password, "123456");
        tap(R.id.tv_next_step);
        // At six characters the length check passes and the next check, that a code was requested
        // first, fails.
        assertTrue(screen(), shows(string(R.string.please_get_check_code_first)));
        type(R.id.et_phone_number, "13900000001");
        tap(R.id.send_message);
        // Requesting a code for a number that already has an account is refused with
        // have_done_reg.
        waitFor("the refusal", () -> shows(string(R.string.have_done_reg)), 5000);
        type(R.id.et_phone_number, "13900000078");
        tap(R.id.send_message);
        waitFor("the code", () -> shows(string(R.string.send_code_success)), 5000);
        // Makes sure the typed code is wrong whatever the server issued: if smsCode is 000000 the
        // test types 111111, otherwise it types 000000.
        type(R.id.input_code, "000000".equals(StandInServer.smsCode("13900000078")) ? "111111" : "000000");
        tap(R.id.tv_next_step);
        waitFor("the refusal", () -> shows("Wrong verification code"), 5000);
        // The wrong code keeps the user on RegisterConfirmCodeActivity.
        top(RegisterConfirmCodeActivity.class);
    }

    /** A teacher registers at a school she adds, and lands on the home screen. */
    @Test
    public void teacherRegistersAtAnAddedSchool() throws Exception {
        // The third field names Riverside, a seeded city, so the school list and the school added
        // below belong to that city.
        System.setProperty("amap.location", "39.1,117.2,Riverside,1 River Road");
        start();
        tap(R.id.btn_login);
        tap(R.id.tv_top_bar_right);
        tap(R.id.tv_teacher);
        waitFor("the located city", () -> shows("Riverside"), 5000);
        tap(R.id.tv_choose_school);
        tap(R.id.tv_add_school);
        type(R.id.et_school_name, "Hilltop Middle School");
        type(R.id.et_school_email, "office@hilltop.example");
        type(R.id.et_school_phone, "01012345678");
        type(R.id.et_school_address, "5 Hill Street");
        tap(R.id.tv_submit);
        // After the add-school form is submitted, the new school must show as the chosen one back
        // on RegisterChoseClassActivity.
        waitFor("the added school", () -> top() instanceof RegisterChoseClassActivity
                && shows("Hilltop Middle School"), 5000);
        tap(R.id.btn_commit_class);
        type(R.id.et_true_name, "Ms. Hill");
        type(R.id.et_phone_number, "13800000077");
        tap(R.id.send_message);
        waitFor("the SMS code", () -> StandInServer.smsCode("13800000077") != null, 5000);
        type(R.id.et_confirm_code, StandInServer.smsCode("13800000077"));
        type(R.id.et_password, "hill1234");
        // On the teacher path the true name, phone, code and password share one form, and
        // submitting leads straight to home with no review step.
        tap(R.id.tv_submit);
        waitFor("home", () -> top() instanceof MainActivity, 20000);
        waitFor("the home categories", () -> shows("Join a class"), 5000);

        // The server rows confirm the flow: the added school's city_location is checked, the
        // teacher's screen_name is the typed true name, and the teacher's school field equals the
        // new school's id.
        JsonObject school = existingRow("schools", "school_name", "Hilltop Middle School");
        assertEquals(120100, school.get("city_location").getAsInt());
        JsonObject teacher = existingRow("users", "login_name", "13800000077");
        assertEquals("Ms. Hill", teacher.get("screen_name").getAsString());
        assertEquals(school.get("id"), teacher.get("school"));
    }

    /** The rule: a school that manages its own staff (is_auth 1) takes no teacher registration. */
    @Test
    public void teacherCannotRegisterAtAnAuthorizedSchool() {
        System.setProperty("amap.location", "39.9,116.4,Springfield,12 Elm Street");
        start();
        tap(R.id.btn_login);
        tap(R.id.tv_top_bar_right);
        tap(R.id.tv_teacher);
        waitFor("the located city", () -> shows("Springfield"), 5000);
        tap(R.id.tv_choose_school);
        clickItem(R.id.lv_schools, "Sunshine Primary School");
        tap(R.id.btn_commit_class);
        // The school is one with is_auth 1, so committing on the teacher path shows
        // school_can_not_reg and stays on RegisterChoseClassActivity.
        assertEquals(string(R.string.school_can_not_reg), toast());
        top(RegisterChoseClassActivity.class);
    }

    /**
     * A teacher applies to join a colleague's new class, sees the application, and appeals
     * once it is refused.
     */
    @Test
    public void teacherAppliesToJoinClassAndAppeals() throws Exception {
        String colleague = token("13800000002", "teacher123");
        // The colleague creates the class through the API before the app starts, so it is already
        // in the join list; grade_id and start_date are passed in the form the server takes.
        postToStandIn("users/create_school_class", "access_token", colleague, "class_name", "Grade 1 Class 3",
                "grade_id", "31", "start_date", "1472688000");
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Join a class");
        waitFor("the classes", () -> shows("Grade 1 Class 3"), 5000);
        tap(R.id.tv_submit);
        // Submitting without a chosen class is refused first.
        assertEquals(string(R.string.please_choose_apply_class), toast());
        clickItem(R.id.lv_choose_classess, "Grade 1 Class 3");
        tap(R.id.tv_submit);
        // Two taps on tv_submit are needed before TeacherChooseClassesActivity is on top again.
        tap(R.id.tv_submit);
        waitFor("the list", () -> top() instanceof TeacherChooseClassesActivity, 5000);
        JsonObject audit = existingRow("teacher_audits", "uid", "1001");
        // The audit of uid 1001, the teacher logged in above, must point at the class created
        // earlier; this is checked by following class_id into the classes table.
        assertEquals("Grade 1 Class 3", existingRow("classes", "id", audit.get("class_id").getAsString())
                .get("class_name").getAsString());

        tap(R.id.tv_apply_record);
        // While it awaits review, the application record lists the class with have_send.
        waitFor("the application", () -> shows("Grade 1 Class 3") && shows(string(R.string.have_send)), 5000);
        back();
        // Status 2 with a reason refuses the application; the reason text is what the record page
        // then shows.
        postToStandIn("users/update_school_teacher_audit", "access_token", colleague, "id", audit.get("id").getAsString(),
                "status", "2", "reason", "The class is full");
        tap(R.id.tv_apply_record);
        top(ApplyRecordActivity.class);
        waitFor("the refusal", () -> shows("The class is full"), 5000);
        // The appeal button sits inside the refused row, so tapInRow finds the row by class name
        // and taps tv_appeal in it.
        tapInRow(R.id.lv_choose_school, "Grade 1 Class 3", R.id.tv_appeal);
        type(R.id.et_reasonContent, "I teach maths in grade 1");
        type(R.id.et_phone_number, "123");
        tap(R.id.tv_submit);
        // A three-digit phone is rejected with please_input_real_phone before anything is
        // submitted.
        assertEquals(string(R.string.please_input_real_phone), toast());
        type(R.id.et_phone_number, "13800000001");
        tap(R.id.tv_submit);
        waitFor("the appeal", () -> string(R.string.have_done_submit_apply).equals(toast()), 5000);
        // The appeal reopens the same audit row: its status goes back to 0 and its reason is
        // replaced by the appeal's text.
        audit = existingRow("teacher_audits", "uid", "1001");
        assertEquals(0, audit.get("status").getAsInt());
        assertEquals("I teach maths in grade 1", audit.get("reason").getAsString());
    }

    /** A teacher creates a class (grade, name, start date) and goes home with it. */
    @Test
    public void teacherCreatesClass() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Join a class");
        // The create screen is reached from the join list through the top bar's right icon.
        tap(R.id.iv_top_bar_right);
        top(CreateClassesActivity.class);
        tap(R.id.tv_submit);
        // Submitting with no grade chosen is refused with please_choose_group.
        assertEquals(string(R.string.please_choose_group), toast());
        tap(R.id.ll_choose_group);
        waitFor("the grades", () -> shows("Grade 2"), 5000);
        // Grade rows are checkable; the ctv_title inside the Grade 2 row is tapped to select it.
        tapInRow(R.id.lv_choose_classes, "Grade 2", R.id.ctv_title);
        type(R.id.et_class_name, "Grade 2 Class 5");
        tap(R.id.ll_choose_time);
        // Opens the date picker and confirms it without changing anything, so no date is typed.
        tap(R.id.confirmBtn);
        tap(R.id.tv_submit);
        // Home must be opened with a classes extra; its presence shows the created class was
        // handed back to MainActivity.
        waitFor("home", () -> top() instanceof MainActivity
                && top().getIntent().getSerializableExtra("classes") != null, 10000);
        JsonObject created = existingRow("classes", "class_name", "Grade 2 Class 5");
        // The class row must carry the grade picked, and the teacher's users row must list the new
        // class id.
        assertEquals(32, created.get("grade_id").getAsInt());
        assertTrue(existingRow("users", "id", "1001").getAsJsonArray("classes").contains(created.get("id")));
    }

    /** A parent resets a forgotten password and logs in with the new one. */
    @Test
    public void parentResetsForgottenPassword() {
        start();
        tap(R.id.btn_login);
        tap(R.id.losepassword);
        // The picture code's text is read from tv_captcha and typed back, so the wait makes sure
        // it has loaded before it is copied.
        waitFor("the picture code", () -> !text(R.id.tv_captcha).isEmpty(), 5000);
        type(R.id.et_mobile, "13900000002");
        type(R.id.et_captcha, text(R.id.tv_captcha));
        tap(R.id.tv_submit);
        // The SMS step shows the number masked, keeping the first three and last four digits:
        // 13900000002 becomes 139****0002.
        waitFor("the SMS step", () -> shows("139****0002"), 5000);
        tap(R.id.tv_send_sms);
        waitFor("the SMS code", () -> StandInServer.smsCode("13900000002") != null, 5000);
        type(R.id.et_sms, StandInServer.smsCode("13900000002"));
        tap(R.id.tv_verify);
        // A correct SMS code leads straight to ChangePasswordActivity.
        top(ChangePasswordActivity.class);
        type(R.id.et_new_password, "newpass22");
        type(R.id.et_confirm_password, "newpass22");
        tap(R.id.tv_submit);
        waitFor("the login form", () -> top() instanceof LoginActivity, 5000);
        // After the change the login form comes back already filled in, so a bare tap on login_btn
        // signs in with the new password.
        tap(R.id.login_btn);
        waitFor("home", () -> top() instanceof MainActivity, 20000);
        // The users row's password field must hold the new value after the reset.
        assertTrue(existingRow("users", "login_name", "13900000002").get("password").getAsString().equals("newpass22"));
    }

    /** The checks: a wrong picture code, an unknown number, a wrong SMS code, unequal passwords. */
    @Test
    public void passwordResetChecksEachStep() {
        start();
        tap(R.id.btn_login);
        tap(R.id.losepassword);
        waitFor("the picture code", () -> !text(R.id.tv_captcha).isEmpty(), 5000);
        type(R.id.et_mobile, "13900000002");
        // Prefixing x makes the typed picture code differ from the shown one, whatever it is.
        type(R.id.et_captcha, "x" + text(R.id.tv_captcha));
        tap(R.id.tv_submit);
        assertTrue(screen(), shows(string(R.string.check_code_wrong)));
        type(R.id.et_mobile, "13900000055");
        type(R.id.et_captcha, text(R.id.tv_captcha));
        tap(R.id.tv_submit);
        // With a correct picture code, an unknown number gets past the form and is refused by the
        // server.
        waitFor("the refusal", () -> shows("No account with this phone number"), 5000);
        type(R.id.et_mobile, "13900000002");
        // Only the number is retyped; the captcha field still holds the correct code typed before,
        // so this submit passes.
        tap(R.id.tv_submit);
        waitFor("the SMS step", () -> shows("139****0002"), 5000);
        tap(R.id.tv_verify);
        // Verifying before requesting an SMS is refused with please_get_check_code_first.
        assertTrue(screen(), shows(string(R.string.please_get_check_code_first)));
        tap(R.id.tv_send_sms);
        waitFor("the SMS code", () -> StandInServer.smsCode("13900000002") != null, 5000);
        // Makes sure the typed code is wrong, as in the registration test: 111111 when the issued
        // code is 000000, otherwise 000000.
        type(R.id.et_sms, "000000".equals(StandInServer.smsCode("13900000002")) ? "111111" : "000000");
        tap(R.id.tv_verify);
        waitFor("the refusal", () -> shows("Wrong verification code"), 5000);
        type(R.id.et_sms, StandInServer.smsCode("13900000002"));
        // The correct code then passes and opens the new-password form.
        tap(R.id.tv_verify);
        type(R.id.et_new_password, "newpass22");
        type(R.id.et_confirm_password, "newpass23");
        tap(R.id.tv_submit);
        assertTrue(screen(), shows(string(R.string.change_password_not_same)));
        // Passwords that differ by one character are refused with change_password_not_same, so the
        // stored password stays the seeded one.
        assertEquals("parent123", existingRow("users", "login_name", "13900000002").get("password").getAsString());
    }

    /**
     * A visitor finds a city and a school, reads its pages, and finds the school again among
     * the schools seen before.
     */
    @Test
    public void visitorReadsSchoolPages() {
        start();
        tap(R.id.tv_find_school);
        waitFor("the cities", () -> shows("Springfield"), 5000);
        clickItem(R.id.country_lvcountry, "北京市");
        // A listed city with no schools on offer answers with there_is_no_city and stays on the
        // city list.
        assertEquals(string(R.string.there_is_no_city), toast());
        clickItem(R.id.country_lvcountry, "Springfield");
        waitFor("the schools", () -> shows("Sunshine Primary School"), 5000);
        clickItem(R.id.lv_schools, "Sunshine Primary School");
        top(SchoolIntroduceActivity.class);
        waitFor("the school's pages", () -> shows("Campus news"), 10000);
        // Without a session the school pages show visitor_tip.
        assertTrue(shows(string(R.string.visitor_tip)));
        clickItem(R.id.lmlv_list, "Campus news");
        waitFor("the news", () -> shows("Spring sports day"), 10000);
        back();
        back();
        back();
        back();
        // The four back presses return to the start screen, so tv_find_school can be tapped again.
        tap(R.id.tv_find_school);
        top(ChooseCityActivity.class);
        // The city list now also offers the school visited before, and tapping it opens that
        // school's pages directly.
        clickItem(R.id.country_lvcountry, "Sunshine Primary School");
        waitFor("the school's pages", () -> top() instanceof SchoolIntroduceActivity && shows("About us"), 10000);
    }

    // ---- helpers

    /** The school refuses audit 501; its parent logs in and lands on the review page. */
    private void refusedParentLogsIn() throws Exception {
        // The seeded teacher refuses audit 501 with status 2 before the app starts, so the
        // parent's first login meets the refusal.
        postToStandIn("users/update_school_student_audit", "access_token", token("13800000001", "teacher123"),
                "id", "501", "status", "2");
        start();
        logIn("13900000009", "parent123");
        waitFor("the review page", () -> top() instanceof VerifyStatusActivity, 10000);
    }

    /** Taps a view inside the list row that shows the text. */
    private void tapInRow(int listId, String text, int childId) {
        // rowOf finds the row showing the text; the child must be visible, so a hidden button
        // fails the test here instead of taking a click.
        View child = rowOf((AdapterView<?>) view(listId), text).findViewById(childId);
        assertTrue(child.getVisibility() == View.VISIBLE);
        child.performClick();
        follow(300);
    }

    /** A sign-in of a seeded Sunshine Primary School user through the stand-in's API: the token. */
    private static String token(String user, String password) throws Exception {
        // Requests a password grant from oauth/access_token as the app's client. The password
        // field carries MD5Util.toMd5 of the login name followed by the password, not the password
        // itself. The token string is read from access_token in the reply.
        return postToStandIn("oauth/access_token", "client_id", "10001", "client_secret", "sunshine-secret-2016",
                "grant_type", "password", "username", user, "password", MD5Util.toMd5(user + password))
                .get("access_token").getAsString();
    }
}
