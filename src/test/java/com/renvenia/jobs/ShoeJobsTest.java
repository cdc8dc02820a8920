package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.daimajia.swipe.SwipeLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.common.BrowserActivity;
import net.pellato.android.duxue.module.home.exercise.AddFenceActivity;
import net.pellato.android.duxue.module.home.exercise.ExerciseActivity;
import net.pellato.android.duxue.module.home.exercise.ExerciseRankActivity;
import net.pellato.android.duxue.module.home.exercise.FenceActivity;
import net.pellato.android.duxue.module.home.exercise.IntelligenceShoesActivity;
import net.pellato.android.duxue.module.home.exercise.MessageActivity;
import net.pellato.android.duxue.module.home.exercise.QRCodeActivity;
import net.pellato.android.duxue.module.home.exercise.ShoesManagerActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Smart shoes, from the home screen's categories: the child's position and path,
 * binding shoes by QR code, safe zones and their messages, the exercise ranking.
 * Xiaoming (parent 13900000001) wears shoe SH20160001; Lili (13900000002) has none.
 */
public class ShoeJobsTest extends AppTest {

    /** The newest position as the avatar, the day's places as dots, then the path played back. */
    @Test
    public void parentSeesPositionAndPlaysPathBack() {
        openShoes("13900000001");
        List<Marker> markers = map().getMapScreenMarkers();
        // With three markers on screen, the third is taken as the avatar at the newest position
        // and the first as one of the day's place dots; the test depends on this order.
        Marker avatar = markers.get(2);
        assertAt(39.9087, 116.3975, avatar.getPosition());
        // The title packs the place name, the coordinates and a number, separated by '&'.
        assertEquals("Sunshine Primary School&39.9087,116.3975&86", avatar.getTitle());
        assertAt(39.9100, 116.4000, markers.get(0).getPosition());

        assertTrue(view(R.id.iv_play).isShown());
        // Pressing play swaps the button to the pause drawable, which shows that playback has
        // started.
        click(R.id.iv_play);
        assertEquals(R.drawable.icon_pause_locus, icon(R.id.iv_play));
        // Playback opens the info window on each place in turn; windowTexts gives an empty list
        // until that window exists, so polling here does not fail early.
        waitFor("the first place in the window", () -> windowTexts().contains("Home"), 3000);
        assertTrue(windowTexts().contains("88%"));
        // The end of playback is seen as the button turning back into the home play drawable; by
        // then the avatar must stand on the newest position again, checked to within 1e-4 degrees.
        waitFor("the walk to school", () -> icon(R.id.iv_play) == R.drawable.icon_play_locushome, 10000);
        assertEquals(39.9087, avatar.getPosition().latitude, 1e-4);
        assertEquals(116.3975, avatar.getPosition().longitude, 1e-4);
    }

    /**
     * The rules: after a restart the app asks only for the points after the newest one it kept,
     * so the path is not doubled; another day shows that day only, and "back" returns to today.
     */
    @Test
    public void pathLoadsOnlyNewPointsAndOtherDays() throws Exception {
        openShoes("13900000001");
        restart();
        waitFor("the home screen", () -> top() instanceof MainActivity, 10000);
        clickItem(R.id.gv_home_categories, "Smart shoes");
        follow(1500);
        // Still three markers after the restart: if the whole path had been loaded again on top of
        // the kept points, the count would be higher.
        assertEquals(3, map().getMapScreenMarkers().size());

        click(R.id.iv_path);
        // The date dialog opened by the path button is taken as the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        // Calendar rolls the month and year over, so on the first of a month this gives the last
        // day of the month before.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.getDatePicker().updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The seeded path lies in today only, so yesterday has no markers.
        waitFor("yesterday's empty path", () -> map().getMapScreenMarkers().isEmpty(), 3000);
        assertTrue(view(R.id.ll_choose_other_day).isShown());
        click(R.id.iv_play);
        waitFor("no path", () -> string(R.string.this_day_no_path).equals(toast()), 3000);

        click(R.id.tv_back);
        // Going back restores today's three markers and hides the other-day bar.
        waitFor("today's path", () -> map().getMapScreenMarkers().size() == 3, 3000);
        assertFalse(view(R.id.ll_choose_other_day).isShown());
    }

    /** The rule: a child without shoes gets the shoe shop, and the map's menu does nothing. */
    @Test
    public void childWithoutShoesGetsTheShop() {
        login("13900000002", "parent123");
        clickItem(R.id.gv_home_categories, "Smart shoes");
        waitFor("the shoe shop", () -> top() instanceof BrowserActivity, 5000);
        assertTrue(top().getIntent().getStringExtra("url").endsWith("wap/shoe"));
        back();
        top(IntelligenceShoesActivity.class);
        // Without shoes, the fence and message buttons must leave the screen where it is.
        click(R.id.iv_fence);
        click(R.id.iv_news);
        top(IntelligenceShoesActivity.class);
    }

