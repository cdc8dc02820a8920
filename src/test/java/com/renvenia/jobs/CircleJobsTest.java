/*
 * End-to-end Robolectric tests of the class circle, driven through the UI the way a parent or
 * teacher would use it. Each test signs in with openCircle and locates widgets by view id or by
 * the texts they show. It then checks both the screen and the backend records that getFromStandIn
 * returns. Uploads, pushes and list reloads finish asynchronously, so assertions poll with waitFor
 * and a timeout rather than reading state at once. The private helpers at the end find rows, tap
 * popup items and clickable spans, and look up a class 101 post by its exact text.
 */
package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.MessageListActivity;
import com.renvenia.ui.activity.MyCollectionsListActivity;
import com.renvenia.ui.activity.PingLunListActivity;
import com.renvenia.ui.activity.TeachersShowTeacherFlipsDetailActivity;
import com.renvenia.ui.activity.WebViewActivity;
import com.renvenia.ui.activity.XiangCeDetailActivity;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.database.DatabaseHelper;
import net.pellato.android.duxue.entity.bean.Notification;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;
import net.pellato.android.duxue.module.home.circle.ClassCircleActivity;
import net.pellato.android.duxue.module.home.circle.PostClassCircleActivity;
import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The class circle, its comments and praise inbox, photo albums and favourites, from the
 * home category "Class circle" and the Mine tab.
 */
public class CircleJobsTest extends AppTest {

    /**
     * Login names of the two parents; both sign in with PASSWORD, and the circle shows them as
     * "Xiaoming Zhang" and "Lili Chen".
     */
    private static final String XIAOMING = "13900000001";
    private static final String LILI = "13900000002";
    private static final String PASSWORD = "parent123";
    /**
     * Texts of the two posts the class timeline holds before a test posts anything (the empty-post
     * test counts two). Rows and backend posts are found by matching these texts exactly.
     */
    private static final String RELAY = "Our class won the relay race!";
    private static final String DRAWING = "Lili's drawing of the school garden.";

