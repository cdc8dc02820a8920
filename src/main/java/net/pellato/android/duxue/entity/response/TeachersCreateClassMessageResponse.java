/*
 * Holds the posted message decoded from the "message" key into the MessageDetail type nested in
 * ClassesShowClassMessageDetailResponse. The teacher messages list uses that same type for each of
 * its items.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发布留言
 * 
 * 
 */
@SuppressWarnings("serial")
public class TeachersCreateClassMessageResponse extends InterfaceResponse
		implements Serializable {

	@SerializedName("message")
	private ClassesShowClassMessageDetailResponse.MessageDetail message;

	public ClassesShowClassMessageDetailResponse.MessageDetail getMessage() {
		return message;
	}

	public void setMessage(ClassesShowClassMessageDetailResponse.MessageDetail message) {
		this.message = message;
	}
}