    /** A second shoe is bound from a picture of its QR code, then the first is unbound. */
    @Test
    public void parentBindsShoeByQrCodeAndUnbindsOne() throws Exception {
        openShoes("13900000001");
        click(R.id.tv_top_bar_right);
        top(ShoesManagerActivity.class);
        waitFor("the bound shoe", () -> texts(view(R.id.lv)).contains("SH20160001"), 3000);
        click(R.id.img_addshoes);
        top(QRCodeActivity.class);
        pickPictureOnScanner(qrCodePicture("http://www.school-app.example/shoe?code=SH20160002"));
        waitFor("the binding", () -> top() instanceof ShoesManagerActivity
                && texts(view(R.id.lv)).contains("SH20160002"), 8000);
        assertEquals(string(R.string.binding_success), toast());
        assertEquals("[SH20160001, SH20160002]", shoeCodes().toString());

        // shoeRow searches the shoes inside the list's first row, where the bound shoes are laid
        // out.
        View first = shoeRow("SH20160001");
        first.findViewById(R.id.tv_unbind).performClick();
        answerYes();
        waitFor("the unbinding", () -> string(R.string.unbinding_success).equals(toast()), 3000);
        assertFalse(texts(((ListView) view(R.id.lv)).getChildAt(0)).contains("SH20160001"));
        assertEquals("[SH20160002]", shoeCodes().toString());
    }

    /** The rules: a picture without a code binds nothing; a shoe bound already is refused. */
    @Test
    public void unreadablePictureOrBoundShoeBindsNothing() throws Exception {
        openShoes("13900000001");
        click(R.id.tv_top_bar_right);
        click(R.id.img_addshoes);
        // A picture with no code in it; the scanner reports the failure and stays open.
        pickPictureOnScanner(qrCodePicture(null));
        waitFor("the failure", () -> "解析图片失败".equals(toast()), 5000);
        top(QRCodeActivity.class);

        pickPictureOnScanner(qrCodePicture("http://www.school-app.example/shoe?code=SH20160001"));
        // A shoe already bound still returns to the manager screen, but with the server's refusal
        // as the toast and no new code.
        waitFor("the refusal", () -> top() instanceof ShoesManagerActivity, 8000);
        assertEquals("This shoe is already bound", toast());
        assertEquals("[SH20160001]", shoeCodes().toString());
    }

    /** A safe zone is added on the map, viewed and deleted; the arrive/leave messages show. */
    @Test
    public void parentAddsViewsDeletesSafeZoneAndReadsMessages() throws Exception {
        openShoes("13900000001");
        click(R.id.iv_fence);
        top(FenceActivity.class);
        waitFor("the fences", () -> texts(view(R.id.lv)).contains("School"), 3000);

        click(R.id.iv_top_bar_right);
        top(AddFenceActivity.class);
        // A long click on the map opens the fence form as a dialog at that point.
        map().performMapLongClick(new LatLng(39.9200, 116.4100));
        waitFor("the fence form", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 2000);
        type(R.id.et_range_name, "Park");
        // The radio labels are a number followed by the meter string, so the label is built the
        // same way.
        choose("500" + string(R.string.meter));
        click(R.id.iv_ok);
        waitFor("the new fence", () -> top() instanceof FenceActivity && texts(view(R.id.lv)).contains("Park"), 5000);
        JsonObject park = fence("Park");
        assertEquals("500", park.get("range_radius").getAsString());
        // The server keeps the coordinates as given, so 39.9200 and 116.4100 come back as
        // "39.92,116.41".
        assertEquals("39.92,116.41", park.get("coor").getAsString());

        clickItem(R.id.lv, "Park");
        top(AddFenceActivity.class);
        assertEquals(500, map().getCircles().get(0).getRadius(), 0);
        assertAt(39.92, 116.41, map().getCircles().get(0).getCenter());
        back();

        ListView list = view(R.id.lv);
        // The row is built afresh from the adapter for position 0, so the swipe and delete act on
        // a view the adapter has bound.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains("Park"));
        ((SwipeLayout) row.findViewById(R.id.swipe)).open();
        row.findViewById(R.id.delete).performClick();
        answerYes();
        waitFor("the deletion", () -> string(R.string.delete_success).equals(toast()), 3000);
        assertFalse(texts(view(R.id.lv)).contains("Park"));
        // fence returns null once no fence of that name is left on the server.
        assertEquals(null, fence("Park"));

        back();
        click(R.id.iv_news);
        top(MessageActivity.class);
        // Two messages are expected: the first with the arrive drawable, the second with the leave
        // drawable.
        waitFor("the messages", () -> ((ListView) view(R.id.lv)).getCount() == 2, 3000);
        ListView messages = view(R.id.lv);
        assertEquals(R.drawable.icon_arrive_newshome,
                icon((ImageView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.iv_type)));
        assertEquals(R.drawable.icon_leave_newshome,
                icon((ImageView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.iv_type)));
    }

