/*
 * Returns a list of school messages under the JSON key messages, reusing MessageDetail from
 * ClassesShowClassMessageDetailResponse for each entry.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppShowSchoolMessagesListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("messages")
    private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages;


    public List<ClassesShowClassMessageDetailResponse.MessageDetail> getMessages() {
        return messages;
    }

    public void setMessages(List<ClassesShowClassMessageDetailResponse.MessageDetail> messages) {
        this.messages = messages;
    }
}
