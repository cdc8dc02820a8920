/*
 * Wraps the updated user, read from the "user" key as a single Contact bean; the field is null
 * when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 更新用户信息
 */
@SuppressWarnings("serial")
public class UsersUpdateResponse extends InterfaceResponse implements
		Serializable {

	@SerializedName("user")
	private Contact user;

	public Contact getUser() {
		return user;
	}

	public void setUser(Contact user) {
		this.user = user;
	}

}
