/*
 * Returns the class flip the server reports after creation, decoded from "schoolclassflip" into
 * the shared SchoolClassFlip type. The flip detail responses use the same key and type, and
 * Serializable lets this response be written with Java serialization.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 创建课堂翻转响应
 */
@SuppressWarnings("serial")
public class TeachersCreateClassFlipResponse extends InterfaceResponse
		implements Serializable {

	@SerializedName("schoolclassflip")
	private TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip;

	public TeachersShowTeacherFlipsResponse.SchoolClassFlip getSchoolClassFlip() {
		return schoolClassFlip;
	}

	public void setSchoolClassFlip(TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip) {
		this.schoolClassFlip = schoolClassFlip;
	}

}
