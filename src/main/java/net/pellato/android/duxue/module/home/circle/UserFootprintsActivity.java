/*
 * Reuses AlbumListActivity to list one user's posts: the id comes from "user_id" or the current
 * user, with its own title, and the message list optionally opens on top.
 */
package net.pellato.android.duxue.module.home.circle;

import android.content.Intent;
import android.os.Bundle;

import com.renvenia.russula.R;
import com.renvenia.ui.activity.MessageListActivity;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

public class UserFootprintsActivity extends AlbumListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The class circle's new-messages row: its comments and praises open on top of the posts.
        if (savedInstanceState == null && getIntent().getBooleanExtra("show_notifications", false)) {
            startActivity(new Intent(this, MessageListActivity.class));
        }
    }

    @Override
    protected int readUserId() {
        // Without a "user_id" extra, the current user's footprints are shown.
        return getIntent().getIntExtra("user_id", Common.getInstance().getCurrentUserId());
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.user_footprints_title);
    }
}
