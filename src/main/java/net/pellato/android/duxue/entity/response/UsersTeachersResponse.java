/*
 * Holds the teachers read from the "teachers" array as Contact beans in a Collection. Gson fills
 * it with an ArrayList and leaves it null when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 老师信息
 */
@SuppressWarnings("serial")
public class UsersTeachersResponse extends InterfaceResponse implements
		Serializable {

	@SerializedName("teachers")
	private Collection<Contact> teachers;

	public Collection<Contact> getTeachers() {
		return teachers;
	}

	public void setTeachers(Collection<Contact> teachers) {
		this.teachers = teachers;
	}

}
