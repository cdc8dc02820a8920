package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvenia.AppTest;
import com.renvenia.russula.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Pick-up: who fetches the child (J40), cards and swipe records (J41), the teacher's view (J42). */
public class PickUpJobsTest extends AppTest {

    // ---- J40 a parent manages who picks the child up

    @Test
    public void parentManagesWhoPicksUp() {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        waitFor("the pick-up people", () -> shows("Mei Zhang"), 5000);

        click(R.id.tv_submit);
        top(CreatePickUpActivity.class);
        type(R.id.et_name, "Hong Li");
        type(R.id.et_relation, "Aunt");
        type(R.id.et_phone, "13900000031");
        click(R.id.tv_top_bar_right);
        waitFor("the new person", () -> top() instanceof PickUpOfStudentActivity && shows("Hong Li"), 5000);
        assertEquals(str(R.string.save_success), toast());
        assertEquals("Aunt", stored("Hong Li").get("relation").getAsString());
        assertEquals(2001, stored("Hong Li").get("student_id").getAsInt());

        tap("Guo Zhang", R.id.tv_edit);
        top(CreatePickUpActivity.class);
        type(R.id.et_phone, "13900000022");
        click(R.id.tv_top_bar_right);
        waitFor("the new phone", () -> top() instanceof PickUpOfStudentActivity && shows("13900000022"), 5000);
        assertEquals("13900000022", stored("Guo Zhang").get("telephone").getAsString());

        tap("Guo Zhang", R.id.ll_make_to_pick_up);
        waitFor("today's choice", () -> str(R.string.update_success).equals(toast()), 5000);
        assertEquals(1, person("Guo Zhang").getIsToday());
        assertTrue(stored("Guo Zhang").get("today").getAsLong() > 0);
        assertEquals(0, stored("Mei Zhang").get("today").getAsLong());

        tap("Guo Zhang", R.id.iv_default);
        waitFor("the default", () -> String.valueOf(toast()).contains("Guo Zhang"), 5000);
        assertEquals(1, person("Guo Zhang").getIsDefault());
        assertEquals(0, person("Mei Zhang").getIsDefault());
        assertEquals(1, stored("Guo Zhang").get("is_default").getAsInt());
        assertEquals(0, stored("Mei Zhang").get("is_default").getAsInt());

        tap("Mei Zhang", R.id.tv_delete);
        answerYes();
        waitFor("the deletion", () -> !shows("Mei Zhang"), 5000);
        assertEquals(str(R.string.delete_success), toast());
        assertNull(storedOrNull("Mei Zhang"));
        assertEquals(2, StandInServer.rows("transfers").size());
    }

    // ---- J41 a parent binds a card, deletes one and sees the swipe records

    @Test
    public void parentBindsCardByQrCodeAndSeesRecords() throws Exception {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        click(R.id.tv_card_manage);
        waitFor("the cards", () -> shows("0012345678"), 5000);

        AdapterView<?> cards = view(R.id.lv_choose_school);
        tap(rowAt(cards, cards.getAdapter().getCount() - 1).findViewById(R.id.iv_add));
        top(BindCardActivity.class);
        assertEquals(List.of(str(R.string.scan_qrcode)), texts(view(R.id.tv_submit)));
        click(R.id.tv_submit);
        pickPicture(qrCode("0098765432"));
        waitFor("the new card", () -> top() instanceof CardManagerActivity && shows("0098765432"), 8000);
        assertEquals(str(R.string.binding_success), toast());
        assertEquals(2001, card("0098765432").get("student_id").getAsInt());

        View old = rowOf(cards, "0012345678");
        ((SwipeLayout) old.findViewById(R.id.swipe_container)).open();
        tap(old.findViewById(R.id.delete));
        waitFor("the deletion", () -> !shows("0012345678"), 5000);
        assertEquals(str(R.string.delete_success), toast());
        assertNull(cardOrNull("0012345678"));

        back();
        click(R.id.tv_take_record);
        top(CardRecordActivity.class);
        long todayStart = todayStart();
        long today = StandInServer.rows("transfer_logs").stream().filter(l -> l.get("dateline").getAsLong() >= todayStart).count();
        waitFor("today's swipes and all", () -> records(0).getAdapter().getCount() == today
                && records(1).getAdapter().getCount() == 2, 5000);
        assertTrue(texts(records(1)).contains("0012345678"));
    }

    // ---- J42 a teacher sees the class's pick-ups

