/*
 * Maps the articles array into Article beans.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.Article;

public class ShowArticlesListResponse extends InterfaceResponse implements Serializable {
    /**
     * An absent articles key leaves null rather than an empty list.
     */
    @SerializedName("articles")
    private List<Article> articles;

    public List<Article> getArticles() {
        return articles;
    }
}
