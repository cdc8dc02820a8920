/*
 * Holds the students read from the "students" array as Contact beans in a Collection, which Gson
 * fills with an ArrayList. The teachers and user info responses use the same bean type.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 获取学生信息
 * 
 * 
 */
@SuppressWarnings("serial")
public class UsersStudentsResponse extends InterfaceResponse implements
		Serializable {

	@SerializedName("students")
	private Collection<Contact> students;

	public Collection<Contact> getStudents() {
		return students;
	}

	public void setStudents(Collection<Contact> students) {
		this.students = students;
	}

}
