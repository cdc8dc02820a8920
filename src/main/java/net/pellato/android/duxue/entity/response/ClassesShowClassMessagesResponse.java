/*
 * Gson parses the "messages" array into MessageDetail objects from
 * ClassesShowClassMessageDetailResponse. Each listed message therefore has the same fields and the
 * same isSameTime check as a single detail response.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassMessagesResponse extends InterfaceResponse implements Serializable {
    @SerializedName("messages")
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages;

    public List<ClassesShowClassMessageDetailResponse.MessageDetail> getMessages() {
        return messages;
    }

    public void setMessages(List<ClassesShowClassMessageDetailResponse.MessageDetail> messages) {
        this.messages = messages;
    }
}
