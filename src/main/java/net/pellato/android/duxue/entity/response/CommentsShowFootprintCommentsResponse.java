/*
 * Gson parses the "comments" key into a Collection of Footprint.Comment objects. The shape matches
 * CommentsShowArticleCommentsResponse field for field.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Footprint;

public class CommentsShowFootprintCommentsResponse extends InterfaceResponse implements Serializable {
    @SerializedName("comments")
    private Collection<Footprint.Comment> comments;

    public Collection<Footprint.Comment> getComments() {
        return comments;
    }

    public void setComments(Collection<Footprint.Comment> comments) {
        this.comments = comments;
    }
}