    /**
     * A parent posts a picture and shares it, comments and deletes the comment, praises and takes
     * it back, favourites, and changes the cover; another parent sees the post, comments, and deletes a
     * post of her own.
     */
    @Test
    public void parentsPostCommentPraiseFavouriteAndDelete() throws Exception {
        // The gallery must hold the picture before the post screen opens, since pickPicture takes
        // the newest gallery picture.
        galleryPicture("sports.jpg");
        openCircle(XIAOMING);
        click(R.id.iv_top_bar_right);
        type(R.id.et_content, "Sports day!");
        pickPicture();
        view(R.id.isShareCheckBox).performClick();
        click(R.id.tv_top_bar_right);
        top(ClassCircleActivity.class);
        // post() is null until the post exists, and attachs stays empty until the upload ends;
        // hence the null check and the longer 10 s wait.
        waitFor("the picture uploaded", () -> post("Sports day!") != null
                && post("Sports day!").getAsJsonArray("attachs").size() == 1, 10000);

        // The header avatar leads to the signed-in parent's own album; follow lets the started
        // activity come up.
        header().findViewById(R.id.niv_avatar).performClick();
        follow(1000);
        clickItem(R.id.lv_album, "Sports day!");
        top(XiangCeDetailActivity.class).findViewById(R.id.rl_btn_share).performClick();
        // Sharing goes through a chooser, so the send intent is wrapped in EXTRA_INTENT. Its text
        // must end with the backend id of the new post.
        String shared = ((Intent) startedOutside().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.endsWith("footprint_id=" + post("Sports day!").get("id").getAsInt()));
        back();
        back();

        // RELAY starts with one comment, so after this one the backend holds two, and one again
        // after the delete.
        more(RELAY, R.id.ll_post_comment);
        type(R.id.et_comment, "What a race!");
        click(R.id.tv_comment_send);
        waitFor("the comment", () -> texts(row(RELAY)).contains("Xiaoming Zhang: What a race!"), 5000);
        assertEquals(2, post(RELAY).getAsJsonArray("comments").size());
        // Tapping one's own comment opens a choice dialog whose first choice deletes it.
        tapText(row(RELAY), ": What a race!");
        view(R.id.tv_choice_1).performClick();
        waitFor("the comment deleted", () -> !texts(row(RELAY)).contains("Xiaoming Zhang: What a race!"), 5000);
        assertEquals(1, post(RELAY).getAsJsonArray("comments").size());

        more(RELAY, R.id.ll_post_praise);
        // Lili's praise is already there, so praising lists both names; taking it back leaves the
        // single entry "Lili Chen".
        waitFor("the praise", () -> texts(row(RELAY)).contains("Xiaoming Zhang, Lili Chen"), 5000);
        assertTrue(post(RELAY).get("is_praise").getAsBoolean());
        more(RELAY, R.id.ll_post_praise);
        waitFor("the praise taken back", () -> texts(row(RELAY)).contains("Lili Chen"), 5000);
        assertFalse(post(RELAY).get("is_praise").getAsBoolean());
        // The popup's share item is the one that favourites the post, as is_favorite shows.
        more(RELAY, R.id.ll_post_share);
        waitFor("the favourite", () -> post(RELAY).get("is_favorite").getAsBoolean(), 5000);

        header().findViewById(R.id.niv_cover).performClick();
        view(R.id.tv_choice_1).performClick();
        // The cover change leaves the app for a content picker; the test feeds it a picture as the
        // picker's result.
        Intent picker = startedOutside();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        pickPictureFor(picker, galleryPicture("cover.jpg"));
        waitFor("the new cover", () -> "背景设置成功".equals(toast()), 5000);
        // The toast alone does not prove the upload, so the user's backend record must carry a
        // background path with this prefix.
        assertTrue(getFromStandIn("users/show?user_id=2001").get("background").getAsString().contains("background/2001-"));

        switchUserThroughSettings(LILI, PASSWORD);
        clickItem(R.id.gv_home_categories, "Class circle");
        waitFor("the other parent's post", () -> texts(view(R.id.lmlv_content)).contains("Sports day!"), 5000);
        // A post with one picture uses the single-picture view.
        assertEquals(View.VISIBLE, row("Sports day!").findViewById(R.id.iv_one_pic).getVisibility());
        more("Sports day!", R.id.ll_post_comment);
        type(R.id.et_comment, "Well done!");
        click(R.id.tv_comment_send);
        waitFor("her comment", () -> texts(row("Sports day!")).contains("Lili Chen: Well done!"), 5000);
        // On another parent's post the delete link is hidden but keeps its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, row("Sports day!").findViewById(R.id.tv_delete).getVisibility());
        row(DRAWING).findViewById(R.id.tv_delete).performClick();
        // tv_right confirms the delete dialog; post() then returns null because the post is gone
        // from the timeline.
        view(R.id.tv_right).performClick();
        waitFor("her post deleted", () -> !texts(view(R.id.lmlv_content)).contains(DRAWING), 5000);
        assertNull(post(DRAWING));
    }

