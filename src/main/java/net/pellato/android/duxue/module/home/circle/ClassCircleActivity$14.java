/*
 * Receives the server reply to deleting a footprint and removes that footprint from the activity's
 * list, then refreshes the adapter and calls deleteFootprintsByDateline with the deleted item. The
 * position and id recorded with the request let it remove by index when the list still lines up,
 * or search by id otherwise. Cached results go to an empty handler, and errors become a toast.
 */
package net.pellato.android.duxue.module.home.circle;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.Iterator;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.response.ResultResponse;

class ClassCircleActivity$14 implements ResponseListener {
    final ClassCircleActivity activity;
    final Footprint footprint;
    final int footprintId;
    final int position;

    ClassCircleActivity$14(ClassCircleActivity activity, int position, int footprintId, Footprint footprint) {
        this.activity = activity;
        this.position = position;
        this.footprintId = footprintId;
        this.footprint = footprint;
    }

    @Override
    public void onCache(Object responseResult) {
        handleDeleteFootprintResult((ResultResponse) responseResult);
    }

    @Override
    public void onStart() {
    }

    public void handleDeleteFootprintResult(ResultResponse responseResult) {
    }

    @Override
    public void onSuccess(Object responseResult) {
        onDeleteFootprintSuccess((ResultResponse) responseResult);
    }

    public void onDeleteFootprintSuccess(ResultResponse responseResult) {
        // Does nothing once the activity is finishing or the list is null or empty, so a late
        // reply leaves a closing screen untouched.
        if (!this.activity.isFinishing() && this.activity.footprints != null && this.activity.footprints.size() > 0) {
            Iterator it;
            Footprint item;
            // Index removal is used only when position + 1 is below the list size and the item at
            // position still has footprintId; for example, with 5 items and position 4, 5 <= 5
            // holds, so the id search runs instead.
            if (this.activity.footprints.size() <= this.position + 1 || ((Footprint) this.activity.footprints.get(this.position)).getId() != this.footprintId) {
                it = this.activity.footprints.iterator();
                while (it.hasNext()) {
                    item = (Footprint) it.next();
                    if (item.getId() == this.footprintId) {
                        this.activity.footprints.remove(item);
                        // Stops at the first id match so the iterator never advances after the
                        // list has changed.
                        break;
                    }
                }
            } else {
                this.activity.footprints.remove(this.position);
            }
            this.activity.adapter.notifyDataSetChanged();
            this.activity.deleteFootprintsByDateline(this.footprint);
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (error instanceof CustomError) {
            CustomError customError = (CustomError) error;
            // The server message is shown only when every object in the chain exists and the text
            // is non-empty; every other case shows the generic network error.
            if (customError != null && customError.getResponse() != null && customError.getResponse().getError() != null
                    && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish2() {
    }
}
