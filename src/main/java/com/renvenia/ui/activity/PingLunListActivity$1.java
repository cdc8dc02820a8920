/*
 * Handles the reply to the request that loads one footprint by its link, and turns the
 * swipe-refresh spinner on and off around that request. A fresh or cached reply that contains a
 * footprint replaces the activity's shared footprints list with that single footprint and tells
 * the adapter to redraw. A null reply, or one without a footprint, shows a no-data toast instead.
 * Errors that carry a server reply show that reply's message, and any other error shows a generic
 * network message.
 */
package com.renvenia.ui.activity;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ShowFootprintByLinkResponse;

class PingLunListActivity$1 implements ResponseListener<ShowFootprintByLinkResponse> {

    /**
     * The activity whose list, adapter, refresh view and context every callback here uses.
     */
    final PingLunListActivity activity;

    PingLunListActivity$1(PingLunListActivity pingluncontainer) {
        this.activity = pingluncontainer;
    }

    @Override
    public void onSuccess(ShowFootprintByLinkResponse result) {
        applyFootprintResponse(result);
    }

    @Override
    public void onCache(ShowFootprintByLinkResponse result) {
        applyFootprint(result);
    }

    @Override
    public void onStart() {
        // onStart turns the spinner on and onFinish2 turns it off, so the spinner spans the whole
        // request.
        activity.swipeRefresh.setRefreshing(true);
    }

    public void applyFootprint(ShowFootprintByLinkResponse response) {
        if (response != null && response.getFootpoint() != null)
        {
            // Clearing first keeps the list at exactly one footprint, so footprints.get(0), which
            // the refresh and delete handlers read, is always this one.
            activity.footprints.clear();
            activity.footprints.add(response.getFootpoint());
            activity.adapter.notifyDataSetChanged();
        } else
        {
            Toast.makeText(activity.context, R.string.no_data, Toast.LENGTH_SHORT).show();
        }
    }

    public void applyFootprintResponse(ShowFootprintByLinkResponse response) {
        if (response != null && response.getFootpoint() != null)
        {
            activity.footprints.clear();
            activity.footprints.add(response.getFootpoint());
            activity.adapter.notifyDataSetChanged();
        } else
        {
            Toast.makeText(activity.context, R.string.no_data, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (error instanceof CustomError)
        {
            // A CustomError carries the parsed server reply, and the nested error text is shown as
            // it stands.
            InterfaceResponse response = ((CustomError)error).getResponse();
            Toast.makeText(MyApplication.getInstance(), response.getError().getError(), Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish2() {
        activity.swipeRefresh.setRefreshing(false);
    }
}
