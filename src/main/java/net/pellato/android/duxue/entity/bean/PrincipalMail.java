/*
 * Gson model of a mail's detail. Two inner classes hold the "attach_list" entries and the
 * "reply_list" entries. The lists are null when the JSON lacks their keys, and replyList can be
 * replaced through its setter.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A mail to the principal as the detail screen shows it, with its pictures and replies.
 */
public class PrincipalMail implements Serializable {
    /**
     * Non-static inner class, so each Attach carries a hidden reference to its PrincipalMail, and
     * serializing an Attach on its own also writes the enclosing mail.
     */
    public class Attach implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("photo")
        private String photo;

        @SerializedName("width")
        private int width;

        @SerializedName("height")
        private int height;

        public int getId() {
            return id;
        }

        public String getPhoto() {
            return photo;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Also a non-static inner class, with the same hidden link to the enclosing mail; only user_id
     * and detail are read from each reply.
     */
    public class Reply implements Serializable {
        @SerializedName("user_id")
        private int userId;

        @SerializedName("detail")
        private String detail;

        public int getUserId() {
            return userId;
        }

        public String getDetail() {
            return detail;
        }
    }

    @SerializedName("title")
    private String title;

    @SerializedName("detail")
    private String detail;

    @SerializedName("dateline")
    private long dateline;

    @SerializedName("user_name")
    private String userName;

    /**
     * An int flag copied from "is_attach"; it is read as sent and is not checked against whether
     * attachList is empty.
     */
    @SerializedName("is_attach")
    private int is_attach;

    @SerializedName("attach_list")
    private ArrayList<Attach> attachList;

    /**
     * The only list with a setter, so code can put a new list in place of the parsed replies, for
     * example after posting a reply.
     */
    @SerializedName("reply_list")
    private ArrayList<Reply> replyList;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public long getDateline() {
        return dateline;
    }

    public String getUserName() {
        return userName;
    }

    public int getIs_attach() {
        return is_attach;
    }

    public ArrayList<Attach> getAttachList() {
        return attachList;
    }

    public ArrayList<Reply> getReplyList() {
        return replyList;
    }

    public void setReplyList(ArrayList<Reply> replyList) {
        this.replyList = replyList;
    }
}
