/*
 * Holds many class flips from the "schoolclassflips" array. The field is public and typed as
 * Collection, which Gson fills with an ArrayList, so the order follows the JSON, but Collection
 * itself offers no index access.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

/**
 * 翻转详情列表响应
 */
@SuppressWarnings("serial")
public class TeachersShowClassFlipsResponse extends InterfaceResponse
		implements Serializable {

	@SerializedName("schoolclassflips")
	public Collection<TeachersShowTeacherFlipsResponse.SchoolClassFlip> schoolClassFlips;

	public Collection<TeachersShowTeacherFlipsResponse.SchoolClassFlip> getSchoolClassFlips() {
		return schoolClassFlips;
	}

	public void setSchoolClassFlips(Collection<TeachersShowTeacherFlipsResponse.SchoolClassFlip> schoolClassFlips) {
		this.schoolClassFlips = schoolClassFlips;
	}
}
