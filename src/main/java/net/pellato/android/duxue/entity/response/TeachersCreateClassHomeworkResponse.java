/*
 * Wraps the published homework read from the "homework" key. It reuses the Homework type nested in
 * TeachersShowTeacherHomeworkResponse, the same shape the homework detail response decodes.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发布作业
 * 
 */
@SuppressWarnings("serial")
public class TeachersCreateClassHomeworkResponse extends InterfaceResponse
		implements Serializable {
	@SerializedName("homework")
	private TeachersShowTeacherHomeworkResponse.Homework homework;

	public TeachersShowTeacherHomeworkResponse.Homework getHomework() {
		return homework;
	}

	public void setHomework(TeachersShowTeacherHomeworkResponse.Homework homework) {
		this.homework = homework;
	}

}
