/*
 * Reads the "messages" array into a List of MessageDetail, the type nested in
 * ClassesShowClassMessageDetailResponse, so each item has the same shape as a single posted
 * message. An empty array yields an empty list.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 获取老师辅导列表
 * 
 */
@SuppressWarnings("serial")
public class TeachersShowTeacherMessagesResponse extends InterfaceResponse
		implements Serializable {

	@SerializedName("messages")
	private List<ClassesShowClassMessageDetailResponse.MessageDetail> messages;

	public List<ClassesShowClassMessageDetailResponse.MessageDetail> getMessages() {
		return messages;
	}

	public void setMessages(List<ClassesShowClassMessageDetailResponse.MessageDetail> messages) {
		this.messages = messages;
	}
}