    /**
     * A parent praises and comments on another's post; she finds both in the circle's inbox, opens
     * the comments and replies.
     */
    @Test
    public void authorFindsCommentInInboxAndReplies() throws Exception {
        openCircle(XIAOMING);
        // Praise plus comment should reach Lili as two pushed notifications.
        more(DRAWING, R.id.ll_post_praise);
        more(DRAWING, R.id.ll_post_comment);
        type(R.id.et_comment, "Beautiful flowers!");
        click(R.id.tv_comment_send);
        waitFor("the comment", () -> texts(row(DRAWING)).contains("Xiaoming Zhang: Beautiful flowers!"), 5000);

        switchUserThroughSettings(LILI, PASSWORD);
        // The count comes from the app's local notification table, filled only after Lili is
        // signed in, so the wait is longer.
        waitFor("the comment and praise pushed", () -> notifications() == 2, 10000);
        clickItem(R.id.gv_home_categories, "Class circle");
        waitFor("the new messages", () -> texts(header()).contains("2条新消息"), 5000);
        header().findViewById(R.id.ll_new_messages).performClick();
        follow(1000);
        top(MessageListActivity.class);
        List<String> inbox = texts(view(R.id.lv_list_message));
        // Both inbox rows show the author's name, once for the praise and once for the comment.
        assertEquals(inbox.toString(), 2, Collections.frequency(inbox, "Xiaoming Zhang"));
        clickItem(R.id.lv_list_message, "Xiaoming Zhang commented: Beautiful flowers!");
        top(PingLunListActivity.class);
        // In the comment list the post is the first shown row, holding its comments.
        waitFor("the comments", () -> texts(child(R.id.lmlv_content, 0)).contains("Xiaoming Zhang: Beautiful flowers!"), 5000);

        // Tapping Xiaoming's comment makes the next comment a reply to him, which is shown in the
        // reply format with a full-width colon.
        tapText(child(R.id.lmlv_content, 0), ": Beautiful flowers!");
        type(R.id.et_comment, "Thank you!");
        click(R.id.tv_comment_send);
        waitFor("the reply", () -> texts(child(R.id.lmlv_content, 0)).contains("Lili Chen回复Xiaoming Zhang：Thank you!"), 5000);
        // The reply is the second comment, after Xiaoming's, and names the replied-to user.
        JsonObject reply = post(DRAWING).getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("Thank you!", reply.get("detail").getAsString());
        assertEquals(2001, reply.getAsJsonObject("reply_user").get("id").getAsInt());

        // Backs out through however many screens are open until the main screen is on top.
        while (!(top() instanceof MainActivity)) {
            back();
        }
        clickItem(R.id.gv_home_categories, "Class circle");
        waitFor("the posts", () -> texts(view(R.id.lmlv_content)).contains(DRAWING), 5000);
        // Opening the inbox marks the messages read, so the header hides the new-messages bar.
        assertEquals(View.GONE, header().findViewById(R.id.ll_new_messages).getVisibility());
    }

    /**
     * A parent opens a teacher's album from the class circle, praises and comments on a photo; the
     * teacher finds the comment from her own album and deletes the photo.
     */
    @Test
    public void parentPraisesAlbumPhotoAndTeacherDeletesIt() throws Exception {
        openCircle(XIAOMING);
        // The RELAY row's avatar opens its author's profile, whose album holds the post.
        row(RELAY).findViewById(R.id.sniv_avatar).performClick();
        follow(1000);
        click(R.id.xiangce);
        top(AlbumListActivity.class);
        waitFor("the teacher's album", () -> texts(view(R.id.lv_album)).contains(RELAY), 5000);
        clickItem(R.id.lv_album, RELAY);
        top(XiangCeDetailActivity.class);
        click(R.id.rl_btn_praise);
        // The button's text changes once the praise is stored.
        waitFor("the praise", () -> texts(view(R.id.rl_btn_praise)).contains("已赞"), 5000);
        assertTrue(post(RELAY).get("is_praise").getAsBoolean());
        click(R.id.rl_btn_comment);
        top(PingLunListActivity.class);
        type(R.id.et_comment, "Well run!");
        click(R.id.tv_comment_send);
        waitFor("the comment", () -> texts(child(R.id.lmlv_content, 0)).contains("Xiaoming Zhang：Well run!"), 5000);

        // The teacher is the author of RELAY, so her own album holds it.
        switchUserThroughSettings("13800000001", "teacher123");
        mineTab();
        click(R.id.rl_photo_album);
        top(AlbumListActivity.class);
        waitFor("her album", () -> texts(view(R.id.lv_album)).contains(RELAY), 5000);
        clickItem(R.id.lv_album, RELAY);
        click(R.id.rl_btn_comment);
        waitFor("the parent's comment", () -> texts(child(R.id.lmlv_content, 0)).contains("Xiaoming Zhang: Well run!"), 5000);
        back();
        // More menu, first choice, then confirm: deleting the album photo removes the whole post
        // from the timeline.
        click(R.id.iv_top_bar_more);
        view(R.id.tv_choice_1).performClick();
        view(R.id.tv_right).performClick();
        follow(1000);
        top(AlbumListActivity.class);
        assertFalse(texts(view(R.id.lv_album)).contains(RELAY));
        assertNull(post(RELAY));
    }

