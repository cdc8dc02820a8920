/*
 * A reply holding one article under the JSON key "article", read through getArticle.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppShowArticleResponse extends InterfaceResponse implements Serializable {
    public static class Article extends net.pellato.android.duxue.entity.bean.Article {
    }

    @SerializedName("article")
    private Article article;

    /**
     * This stays null when the parsed JSON has no "article" key.
     */
    public Article getArticle() {
        return article;
    }
}