    @Test
    public void teacherSeesWhoPicksUpAStudent() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        waitFor("the class's students", () -> shows("Xiaoming Zhang") && shows("Lili Chen"), 5000);
        search("Lili");
        assertFalse(shows("Xiaoming Zhang"));
        search("");
        tap(rowOf(view(R.id.lv), "Xiaoming Zhang"));
        top(CheckStudentsListActivity.class);
        waitFor("Xiaoming's pick-up people", () -> shows("Mei Zhang") && shows("Guo Zhang"), 5000);
        assertTrue(screen(), shows("Xiaoming Zhang" + str(R.string.is) + str(R.string.pick_names)));
        View mother = rowOf(view(R.id.lv), "Mei Zhang");
        assertTrue(texts(mother).contains("13900000011"));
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
        assertEquals(str(R.string.please_input_all_to_submit), toast());
        type(R.id.et_relation, "Aunt");
        type(R.id.et_phone, "12345");
        click(R.id.tv_top_bar_right);
        assertEquals(str(R.string.please_input_real_phone), toast());
        top(CreatePickUpActivity.class);
        assertEquals(2, StandInServer.rows("transfers").size());
    }

    @Test
    public void cardBindingRefusesNoNumberABoundCardAndAPictureWithoutCode() throws Exception {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        click(R.id.tv_card_manage);
        AdapterView<?> cards = view(R.id.lv_choose_school);
        tap(rowAt(cards, cards.getAdapter().getCount() - 1).findViewById(R.id.iv_add));
        assertEquals(List.of(str(R.string.bind)), texts(view(R.id.rl_bind)));
        click(R.id.rl_bind);
        assertEquals(str(R.string.please_input_card), toast());
        type(R.id.et_bind, "0012345678");
        click(R.id.rl_bind);
        waitFor("the refusal", () -> "This card is already bound".equals(toast()), 5000);
        top(BindCardActivity.class);
        assertEquals(1, StandInServer.rows("cards").size());

        click(R.id.tv_submit);
        pickPicture(qrCode(null));
        waitFor("the scanner's answer", () -> "解析图片失败".equals(toast()), 5000);
        top(QRCodeActivity.class);
    }

    @Test
    public void teacherSearchWithoutMatchKeepsTheClass() {
        login("13800000001", "teacher123");
        clickItem(R.id.gv_home_categories, "Pick-up");
        waitFor("the class's students", () -> shows("Xiaoming Zhang"), 5000);
        search("Nobody");
        assertEquals(str(R.string.please_check_student_name), toast());
        assertTrue(shows("Xiaoming Zhang") && shows("Lili Chen"));
    }

    // ---- helpers

    /** The media store as the gallery answers a picked picture: its file path. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A picture of a QR code holding the text; a blank picture for null. */
    private static File qrCode(String text) throws Exception {
        BitMatrix m = text == null ? new BitMatrix(300) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            }
        }
        File f = File.createTempFile("picture", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    /** On the scanner, taps the album and picks the picture in the gallery it opens. */
    private void pickPicture(File picture) {
        Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        Activity scanner = top(QRCodeActivity.class);
        assertTrue(view(R.id.tv_top_bar_right).performClick());
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        Intent asked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        follow(300);
    }

    private void search(String name) {
        EditText edit = view(R.id.et_search);
        edit.setText(name);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        follow(300);
    }

    private void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        follow(300);
    }

    private void tap(View v) {
        assertTrue(v.performClick());
        follow(300);
    }

    /** Taps the view of the pick-up person's row. */
    private void tap(String person, int id) {
        tap(rowOf(view(R.id.lv_choose_school), person).findViewById(id));
    }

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

    private boolean shows(String text) {
        return texts(top().getWindow().getDecorView()).contains(text);
    }

    /** The list of a tab of the swipe records (0 today, 1 all). */
    private AdapterView<?> records(int tab) {
        ViewPager pager = view(R.id.viewpager);
        return (AdapterView<?>) ((ExerciseRankPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.lv);
    }

    private static View rowAt(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static View rowOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = rowAt(list, i);
            if (texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static JsonObject stored(String name) {
        JsonObject t = storedOrNull(name);
        if (t == null) {
            throw new AssertionError("no " + name + " stored: " + StandInServer.rows("transfers"));
        }
        return t;
    }

    private static JsonObject storedOrNull(String name) {
        return find("transfers", "transfer_name", name);
    }

    private static JsonObject card(String number) {
        JsonObject c = cardOrNull(number);
        if (c == null) {
            throw new AssertionError("no card " + number + " stored: " + StandInServer.rows("cards"));
        }
        return c;
    }

    private static JsonObject cardOrNull(String number) {
        return find("cards", "transfer_card", number);
    }

    private static JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = StandInServer.rows(table);
        for (JsonObject row : rows) {
            if (row.has(key) && value.equals(row.get(key).getAsString())) {
                return row;
            }
        }
        return null;
    }

    private static long todayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