    /** A parent favourites a post, a class video and an article, opens each from Mine, removes one. */
    @Test
    public void parentOpensAndRemovesFavourites() throws Exception {
        openCircle(XIAOMING);
        more(RELAY, R.id.ll_post_share);
        waitFor("the post favourited", () -> post(RELAY).get("is_favorite").getAsBoolean(), 5000);
        // The video and article favourites are made directly on the backend by id, not through the
        // UI.
        getFromStandIn("favorites/create_flip_favorite?relate_id=1601");
        getFromStandIn("favorites/create_class_article_favorite?relate_id=406");
        back();
        mineTab();
        click(R.id.rl_favorites);
        top(MyCollectionsListActivity.class);
        waitFor("the favourites", () -> texts(view(R.id.list)).containsAll(
                Arrays.asList(RELAY, "How to carry in addition", "This term's study plan")), 5000);
        // No favourites row shows the app's title string resource.
        assertFalse(texts(view(R.id.list)).contains(string(R.string.title)));

        clickItem(R.id.list, RELAY);
        top(PingLunListActivity.class);
        waitFor("the post", () -> texts(child(R.id.lmlv_content, 0)).contains(RELAY), 5000);
        // A post opened from favourites shows without the comment input bar.
        assertEquals(View.GONE, view(R.id.ll_comment).getVisibility());
        back();
        clickItem(R.id.list, "How to carry in addition");
        top(TeachersShowTeacherFlipsDetailActivity.class);
        // The video's title and favourited label may sit anywhere on the screen, so the whole
        // decor view is searched.
        waitFor("the video", () -> texts(top().getWindow().getDecorView()).containsAll(
                Arrays.asList("How to carry in addition", "已收藏")), 5000);
        back();
        clickItem(R.id.list, "This term's study plan");
        top(WebViewActivity.class);
        WebView page = view(R.id.msw_webview);
        // The article page is loaded with loadDataWithBaseURL; the shadow keeps the last call,
        // which is null until the page loads.
        waitFor("the article", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null
                && shadowOf(page).getLastLoadDataWithBaseURL().data.contains("This term's study plan"), 5000);
        back();

        // The row's right-hand control starts the removal and tv_right confirms it.
        row(R.id.list, "How to carry in addition").findViewById(R.id.item_right).performClick();
        view(R.id.tv_right).performClick();
        waitFor("the video removed", () -> !texts(view(R.id.list)).contains("How to carry in addition"), 5000);
        List<String> kinds = new ArrayList<>();
        for (JsonElement f : getFromStandIn("favorites/show_favorites").getAsJsonArray("favorite")) {
            kinds.add(f.getAsJsonObject().get("type").getAsString());
        }
        // After removal the backend lists the remaining favourites in this order: the post, then
        // the article.
        assertEquals(Arrays.asList("footprint", "class_article"), kinds);
    }

    /** A post with neither text nor picture is refused; a picture alone goes out under a default text. */
    @Test
    public void emptyPostIsRefusedAndPictureAloneGetsDefaultText() throws Exception {
        galleryPicture("garden.jpg");
        openCircle(XIAOMING);
        click(R.id.iv_top_bar_right);
        // Sending with neither text nor picture only shows a toast and stays on the post screen;
        // the backend still holds its two posts.
        click(R.id.tv_top_bar_right);
        top(PostClassCircleActivity.class);
        assertEquals("说点什么吧", toast());
        assertEquals(2, getFromStandIn("footprints/public_timeline?class_id=101").getAsJsonArray("footpoints").size());

        pickPicture();
        click(R.id.tv_top_bar_right);
        top(ClassCircleActivity.class);
        // A picture alone is posted under the app's default text, which is what post() looks for
        // here.
        waitFor("the picture uploaded", () -> post("分享图片") != null
                && post("分享图片").getAsJsonArray("attachs").size() == 1, 10000);
    }

    /** A post takes nine pictures at most: the picker refuses a tenth, and the grid loses its "add" slot. */
    @Test
    public void postTakesNinePicturesAtMost() throws Exception {
        // Ten gallery pictures, one more than a post may take.
        for (int i = 0; i < 10; i++) {
            galleryPicture("photo" + i + ".jpg");
        }
        openCircle(XIAOMING);
        click(R.id.iv_top_bar_right);
        pickPicture();
        // With one picture picked, grid slot 1 is the add slot; the first choice opens the album
        // picker.
        clickItemAt(R.id.gv_pictures, 1);
        click(R.id.tv_choice_1);
        // Tapping nine photos: the picker accepts eight (1 picked + 8 = 9) and refuses the ninth
        // with a toast.
        for (int i = 0; i < 9; i++) {
            clickItemAt(R.id.gv_photos, i);
        }
        assertEquals("最多只能选择8张图片", toast());
        assertEquals("完成(8/8)", text(R.id.tv_top_bar_right));
        click(R.id.tv_top_bar_right);
        AdapterView<?> grid = view(R.id.gv_pictures);
        waitFor("nine pictures", () -> grid.getCount() == 9, 5000);
        // With nine pictures the grid has no room left, so slot 8 holds a picture, not the add
        // placeholder.
        assertNotEquals(PostClassCircleActivity.ADD_PIC_PLACEHOLDER, grid.getAdapter().getItem(8).toString());
    }

