/*
 * Avatar click handler that bindContact attaches. It opens ShowWebImageActivity with the large
 * avatar URL of the Contact it was built with, which is the server copy and not the activity's
 * field.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import net.pellato.android.duxue.entity.bean.Contact;

class ChatPersonDetailInfoActivity$2 implements View.OnClickListener
{

    ChatPersonDetailInfoActivity$2(ChatPersonDetailInfoActivity chatpersondetailinfoactivity, Contact contact1)
    {
    	activity = chatpersondetailinfoactivity;
    	contact = contact1;
    }

	final ChatPersonDetailInfoActivity activity;
	final Contact contact;
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, ShowWebImageActivity.class);
        // When there is no avatar or its large URL is empty, the extra is still sent as an empty
        // string rather than left out.
        String imageUrl = "";
        if(contact.getAvatar() != null && !TextUtils.isEmpty(contact.getAvatar().getLarge()))
            imageUrl = contact.getAvatar().getLarge();
        
        intent.putExtra("image", imageUrl);
        activity.startActivity(intent);
    }
}
