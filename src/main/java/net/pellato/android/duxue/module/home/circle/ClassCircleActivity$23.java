/*
 * Handles the reply to posting a comment. On success it appends the comment from the response to
 * the footprint at the captured position, clears the comment input and refreshes the adapter, so
 * the list is not reloaded. onCache forwards to an empty handler, and errors become a toast.
 */
package net.pellato.android.duxue.module.home.circle;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import java.util.ArrayList;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;

class ClassCircleActivity$23 implements ResponseListener {
    final ClassCircleActivity activity;
    /**
     * Index into activity.footprints taken when the comment was sent; the success path uses it
     * directly, so it must still point at the same footprint when the reply arrives.
     */
    final int position;

    ClassCircleActivity$23(ClassCircleActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onCache(Object responseResult) {
        handleCommentAdded((CommentsCreateFootprintCommentResponse) responseResult);
    }

    @Override
    public void onStart() {
    }

    public void handleCommentAdded(CommentsCreateFootprintCommentResponse responseResult) {
    }

    @Override
    public void onSuccess(Object responseResult) {
        onCommentAdded((CommentsCreateFootprintCommentResponse) responseResult);
    }

    public void onCommentAdded(CommentsCreateFootprintCommentResponse responseResult) {
        if (!this.activity.isFinishing() && responseResult.getComment() != null) {
            // Creates the comments list on the first comment so that the add below has a list to
            // append to.
            if (((Footprint) this.activity.footprints.get(this.position)).getComments() == null) {
                ((Footprint) this.activity.footprints.get(this.position)).setComments(new ArrayList());
            }
            ((Footprint) this.activity.footprints.get(this.position)).getComments().add(responseResult.getComment());
            this.activity.resetCommentInput();
            this.activity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(VolleyError error) {
        // For a CustomError the server's message is shown directly; any other error shows the
        // generic network string.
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
