/*
 * Maps the single article object of the reply into an Article bean, which is null when the key is
 * missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Article;

public class ShowSchoolIntroduceDetailResponse extends InterfaceResponse implements Serializable {
    @SerializedName("article")
    private Article article;

    public Article getArticle() {
        return article;
    }
}
