/*
 * Handles the reply to the user-detail request that the activity sends from loadUserInfo. A fresh
 * server result copies the background onto the activity's contact and then hands the returned
 * Contact to bindContact, which fills the profile views. A cached result goes to an empty handler
 * and changes nothing. Errors become short toasts.
 */
package com.renvenia.ui.activity;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.InterfaceResponse;

class ChatPersonDetailInfoActivity$1 implements ResponseListener
{
    
    ChatPersonDetailInfoActivity$1(ChatPersonDetailInfoActivity chatpersondetailinfoactivity)
    {
        activity = chatpersondetailinfoactivity;
    }

    @Override
    public void onSuccess(Object obj)
    {
    	// The server result is passed on as a Contact; any other type would fail at this cast.
    	applyContact((Contact)obj);
    }

    @Override
    public void onCache(Object obj)
    {
    	onContactReceived((Contact)obj);
    }

    @Override
    public void onStart()
    {
    }
    
    final ChatPersonDetailInfoActivity activity;
    public void onContactReceived(Contact contact)
    {
    }
    public void applyContact(Contact contact)
    {
        // A null result leaves the screen as initViews drew it from the intent's contact.
        if(contact != null)
        {
        	activity.contact.setBackground(contact.getBackground());
        	activity.bindContact(contact);
        }
    }

    @Override
    public void onError(VolleyError volleyerror)
    {
        if(volleyerror instanceof CustomError)
        {
            InterfaceResponse interfaceresponse = ((CustomError)volleyerror).getResponse();
            // Server error code 31002 is skipped without a toast. Every other server error shows
            // the message text the server sent.
            if(interfaceresponse.getError().getErrorCode() != 31002)
                Toast.makeText(MyApplication.getInstance(), interfaceresponse.getError().getError(), 0).show();
        } else
        {
            // A failure that is not a CustomError has no server message, so the generic
            // internet-error string is shown instead.
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, 0).show();
        }
    }

    @Override
    public void onFinish2()
    {
    }
}
