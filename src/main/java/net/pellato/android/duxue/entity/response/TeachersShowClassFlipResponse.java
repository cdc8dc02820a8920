/*
 * Carries one class flip from the "schoolclassflip" key as a SchoolClassFlip. Its field, key and
 * accessors match ShowClassFlipsByIdResponse and TeachersCreateClassFlipResponse, but unlike the
 * first of these it implements Serializable.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 课堂翻转详情
 * 
 */
@SuppressWarnings("serial")
public class TeachersShowClassFlipResponse extends InterfaceResponse implements
		Serializable {
	@SerializedName("schoolclassflip")
	private TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip;

	public TeachersShowTeacherFlipsResponse.SchoolClassFlip getSchoolClassFlip() {
		return schoolClassFlip;
	}

	public void setSchoolClassFlip(TeachersShowTeacherFlipsResponse.SchoolClassFlip schoolClassFlip) {
		this.schoolClassFlip = schoolClassFlip;
	}
}
