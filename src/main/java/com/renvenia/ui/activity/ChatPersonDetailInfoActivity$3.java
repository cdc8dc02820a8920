/*
 * Click handler for the health-record entry. It opens HealthRecordActivity for the contact that
 * bindContact was given.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.view.View;

import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.module.mine.healthrecord.HealthRecordActivity;

class ChatPersonDetailInfoActivity$3 implements View.OnClickListener
{

    ChatPersonDetailInfoActivity$3(ChatPersonDetailInfoActivity chatpersondetailinfoactivity, Contact contact1)
    {
    	activity = chatpersondetailinfoactivity;
    	contact = contact1;
    }

	final ChatPersonDetailInfoActivity activity;
	final Contact contact;
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, HealthRecordActivity.class);
        // The id comes from the server copy captured at construction. bindContact never copies the
        // id into the activity's field.
        intent.putExtra("user_id", contact.getId());
        activity.startActivity(intent);
    }
}
