/*
 * Handles the server reply to deleting a comment on a footprint by removing the matching comment
 * from the activity's in-memory footprint list and refreshing the adapter. onSuccess casts the
 * result to ResultResponse and delegates to onDeleteCommentSuccess, while onCache delegates to a
 * handler with an empty body, so a cached result changes nothing. Errors become a short toast that
 * uses the server's message when one is present.
 */
package net.pellato.android.duxue.module.home.circle;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Footprint;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.entity.response.ResultResponse;

class ClassCircleActivity$11 implements ResponseListener {
    final ClassCircleActivity activity;
    final Footprint.Comment comment;
    final Footprint footprint;

    ClassCircleActivity$11(ClassCircleActivity activity, Footprint footprint, Footprint.Comment comment) {
        this.activity = activity;
        this.footprint = footprint;
        this.comment = comment;
    }

    @Override
    public void onCache(Object responseResult) {
        handleDeleteCommentResult((ResultResponse) responseResult);
    }

    @Override
    public void onStart() {
    }

    public void handleDeleteCommentResult(ResultResponse responseResult) {
    }

    @Override
    public void onSuccess(Object responseResult) {
        onDeleteCommentSuccess((ResultResponse) responseResult);
    }

    public void onDeleteCommentSuccess(ResultResponse responseResult) {
        // Footprints are matched by id, not by reference, so the footprint captured with the
        // request still matches a list entry that is a different instance with the same id.
        for (Footprint footprint : this.activity.footprints) {
            if (this.footprint.getId() == footprint.getId()) {
                if (footprint.getComments() != null && !footprint.getComments().isEmpty()) {
                    for (Footprint.Comment comment : footprint.getComments()) {
                        if (comment.getId() == this.comment.getId()) {
                            // Returning right after the remove leaves the for-each loop before its
                            // iterator steps again over the modified list, which would otherwise
                            // throw ConcurrentModificationException.
                            footprint.getComments().remove(comment);
                            this.activity.adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                // Ids are treated as unique: once the footprint is found the search stops, whether
                // or not the comment was in its list.
                return;
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Falls back to the generic network-error string unless the error is a CustomError that
        // carries both a response and an error object.
        if (error instanceof CustomError && ((CustomError) error).getResponse() != null
                && ((CustomError) error).getResponse().getError() != null) {
            InterfaceResponse interfaceResponse = ((CustomError) error).getResponse();
            Toast.makeText(MyApplication.getInstance(), interfaceResponse.getError().getError(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFinish2() {
    }
}