    /**
     * The rules: a zone may also be put where the phone is (its marker opens the form); the form
     * wants a name and a radius before it sends anything.
     */
    @Test
    public void fenceFormNeedsNameAndRadius() throws Exception {
        openShoes("13900000001");
        click(R.id.iv_fence);
        click(R.id.iv_top_bar_right);
        assertTrue(view(R.id.iv_telephone).isShown());
        click(R.id.iv_telephone);
        List<Marker> markers = map().getMapScreenMarkers();
        // The marker for the phone's own position is the last one added.
        Marker here = markers.get(markers.size() - 1);
        assertEquals("北京市东城区东长安街", here.getTitle());
        map().performMarkerClick(here);
        assertEquals("北京市东城区东长安街", text(R.id.tv_location_name));
        choose("300" + string(R.string.meter));
        click(R.id.iv_ok);
        // A radius alone is refused for want of a name.
        assertEquals(string(R.string.please_input_fence_name), toast());
        ((RadioGroup) view(R.id.rg_fence)).clearCheck();
        type(R.id.et_range_name, "Home");
        click(R.id.iv_ok);
        follow(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        top(AddFenceActivity.class);
        assertEquals(1, ask("show_student_range", "student_id=2001").getAsJsonArray("studentYunduoRanges").size());
    }

    /** The class ranking, a like for a classmate, then the child's own exercise summary. */
    @Test
    public void parentSeesRankingLikesAndOwnSummary() throws Exception {
        login("13900000001", "parent123");
        clickItem(R.id.gv_home_categories, "Exercise ranking");
        top(ExerciseRankActivity.class);
        // The ranking lists Lili first with 8100 and Xiaoming second.
        waitFor("the ranking", () -> ((ListView) view(R.id.lv)).getCount() == 2, 3000);
        assertEquals("Lili Chen", rankText(0, R.id.tv_name));
        assertEquals("8100", rankText(0, R.id.tv_use_num));
        assertEquals("Xiaoming Zhang", rankText(1, R.id.tv_name));

        rankRow(0).findViewById(R.id.iv_like).performClick();
        waitFor("the like", () -> string(R.string.zan_success).equals(toast()), 3000);
        assertEquals("1", rankText(0, R.id.tv_like_num));
        // classSummary shows that the like reached the server: one praise, marked as given by this
        // user.
        JsonObject lili = classSummary().get(0).getAsJsonObject();
        assertEquals(1, lili.get("praise_count").getAsInt());
        assertTrue(lili.get("is_praise").getAsBoolean());

        // The detail of the child's own row opens the exercise summary.
        rankRow(1).findViewById(R.id.ll_detail).performClick();
        follow(1000);
        top(ExerciseActivity.class);
        assertEquals("4100" + string(R.string.meter), text(R.id.tv_miles));
        assertEquals("Home - School", text(R.id.tv_state));
    }

    /** The rules: a second like is refused on the phone; a classmate's row opens nothing. */
    @Test
    public void secondLikeIsRefusedAndOthersRowsStayClosed() throws Exception {
        login("13900000002", "parent123");
        clickItem(R.id.gv_home_categories, "Exercise ranking");
        waitFor("the ranking", () -> ((ListView) view(R.id.lv)).getCount() == 2, 3000);
        assertEquals("Xiaoming Zhang", rankText(1, R.id.tv_name));
        assertEquals("1", rankText(1, R.id.tv_like_num));
        // Xiaoming's row already has one like; a second tap must be refused, and the server count
        // must stay at 1.
        rankRow(1).findViewById(R.id.iv_like).performClick();
        follow(500);
        assertEquals(string(R.string.you_have_already_zan), toast());
        assertEquals(1, classSummary().get(1).getAsJsonObject().get("praise_count").getAsInt());

        // Tapping the detail of another family's child leaves the ranking open.
        rankRow(1).findViewById(R.id.ll_detail).performClick();
        follow(500);
        top(ExerciseRankActivity.class);
    }

    // ---- helpers

    private void openShoes(String parent) {
        // The locus rows are shifted before login so that the path the shoe screen loads lies in
        // today.
        pathOfToday();
        login(parent, "parent123");
        clickItem(R.id.gv_home_categories, "Smart shoes");
        top(IntelligenceShoesActivity.class);
        // Three markers mark the day's path as loaded.
        waitFor("the day's path", () -> map().getMapScreenMarkers().size() == 3, 5000);
    }

    /**
     * The seeded path lies one to two hours back, which is yesterday in the first two hours of a
     * day: then it moves forward into today, in the same order and spacing.
     */
    private static void pathOfToday() {
        List<JsonObject> locus = StandInServer.rows("locus");
        // The earliest start in the seeded path; min().getAsLong() throws if there are no locus
        // rows.
        long earliest = locus.stream().mapToLong(p -> p.get("start").getAsLong()).min().getAsLong();
        // The shift brings the earliest start to 60 past todayStart() and is never negative.
        // Example: todayStart() 1000 and earliest 700 give a shift of 360, so that point moves to
        // 1060 and every other point moves by the same 360, keeping the order and spacing. With
        // earliest 2000 the shift is 0.
        long shift = Math.max(0, todayStart() + 60 - earliest);
        for (JsonObject p : locus) {
            for (String key : new String[]{"start", "end"}) {
                // Only positive times are moved, so a start or end of 0 stays 0.
                if (p.get(key).getAsLong() > 0) {
                    p.addProperty(key, p.get(key).getAsLong() + shift);
                }
            }
        }
    }

    private static void assertAt(double lat, double lng, LatLng at) {
        // A tolerance of 1e-9 asks for the exact coordinates, unlike the looser 1e-4 used during
        // playback.
        assertEquals(lat, at.latitude, 1e-9);
        assertEquals(lng, at.longitude, 1e-9);
    }

    private AMap map() {
        return ((MapView) view(R.id.map)).getMap();
    }

    private List<String> windowTexts() {
        View window = map().getInfoWindow();
        // No info window yet gives an empty list rather than a failure.
        return window == null ? new ArrayList<String>() : texts(window);
    }

    private int icon(int id) {
        return icon((ImageView) view(id));
    }

    private static int icon(ImageView image) {
        // Robolectric's shadow records the resource the drawable was created from, so it can be
        // compared with R.drawable ids.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Ticks the radius the fence form shows with this label. */
    private void choose(String label) {
        RadioGroup group = view(R.id.rg_fence);
        // The first radio child whose texts contain the label is clicked; if none matches, the
        // error lists the labels that were there.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).contains(label)) {
                group.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no radius " + label + " in " + texts(group));
    }

    private View shoeRow(String code) {
        // The bound shoes are the children of ll_gen inside the list's first row.
        ViewGroup shoes = (ViewGroup) ((ListView) view(R.id.lv)).getChildAt(0).findViewById(R.id.ll_gen);
        for (int i = 0; i < shoes.getChildCount(); i++) {
            if (texts(shoes.getChildAt(i)).contains(code)) {
                return shoes.getChildAt(i);
            }
        }
        // The screen dump is added to the error to show what was there instead.
        throw new AssertionError("no shoe " + code + "\n" + screen());
    }

    private View rankRow(int position) {
        ListView list = view(R.id.lv);
        // The adapter builds the row for the position, which works whether or not that row is on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private String rankText(int position, int id) {
        return ((TextView) rankRow(position).findViewById(id)).getText().toString();
    }

    /** What the stand-in answers now to one of its smart-shoe reads, asked with the app's token. */
    private static JsonObject ask(String path, String params) throws Exception {
        // The path becomes "yunduo/<path>.honggu?<params>".
        return getFromStandIn("yunduo/" + path + ".honggu?" + params);
    }

    private static List<String> shoeCodes() throws Exception {
        List<String> codes = new ArrayList<>();
        // Only the first bind entry is read, the one for student 2001 asked for.
        JsonObject row = ask("show_student_shoe_list", "student_id=2001").getAsJsonArray("studentYunduoBinds")
                .get(0).getAsJsonObject();
        for (JsonElement shoe : row.getAsJsonArray("student_shoe")) {
            codes.add(shoe.getAsJsonObject().get("shoe_code").getAsString());
        }
        return codes;
    }

    private static JsonObject fence(String name) throws Exception {
        // A linear search by range name; null when no fence has the name.
        for (JsonElement e : ask("show_student_range", "student_id=2001").getAsJsonArray("studentYunduoRanges")) {
            if (name.equals(e.getAsJsonObject().get("range_name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray classSummary() throws Exception {
        // Class 101 and the logged-in user's id, so the same read serves both parents.
        return ask("show_class_summary", "class_id=101&student_id=" + Common.getInstance().getCurrentUserId())
                .getAsJsonArray("studentYunduoSummary");
    }
}
