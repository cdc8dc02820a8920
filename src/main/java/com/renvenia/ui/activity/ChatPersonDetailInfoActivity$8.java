/*
 * Album row click handler. It opens AlbumListActivity and passes the activity's whole contact
 * under the "contact" key.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.module.mine.album.AlbumListActivity;

class ChatPersonDetailInfoActivity$8 implements View.OnClickListener
{

    ChatPersonDetailInfoActivity$8(ChatPersonDetailInfoActivity chatpersondetailinfoactivity)
    {
    	activity = chatpersondetailinfoactivity;
    }

	final ChatPersonDetailInfoActivity activity;
    @Override
    public void onClick(View arg0)
    {
        android.content.Intent intent = new Intent();
        intent.setClass(activity, AlbumListActivity.class);
        // The field contact is read at click time, so once bindContact has run it carries the
        // server name, type and avatar.
        intent.putExtra("contact", activity.contact);
        activity.startActivity(intent);
    }
}