    /** An upload the upload host refuses with the cached token is sent again once with a fresh token. */
    @Test
    public void refusedUploadIsRetriedWithFreshToken() throws Exception {
        galleryPicture("garden.jpg");
        openCircle(XIAOMING);
        // The upload config is cached per user under this key.
        String key = "circle_upload_config_" + Common.getInstance().getCurrentUserId();
        // A cached config whose token the upload host refuses; the current timestamp keeps the app
        // from treating it as expired before the upload.
        RoomGetUploadConfigResponse.UploadConfig stale = new JsonUtil<RoomGetUploadConfigResponse>().fromJson(
                "{\"upload_config\":{\"uptoken\":\"standin:revoked:e30=\",\"key_prefix\":\"footprint/2001/\",\"expires\":3600}}",
                RoomGetUploadConfigResponse.class.getName()).getUploadConfig();
        stale.setTimestamp(System.currentTimeMillis());
        CacheUtil.put(key, stale);

        click(R.id.iv_top_bar_right);
        type(R.id.et_content, "Our garden");
        pickPicture();
        click(R.id.tv_top_bar_right);
        waitFor("the picture uploaded", () -> post("Our garden") != null
                && post("Our garden").getAsJsonArray("attachs").size() == 1, 10000);
        // After the refusal the app fetched a new token and cached it in place of the refused one.
        assertNotEquals(stale.getUpToken(), CacheUtil.get(key, RoomGetUploadConfigResponse.UploadConfig.class).getUpToken());
        // The retried upload succeeded, so the row shows no failure icon.
        assertEquals(View.GONE, row("Our garden").findViewById(R.id.ic_failure).getVisibility());
    }

    /**
     * A post whose picture could not be read when it was sent shows as failed after the app restarts;
     * once the picture is readable again, a retry from the class circle uploads it.
     */
    @Test
    public void unsentPictureIsRetriedFromTheCircle() throws Exception {
        galleryPicture("garden.jpg");
        openCircle(XIAOMING);
        click(R.id.iv_top_bar_right);
        type(R.id.et_content, "Our garden");
        pickPicture();
        // The grid's first item is the picked picture's Uri; its bytes are saved and the file
        // removed so the upload cannot read it.
        File picked = new File(((Uri) ((AdapterView<?>) view(R.id.gv_pictures)).getAdapter().getItem(0)).getPath());
        byte[] bytes = java.nio.file.Files.readAllBytes(picked.toPath());
        assertTrue(picked.delete());
        click(R.id.tv_top_bar_right);
        // The post itself is created without its picture.
        waitFor("the post", () -> post("Our garden") != null, 5000);

        // After a restart the failed state must still show on the post's row.
        restart();
        clickItem(R.id.gv_home_categories, "Class circle");
        waitFor("the failed post", () -> texts(view(R.id.lmlv_content)).contains("Our garden")
                && row("Our garden").findViewById(R.id.ic_failure).getVisibility() == View.VISIBLE, 5000);
        // The file is written back before the retry so the upload can read it.
        java.nio.file.Files.write(picked.toPath(), bytes);
        row("Our garden").findViewById(R.id.ic_failure).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the picture uploaded", () -> post("Our garden").getAsJsonArray("attachs").size() == 1, 10000);
        // The circle is reopened so its rows are built anew and show the finished post.
        back();
        clickItem(R.id.gv_home_categories, "Class circle");
        waitFor("the post finished", () -> texts(view(R.id.lmlv_content)).contains("Our garden")
                && row("Our garden").findViewById(R.id.ic_failure).getVisibility() == View.GONE, 5000);
    }

