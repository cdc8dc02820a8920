/*
 * Handles the reply to cancelling a praise. When the status is true and the activity is not
 * finishing, it rebuilds the current user's display name in the form that new praises store. It
 * then finds the footprint by id, removes the first praise whose user screen name equals that
 * name, refreshes the adapter and shows a cancel toast. Cached results go to an empty handler, and
 * errors become a toast.
 */
package net.pellato.android.duxue.module.home.circle;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

class ClassCircleActivity$24 implements ResponseListener {
    final ClassCircleActivity activity;
    final Footprint footprint;

    ClassCircleActivity$24(ClassCircleActivity activity, Footprint footprint) {
        this.activity = activity;
        this.footprint = footprint;
    }

    @Override
    public void onCache(Object responseResult) {
        handleCancelPraiseResult((ResultResponse) responseResult);
    }

    @Override
    public void onStart() {
    }

    public void handleCancelPraiseResult(ResultResponse responseResult) {
    }

    @Override
    public void onSuccess(Object responseResult) {
        onPraiseCancelled((ResultResponse) responseResult);
    }

    public void onPraiseCancelled(ResultResponse responseResult) {
        if (!this.activity.isFinishing() && responseResult.isStatus()) {
            String currentUserName = Common.getInstance().getCurrentUser().getScreenName();
            // For user type 1 the teacher suffix string is appended unless the name already
            // contains it, so a name without the suffix becomes name plus suffix; this matches the
            // name that onPraiseAdded in ClassCircleActivity$25 stores.
            if (Common.getInstance().getCurrentUser().getType() == 1 && !Common.getInstance().getCurrentUser().getScreenName().contains(this.activity.getResources().getString(R.string.teacher))) {
                currentUserName = currentUserName + this.activity.getResources().getString(R.string.teacher);
            }
            if (this.activity.footprints != null) {
                // The labeled break leaves both loops right after the removal, so j is never used
                // on the shortened list and at most one praise is removed.
                outer:
                for (int i = 0; i < this.activity.footprints.size(); i++) {
                    if (((Footprint) this.activity.footprints.get(i)).getId() == this.footprint.getId()) {
                        for (int j = 0; j < ((Footprint) this.activity.footprints.get(i)).getPraises().size(); j++) {
                            if (((Footprint.Praise) ((Footprint) this.activity.footprints.get(i)).getPraises().get(j)).getUser().getScreenName().equals(currentUserName)) {
                                ((Footprint) this.activity.footprints.get(i)).getPraises().remove(j);
                                this.activity.adapter.notifyDataSetChanged();
                                break outer;
                            }
                        }
                    }
                }
            }
            // The toast appears whenever the status is true, even when no matching praise was
            // found in the list.
            GravityToast.show(MyApplication.getInstance(), (int) R.string.cancel_zan, 0, 17);
        }
    }

    @Override
    public void onError(VolleyError error) {
        if (error instanceof CustomError) {
            InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
            Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish2() {
    }
}
