/*
 * Send-message handler. It opens the chat with the activity's merged contact, then closes this
 * screen.
 */
package com.renvenia.ui.activity;

import android.view.View;

import net.pellato.android.duxue.module.chat.ChatActivity;
import net.pellato.android.duxue.module.chat.ContactsActivity;

class ChatPersonDetailInfoActivity$5 implements View.OnClickListener
{

    ChatPersonDetailInfoActivity$5(ChatPersonDetailInfoActivity chatpersondetailinfoactivity)
    {
    	activity = chatpersondetailinfoactivity;
    }

	final ChatPersonDetailInfoActivity activity;
    @Override
    public void onClick(View view)
    {
    	ChatActivity.start(activity, activity.contact);
        // ContactsActivity.instance is a static reference. It is finished only when set, so both
        // it and this screen leave the back stack after the chat opens.
        if(null != ContactsActivity.instance)
            ContactsActivity.instance.finish();
        activity.finish();
    }
}