    /** Logs in and opens the home category "Class circle" until the class's posts show. */
    private void openCircle(String user) {
        login(user, PASSWORD);
        clickItem(R.id.gv_home_categories, "Class circle");
        top(ClassCircleActivity.class);
        // RELAY showing proves the timeline loaded for the signed-in user.
        waitFor("the class's posts", () -> texts(view(R.id.lmlv_content)).contains(RELAY), 5000);
    }

    /** On the post screen: "add picture", "from the album", the newest picture, done. */
    private void pickPicture() {
        AdapterView<?> grid = view(R.id.gv_pictures);
        // The count is taken before picking; the same grid view is read after the album picker
        // returns, and it must hold one more picture.
        int before = grid.getCount();
        addFromAlbum(1);
        top(PostClassCircleActivity.class);
        waitFor("the picture picked", () -> grid.getCount() == before + 1, 5000);
    }

    /** The class circle's header (cover, avatar, new messages). */
    private View header() {
        ListView list = view(R.id.lmlv_content);
        // The header is list position 0 and is built anew with no recycled view, so it can be read
        // even when it is scrolled off screen.
        return list.getAdapter().getView(0, null, list);
    }

    /** The shown row of the class circle that shows the text. */
    private View row(String text) {
        return row(R.id.lmlv_content, text);
    }

    /** The shown row of a list that shows the text, scrolled to it when it lies below the shown ones. */
    private View row(int listId, String text) {
        ListView list = view(listId);
        // Two passes: search the shown rows, and if none matches, scroll to the text's position,
        // wait for layout and search again. A second miss scrolls once more and then fails with a
        // screen dump.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
            list.setSelection(positionOf(list, text));
            idle(100);
        }
        throw new AssertionError("no row shows " + text + "\n" + screen());
    }

    /** The shown row of a list at the index (rows that build themselves anew on every bind). */
    private View child(int listId, int index) {
        // Null when fewer rows are shown than the index asks for.
        return ((ListView) view(listId)).getChildAt(index);
    }

    /** Taps an item of the "..." popup of the post that shows the text. */
    private void more(String post, int item) {
        // The "..." icon opens a popup; tapInPopup taps its item by id.
        row(post).findViewById(R.id.iv_more).performClick();
        tapInPopup(item);
    }

    /** Taps the clickable part of a text (a name, a comment) shown under the view. */
    private void tapText(View root, String text) {
        // A styled TextView is tapped through the first ClickableSpan over the first occurrence of
        // the text; a TextView without such a span is not tapped.
        if (root instanceof TextView && ((TextView) root).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) root).getText();
            int at = spanned.toString().indexOf(text);
            ClickableSpan[] spans = at < 0 ? new ClickableSpan[0] : spanned.getSpans(at, at + text.length(), ClickableSpan.class);
            if (spans.length > 0) {
                spans[0].onClick(root);
                follow(300);
                return;
            }
        }
        // Otherwise the search goes into the first child whose texts contain the text, and only
        // that child; a miss there throws instead of trying siblings.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View child = ((ViewGroup) root).getChildAt(i);
                if (texts(child).toString().contains(text)) {
                    tapText(child, text);
                    return;
                }
            }
        }
        throw new AssertionError("nothing to tap on " + text + " in " + texts(root));
    }

    /** An activity the app started outside itself (a picker, the share sheet), taken off the queue. */
    private Intent startedOutside() {
        // Takes the for-result start from the top activity and also removes one entry from the
        // application's queue of started activities.
        ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started.intent;
    }

    /** The notifications the app keeps (pushed comments and praises among them). */
    private static long notifications() {
        // Counts every stored notification, whatever its kind; the SQLException is rethrown
        // unchecked so waitFor lambdas can call this.
        try {
            return DatabaseHelper.getInstance().getDao(Notification.class).countOf();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The post of class 101 with the text, as the stand-in shows it to the signed-in user; null if none. */
    private static JsonObject post(String detail) {
        try {
            // count=50 asks for up to 50 posts so a new post is not missed; the first post whose
            // detail equals the text exactly is returned.
            for (JsonElement f : getFromStandIn("footprints/public_timeline?class_id=101&count=50").getAsJsonArray("footpoints")) {
                if (detail.equals(f.getAsJsonObject().get("detail").getAsString())) {
                    return f.getAsJsonObject();
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
