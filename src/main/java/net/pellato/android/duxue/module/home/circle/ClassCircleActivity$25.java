/*
 * Handles the reply to adding a praise. It builds a local Footprint.Praise from the response and
 * the logged-in user, appends it to the footprint at the captured position, refreshes the adapter
 * and shows a success toast. Cached results go to an empty handler, and errors become a toast.
 */
package net.pellato.android.duxue.module.home.circle;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.widget.GravityToast;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.PraisesCreateFootprintPraiseResponse;
import net.pellato.android.duxue.entity.response.UsersShowResponse;

class ClassCircleActivity$25 implements ResponseListener {
    final ClassCircleActivity activity;
    final int position;

    ClassCircleActivity$25(ClassCircleActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onCache(Object responseResult) {
        handleAddPraiseResult((PraisesCreateFootprintPraiseResponse) responseResult);
    }

    @Override
    public void onStart() {
    }

    public void handleAddPraiseResult(PraisesCreateFootprintPraiseResponse responseResult) {
    }

    @Override
    public void onSuccess(Object responseResult) {
        onPraiseAdded((PraisesCreateFootprintPraiseResponse) responseResult);
    }

    public void onPraiseAdded(PraisesCreateFootprintPraiseResponse responseResult) {
        if (!this.activity.isFinishing() && responseResult.getPraise() != null) {
            PraisesCreateFootprintPraiseResponse.Praise resPraise = responseResult.getPraise();
            // Praise is an inner class, so a throwaway Footprint instance serves as its enclosing
            // object; only the praise id comes from the response.
            Footprint.Praise praise = new Footprint().new Praise();
            praise.setId(resPraise.getPraiseId());
            // The praise's user is assembled from the logged-in account: its id, the display name
            // built below and only the small avatar.
            UsersShowResponse user = new UsersShowResponse();
            user.setId(Common.getInstance().getCurrentUserId());
            String currentUserName = Common.getInstance().getCurrentUser().getScreenName();
            // User type 1 gets the teacher suffix appended unless it is already present;
            // ClassCircleActivity$24 compares against this same form when it removes a praise, so
            // both must stay in step.
            if (Common.getInstance().getCurrentUser().getType() == 1 && !Common.getInstance().getCurrentUser().getScreenName().contains(this.activity.getResources().getString(R.string.teacher))) {
                currentUserName = currentUserName + this.activity.getResources().getString(R.string.teacher);
            }
            user.setScreenName(currentUserName);
            UsersShowResponse.Avatar avatar = new UsersShowResponse().new Avatar();
            avatar.setSmall(Common.getInstance().getCurrentUser().getAvatar().getSmall());
            user.setAvatar(avatar);
            praise.setUser(user);
            // Creates the praises list lazily so that the first praise on a footprint can be
            // appended.
            if (((Footprint) this.activity.footprints.get(this.position)).getPraises() == null) {
                ((Footprint) this.activity.footprints.get(this.position)).setPraises(new ArrayList());
            }
            ((Footprint) this.activity.footprints.get(this.position)).getPraises().add(praise);
            this.activity.adapter.notifyDataSetChanged();
            GravityToast.show(MyApplication.getInstance(), (int) R.string.zan_success, 0, 17);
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
