/*
 * Gson reads the "comment" key into the Comment type nested in the Footprint bean. The field stays
 * null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Footprint;

public class CommentsCreateFootprintCommentResponse extends InterfaceResponse implements Serializable {
    @SerializedName("comment")
    private Footprint.Comment comment;

    public Footprint.Comment getComment() {
        return comment;
    }

    public void setComment(Footprint.Comment comment) {
        this.comment = comment;
    }
}
