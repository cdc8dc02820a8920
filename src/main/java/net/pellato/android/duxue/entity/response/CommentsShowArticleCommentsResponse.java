/*
 * Gson parses the "comments" key into a Collection of Footprint.Comment objects. This uses the
 * same element type and key as CommentsShowFootprintCommentsResponse.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Footprint;

public class CommentsShowArticleCommentsResponse extends InterfaceResponse implements Serializable {
    @SerializedName("comments")
    private Collection<Footprint.Comment> comments;

    public Collection<Footprint.Comment> getComments() {
        return comments;
    }

    public void setComments(Collection<Footprint.Comment> comments) {
        this.comments = comments;
    }
}
