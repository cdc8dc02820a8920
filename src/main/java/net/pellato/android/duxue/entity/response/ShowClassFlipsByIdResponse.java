/*
 * Wraps one class flip decoded from the "schoolclassflip" key, reusing the SchoolClassFlip type
 * nested in TeachersShowTeacherFlipsResponse; the field is null when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

/**
 * 课堂翻转详情
 * 
 */
public class ShowClassFlipsByIdResponse extends InterfaceResponse {

	@SerializedName("schoolclassflip")
	private TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip;

	public TeachersShowTeacherFlipsResponse.SchoolClassFlip getSchoolClassFlip() {
		return schoolClassFlip;
	}

	public void setSchoolClassFlip(TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip) {
		this.schoolClassFlip = schoolClassFlip;
	}

}
