package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.MessageListActivity;
import com.renvenia.ui.activity.PingLunListActivity;
import com.renvenia.ui.activity.XiangCeDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.module.home.circle.ClassCircleActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The class circle, its comments and praise inbox, photo albums and favourites (issue 18).
 */
public class CircleJobsTest extends AppTest {

    /** The device's pictures as the media store lists them (files written by addPicture). */
    private final List<String> pictures = new ArrayList<>();

    private File addPicture(String name) throws Exception {
        if (pictures.isEmpty()) {
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
                @Override
                public boolean onCreate() {
                    return true;
                }

                @Override
                public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                    MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                    for (int i = pictures.size() - 1; i >= 0; i--) {
                        c.addRow(new Object[]{pictures.get(i)});
                    }
                    return c;
                }

                @Override
                public String getType(Uri uri) {
                    return "image/jpeg";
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
            });
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pictures.add(file.getPath());
        return file;
    }

    private static final String XIAOMING = "13900000001";
    private static final String LILI = "13900000002";
    private static final String PASSWORD = "parent123";
    private static final String RELAY = "Our class won the relay race!";
    private static final String DRAWING = "Lili's drawing of the school garden.";

    /** J25: a parent posts a picture, shares it, comments, praises, favourites, deletes and changes the cover. */
    @Test
    public void parentPostsCommentsPraisesFavouritesAndChangesCover() throws Exception {
        addPicture("sports.jpg");
        openCircle(XIAOMING);

        click(R.id.iv_top_bar_right);
        type(R.id.et_content, "Sports day!");
        tapItem(R.id.gv_pictures, 0);
        view(R.id.tv_choice_1).performClick();
        follow(500);
        tapItem(R.id.gv_photos, 0);
        click(R.id.tv_top_bar_right);
        waitFor("the picture picked", () -> ((AdapterView<?>) view(R.id.gv_pictures)).getCount() == 2, 5000);
        view(R.id.isShareCheckBox).performClick();
        click(R.id.tv_top_bar_right);
        top(ClassCircleActivity.class);
        waitFor("the picture uploaded", () -> post("Sports day!") != null
                && post("Sports day!").getAsJsonArray("attachs").size() == 1, 10000);
        assertTrue(texts(row("Sports day!")).contains("删除"));

        // shared from the post's photo page, opened from the poster's own posts
        header().findViewById(R.id.niv_avatar).performClick();
        follow(1000);
        clickItem(R.id.lv_album, "Sports day!");
        top(XiangCeDetailActivity.class).findViewById(R.id.rl_btn_share).performClick();
        Intent shared = startedOutside().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("footprint_id=" + post("Sports day!").get("id").getAsInt()));
        back();
        back();

        more(RELAY, R.id.ll_post_comment);
        type(R.id.et_comment, "What a race!");
        click(R.id.tv_comment_send);
        waitFor("the comment", () -> texts(row(RELAY)).contains("Xiaoming Zhang: What a race!"), 5000);
        assertEquals(2, post(RELAY).getAsJsonArray("comments").size());
        tapText(row(RELAY), ": What a race!");
        view(R.id.tv_choice_1).performClick();
        waitFor("the comment deleted", () -> !texts(row(RELAY)).contains("Xiaoming Zhang: What a race!"), 5000);
        assertEquals(1, post(RELAY).getAsJsonArray("comments").size());

        more(RELAY, R.id.ll_post_praise);
        waitFor("the praise", () -> texts(row(RELAY)).contains("Xiaoming Zhang, Lili Chen"), 5000);
        assertTrue(post(RELAY).get("is_praise").getAsBoolean());
        more(RELAY, R.id.ll_post_praise);
        waitFor("the praise taken back", () -> texts(row(RELAY)).contains("Lili Chen"), 5000);
        assertFalse(post(RELAY).get("is_praise").getAsBoolean());

        more(RELAY, R.id.ll_post_share);
        waitFor("the favourite", () -> post(RELAY).get("is_favorite").getAsBoolean(), 5000);

        row("Sports day!").findViewById(R.id.tv_delete).performClick();
        view(R.id.tv_right).performClick();
        waitFor("the post deleted", () -> !texts(view(R.id.lmlv_content)).contains("Sports day!"), 5000);
        assertNull(post("Sports day!"));

        header().findViewById(R.id.niv_cover).performClick();
        view(R.id.tv_choice_1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(top()).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(top()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(addPicture("cover.jpg"))));
        waitFor("the new cover", () -> "背景设置成功".equals(toast()), 5000);
        assertTrue(standIn("users/show?user_id=2001").get("background").getAsString().contains("background/2001-"));
    }

    /**
     * J26: a parent praises and comments on another's post; she finds both in the circle's inbox, opens
     * the comments and replies.
     */
    @Test
    public void authorFindsCommentInInboxAndReplies() throws Exception {
        openCircle(XIAOMING);
        more(DRAWING, R.id.ll_post_praise);
        more(DRAWING, R.id.ll_post_comment);
        type(R.id.et_comment, "Beautiful flowers!");
        click(R.id.tv_comment_send);
        waitFor("the comment", () -> texts(row(DRAWING)).contains("Xiaoming Zhang: Beautiful flowers!"), 5000);

        switchUser(LILI);
        waitFor("the comment and praise pushed", () -> notifications() == 2, 10000);
        clickItem(R.id.gv_home_categories, "Class circle");
        waitFor("the new messages", () -> texts(header()).contains("2条新消息"), 5000);
        header().findViewById(R.id.ll_new_messages).performClick();
        follow(1000);
        top(MessageListActivity.class);
        List<String> inbox = texts(view(R.id.lv_list_message));
        assertEquals(inbox.toString(), 2, Collections.frequency(inbox, "Xiaoming Zhang"));
        clickItem(R.id.lv_list_message, "Xiaoming Zhang commented: Beautiful flowers!");
        top(PingLunListActivity.class);
        waitFor("the comments", () -> texts(child(R.id.lmlv_content, 0)).contains("Xiaoming Zhang: Beautiful flowers!"), 5000);

        tapText(child(R.id.lmlv_content, 0), ": Beautiful flowers!");
        type(R.id.et_comment, "Thank you!");
        click(R.id.tv_comment_send);
        waitFor("the reply", () -> texts(child(R.id.lmlv_content, 0)).contains("Lili Chen回复Xiaoming Zhang：Thank you!"), 5000);
        JsonObject reply = post(DRAWING).getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("Thank you!", reply.get("detail").getAsString());
        assertEquals(2001, reply.getAsJsonObject("reply_user").get("id").getAsInt());
    }

    /**
     * J27: a parent opens a teacher's album from the class circle, praises and comments on a photo; the
     * teacher finds the comment in her own album and deletes the photo.
     */
    @Test
    public void parentPraisesAlbumPhotoAndTeacherDeletesIt() throws Exception {
        openCircle(XIAOMING);
        row(RELAY).findViewById(R.id.sniv_avatar).performClick();
        follow(1000);
        click(R.id.xiangce);
        top(AlbumListActivity.class);
        waitFor("the teacher's album", () -> texts(view(R.id.lv_album)).contains(RELAY), 5000);
        clickItem(R.id.lv_album, RELAY);
        top(XiangCeDetailActivity.class);
        click(R.id.rl_btn_praise);
        waitFor("the praise", () -> texts(view(R.id.rl_btn_praise)).contains("已赞"), 5000);
        assertTrue(post(RELAY).get("is_praise").getAsBoolean());
        click(R.id.rl_btn_comment);
        top(PingLunListActivity.class);
        type(R.id.et_comment, "Well run!");
        click(R.id.tv_comment_send);
        waitFor("the comment", () -> texts(child(R.id.lmlv_content, 0)).contains("Xiaoming Zhang：Well run!"), 5000);

        switchUser("13800000001", "teacher123");
        MainActivity.tabHost.setCurrentTab(2);
        follow(500);
        click(R.id.rl_photo_album);
        top(AlbumListActivity.class);
        waitFor("her album", () -> texts(view(R.id.lv_album)).contains(RELAY), 5000);
        clickItem(R.id.lv_album, RELAY);
        click(R.id.rl_btn_comment);
        waitFor("the parent's comment", () -> texts(child(R.id.lmlv_content, 0)).contains("Xiaoming Zhang: Well run!"), 5000);
        back();
        click(R.id.iv_top_bar_more);
        view(R.id.tv_choice_1).performClick();
        view(R.id.tv_right).performClick();
        follow(1000);
        top(AlbumListActivity.class);
        assertFalse(texts(view(R.id.lv_album)).contains(RELAY));
        assertNull(post(RELAY));
    }

    /** The child (a shown row) of a list. */
    private View child(int listId, int index) {
        return ((ListView) view(listId)).getChildAt(index);
    }

    /** The notifications the app keeps (pushed comments and praises among them). */
    private static long notifications() {
        try {
            return DatabaseHelper.getInstance().getDao(Notification.class).countOf();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in and opens the home category "Class circle" until the class's posts show. */
    private void openCircle(String user) {
        login(user, PASSWORD);
        clickItem(R.id.gv_home_categories, "Class circle");
        top(ClassCircleActivity.class);
        waitFor("the class's posts", () -> texts(view(R.id.lmlv_content)).contains(RELAY), 5000);
    }

    /** Logs out (Mine, Settings, log out) and logs in as another parent; the home tab shows. */
    private void switchUser(String user) {
        switchUser(user, PASSWORD);
    }

    private void switchUser(String user, String password) {
        while (!(top() instanceof MainActivity)) {
            back();
        }
        Activity before = top();
        MainActivity.tabHost.setCurrentTab(2);
        follow(500);
        click(R.id.rl_setting);
        click(R.id.tv_logout);
        follow(3000);
        click(R.id.btn_login);
        type(R.id.username, user);
        type(R.id.password, password);
        click(R.id.login_btn);
        waitFor("the home", () -> top() instanceof MainActivity && top() != before, 20000);
        MainActivity.tabHost.setCurrentTab(0);
        waitFor("the home categories", () -> top().findViewById(R.id.gv_home_categories) != null
                && ((AdapterView<?>) top().findViewById(R.id.gv_home_categories)).getCount() > 0, 5000);
    }

    /** The class circle's header (cover, avatar, new messages). */
    private View header() {
        ListView list = view(R.id.lmlv_content);
        return list.getAdapter().getView(0, null, list);
    }

    /** Taps an item of the "..." popup of the post that shows the text. */
    private void more(String post, int item) {
        row(post).findViewById(R.id.iv_more).performClick();
        popup(item);
    }

    /** An activity the app started outside itself (a picker, the share sheet): the intent, taken off the queue. */
    private Intent startedOutside() {
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.intent;
    }

    /** The post of class 101 with the text, as the stand-in shows it to the signed-in user; null if none. */
    private static JsonObject post(String detail) {
        try {
            for (JsonElement f : standIn("footprints/public_timeline?class_id=101&page=1&count=50").getAsJsonArray("footpoints")) {
                if (detail.equals(f.getAsJsonObject().get("detail").getAsString())) {
                    return f.getAsJsonObject();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the item at the position of a list or grid. */
    private void tapItem(int listId, int position) {
        AdapterView<?> list = view(listId);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        follow(300);
    }

    /** The list row (a child of the class circle's list) that shows the text. */
    private View row(String text) {
        ListView list = view(R.id.lmlv_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + "\n" + screen());
    }

    private void rows() {
        ListView list = view(R.id.lmlv_content);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("child " + i + ": " + texts(list.getChildAt(i)));
        }
    }

    /** Taps an item of the popup window last shown. */
    private void popup(int id) {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        follow(300);
    }

    /** Taps the clickable part of a text (a name or a comment) shown under the view. */
    private void tapText(View root, String text) {
        if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText() instanceof android.text.Spanned) {
            android.text.Spanned t = (android.text.Spanned) ((android.widget.TextView) root).getText();
            int at = t.toString().indexOf(text);
            if (at >= 0) {
                for (android.text.style.ClickableSpan span : t.getSpans(at, at + text.length(), android.text.style.ClickableSpan.class)) {
                    span.onClick(root);
                    follow(300);
                    return;
                }
            }
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View child = ((android.view.ViewGroup) root).getChildAt(i);
                if (texts(child).toString().contains(text)) {
                    tapText(child, text);
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap on " + text + " in " + texts(root));
    }

    /** What the stand-in answers the signed-in user (GET path?query). */
    private static JsonObject standIn(String pathAndQuery) throws Exception {
        String url = net.pellato.android.duxue.config.AppConfig.getInstance().getDomain2()
                + pathAndQuery.replaceFirst("(\\?|$)", ".honggu$1") + (pathAndQuery.contains("?") ? "&" : "?")
                + "access_token=" + net.pellato.android.duxue.common.Common.getInstance().getAccessToken();
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new com.google.gson.JsonParser().parse(new String(in.readAllBytes(), "UTF-8")).getAsJsonObject();
        }
    }
}
