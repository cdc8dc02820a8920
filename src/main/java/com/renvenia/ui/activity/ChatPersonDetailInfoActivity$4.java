/*
 * Click handler for the growth-file entry. It opens GrowthFileActivity and passes the server
 * contact's id and screen name under the student keys.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.module.mine.growthfile.GrowthFileActivity;

class ChatPersonDetailInfoActivity$4 implements View.OnClickListener
{

    ChatPersonDetailInfoActivity$4(ChatPersonDetailInfoActivity chatpersondetailinfoactivity, Contact contact1)
    {
    	activity = chatpersondetailinfoactivity;
    	contact = contact1;
    }

	final ChatPersonDetailInfoActivity activity;
	final Contact contact;
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, GrowthFileActivity.class);
        intent.putExtra("student_id", contact.getId());
        // The name is sent along with the id, so the opened screen gets both from this one
        // Contact.
        intent.putExtra("student_name", contact.getScreenName());
        activity.startActivity(intent);
    }
}
