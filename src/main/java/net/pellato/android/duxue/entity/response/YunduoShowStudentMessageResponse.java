/*
 * Holds fence alerts read from the "messages" array, each with a type, the range name, the
 * student's avatar and a dateline; all are read-only after parsing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YunduoShowStudentMessageResponse extends InterfaceResponse implements Serializable {
    /**
     * A fence alert: type "0" arrived in the range, "1" left it.
     */
    public class Message implements Serializable {
        /**
         * type is a string, so callers must compare it against text values rather than numbers.
         */
        @SerializedName("type")
        private String type;

        @SerializedName("range_name")
        private String rangeName;

        @SerializedName("student_avatar")
        private String studentAvatar;

        /**
         * dateline is a long here, while the locus reply uses an int dateline.
         */
        @SerializedName("dateline")
        private long dateline;

        public String getType() {
            return type;
        }

        public String getRangeName() {
            return rangeName;
        }

        public String getStudentAvatar() {
            return studentAvatar;
        }

        public long getDateline() {
            return dateline;
        }
    }

    @SerializedName("messages")
    private List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}
