/*
 * Gson-mapped model of an article; each field is filled from the JSON key in its @SerializedName.
 * Serializing an Article with a non-null cover also requires the cover's type to be Serializable.
 * Only the detail field has a setter.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;

/**
 * An article of a school channel; the cover has the shape of a home category's cover.
 */
public class Article implements Serializable {
    /**
     * Gson skips absent keys, so a missing id leaves 0, and missing text fields stay null.
     */
    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("subtitle")
    private String subtitle;

    @SerializedName("cover")
    private AppShowAppHomeResponse.Category.Cover cover;

    /**
     * A missing dateline likewise leaves 0.
     */
    @SerializedName("dateline")
    private long dateline;

    @SerializedName("display_time")
    private String displayTime;

    @SerializedName("detail")
    private String detail;

    @SerializedName("link")
    private String link;

    @SerializedName("article_url")
    private String articleUrl;

    @SerializedName("article_type")
    private String articleType;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public AppShowAppHomeResponse.Category.Cover getCover() {
        return cover;
    }

    public long getDateline() {
        return dateline;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * The only setter, so detail alone can be filled in or replaced after parsing.
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getLink() {
        return link;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getArticleType() {
        return articleType;
    }
}
