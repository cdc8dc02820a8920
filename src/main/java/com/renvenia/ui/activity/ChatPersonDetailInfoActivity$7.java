/*
 * Avatar click handler set by initViews. It reads the activity's contact when the click happens,
 * not a copy taken earlier. It stays in place only until bindContact replaces it.
 */
package com.renvenia.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

class ChatPersonDetailInfoActivity$7 implements View.OnClickListener
{

    ChatPersonDetailInfoActivity$7(ChatPersonDetailInfoActivity chatpersondetailinfoactivity)
    {
    	activity = chatpersondetailinfoactivity;
    }

	final ChatPersonDetailInfoActivity activity;
    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity, ShowWebImageActivity.class);
        String imageUrl = "";
        // Falls back to an empty string when the contact has no avatar or no large URL; the extra
        // is always sent.
        if(activity.contact.getAvatar() != null && !TextUtils.isEmpty(activity.contact.getAvatar().getLarge()))
            imageUrl = activity.contact.getAvatar().getLarge();
        intent.putExtra("image", imageUrl);
        activity.startActivity(intent);
    }
}
