/*
 * Handles the reply to the footprint timeline request from loadFootprints. A cached response and a
 * fresh server response both go to showFootprintImages. When both arrive, whichever comes later
 * redraws the image slots over the earlier one. Unlike the user-detail listener, every server
 * error shows its message and no error code is exempt. Non-server failures show the generic
 * internet-error text. onStart and onFinish2 do nothing, so no progress indicator appears.
 */
package com.renvenia.ui.activity;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;

class ChatPersonDetailInfoActivity$6 implements ResponseListener
{

    ChatPersonDetailInfoActivity$6(ChatPersonDetailInfoActivity chatpersondetailinfoactivity)
    {
    	activity = chatpersondetailinfoactivity;
    }

	final ChatPersonDetailInfoActivity activity;
    @Override
    public void onSuccess(Object obj) {

        // The fresh server result; the cast assumes the request delivers a
        // FootprintsHomeTimeLineResponse.
        onFootprintsRefreshed((FootprintsHomeTimeLineResponse)obj);
    }

    @Override
    public void onCache(Object obj) {

        // The cached result takes the same path as the fresh one, so stored images can appear
        // before the network answers.
        onFootprintsLoaded((FootprintsHomeTimeLineResponse)obj);
    }


    @Override
    public void onError(VolleyError volleyerror)
    {
        if(volleyerror instanceof CustomError)
        {
            InterfaceResponse interfaceresponse = ((CustomError)volleyerror).getResponse();
            // Any server error code is shown, because there is no exempt code check here.
            Toast.makeText(MyApplication.getInstance(), interfaceresponse.getError().getError(), 0).show();
        } else
        {
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, 0).show();
        }
    }

    @Override
    public void onFinish2()
    {
    }

    @Override
    public void onStart()
    {
    }
    
    public void onFootprintsLoaded(FootprintsHomeTimeLineResponse footprintshometimelineresponse)
    {
    	// showFootprintImages checks for a null response or an empty list, so these handlers pass
    	// the result through unchecked.
    	activity.showFootprintImages(footprintshometimelineresponse);
    }

    public void onFootprintsRefreshed(FootprintsHomeTimeLineResponse footprintshometimelineresponse)
    {
    	activity.showFootprintImages(footprintshometimelineresponse);
    }
}
