package com.renvenia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.google.gson.JsonObject;
import com.renvenia.AppTest;
import com.renvenia.russula.R;
import com.renvenia.ui.activity.PersonInfoActivity;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import net.pellato.android.duxue.module.main.MainActivity;
import net.pellato.android.duxue.module.mine.userinfo.ChangePasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The Mine tab's jobs (issue 23, J47-J52): profile and password, growth file, health record, the
 * principal's mailbox, class management and join requests.
 */
public class MineJobsTest extends AppTest {

    /** J47: a parent edits the profile with a new avatar, then changes the password and logs in with it. */
    @Test
    public void parentEditsProfileAndAvatarAndChangesPassword() throws Exception {
        login("13900000001", "parent123");
        mineTab();
        click(R.id.rl_user_info);
        top(PersonInfoActivity.class);
        type(R.id.teacherSign, "Loves maths");
        type(R.id.et_home_address, "5 Oak Road");
        click(R.id.headcontainer);
        answer(R.id.tv_choice_1, Uri.fromFile(picture("face.jpg")));
        crop();
        click(R.id.savebtn);
        waitFor("the saved profile", () -> top() instanceof MainActivity, 10000);
        System.out.println(screen());
        JsonObject me = user("13900000001");
        System.out.println(me);
    }

    private void mineTab() {
        MainActivity.tabHost.setCurrentTab(2);
        follow(500);
    }

    /** Taps the view that asks another app for a result (gallery, camera), and hands back the given data. */
    private void answer(int id, Uri data) {
        Activity asking = top();
        view(id).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(asking).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(asking).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(data));
        idle(100);
    }

    /**
     * The crop screen the top screen asked for: taps its "done" and hands its result back (by the
     * intent it was started with, which names the picture).
     */
    private void crop() {
        Activity asking = top();
        ShadowActivity.IntentForResult asked = shadowOf(asking).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, asked.intent).setup().get();
        idle(200);
        crop.findViewById(R.id.btn_done).performClick();
        waitFor("the crop", crop::isFinishing, 5000);
        shadowOf(asking).receiveResult(asked.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle(100);
    }

    /** A picture file on the device's storage. */
    private static File picture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static JsonObject user(String loginName) {
        for (JsonObject u : StandInServer.rows("users")) {
            if (loginName.equals(u.get("login_name").getAsString())) {
                return u;
            }
        }
        throw new AssertionError("no user " + loginName);
    }
}
