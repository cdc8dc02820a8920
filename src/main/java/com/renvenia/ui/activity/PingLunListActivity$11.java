/*
 * Handles the reply to a comment-delete request. A fresh, non-null reply resets the adapter to
 * page 1 and reloads the comments for the first footprint. It reuses the view, layout and holder
 * that the adapter last stored. Cached replies, start and finish do nothing, and errors show
 * either the server's message or a generic network message.
 */
package com.renvenia.ui.activity;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

class PingLunListActivity$11 implements ResponseListener<ResultResponse> {

    final PingLunListActivity activity;

    PingLunListActivity$11(PingLunListActivity pingluncontainer) {
        this.activity = pingluncontainer;
    }

    @Override
    public void onSuccess(ResultResponse result) {
        onDeleteSuccess(result);
    }

    @Override
    public void onCache(ResultResponse result) {
        onDeleteResponse(result);
    }

    @Override
    public void onStart() {
    }

    public void onDeleteResponse(ResultResponse response) {
    }

    /**
     * Only fresh replies arrive here. A null reply skips the reload, so the list stays as it was.
     */
    public void onDeleteSuccess(ResultResponse response) {
        if (response != null)
        {
            // Resetting to page 1 before the reload makes loadComments fetch from the first page
            // again.
            activity.adapter.page = 1;
            activity.adapter.loadComments(activity.adapter.currentView, activity.footprints.get(0), activity.adapter.currentLayout, activity.adapter.currentHolder);
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (error instanceof CustomError)
        {
            InterfaceResponse response = ((CustomError)error).getResponse();
            Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish2() {
    }
}
