/*
 * Wraps one Homework read from the "homework" key into the type nested in
 * TeachersShowTeacherHomeworkResponse, the same shape returned when homework is published. The
 * field is null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 作业详情
 * 
 */
@SuppressWarnings("serial")
public class TeachersShowClassHomeworkDetailResponse extends
		InterfaceResponse implements Serializable {
	@SerializedName("homework")
	private TeachersShowTeacherHomeworkResponse.Homework homework;

	public TeachersShowTeacherHomeworkResponse.Homework getHomework() {
		return homework;
	}

	public void setHomework(TeachersShowTeacherHomeworkResponse.Homework homework) {
		this.homework = homework;
	}

}
