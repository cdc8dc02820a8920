/*
 * Returns the changed user data as Contact beans read from the "userinfos" array into a
 * Collection. Gson fills it with an ArrayList and leaves it null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 修改用户信息
 */
@SuppressWarnings("serial")
public class UsersChangeUserInfoResponse extends InterfaceResponse implements
		Serializable {

	@SerializedName("userinfos")
	private Collection<Contact> users;

	public Collection<Contact> getUsers() {
		return users;
	}

	public void setUsers(Collection<Contact> users) {
		this.users = users;
	}

}
