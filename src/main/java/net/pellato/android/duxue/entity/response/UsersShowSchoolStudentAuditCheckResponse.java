/*
 * Reads the "schoolStudentAudits" array into a list of the nested SchoolStudentAudit class. Each
 * item carries an id, a status code, a name and an avatar string. No code here interprets status,
 * so callers read the raw int.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 请求学生转班列表
 * 
 */
@SuppressWarnings("serial")
public class UsersShowSchoolStudentAuditCheckResponse extends InterfaceResponse
		implements Serializable {

	@SerializedName("schoolStudentAudits")
	private List<SchoolStudentAudit> schoolStudentAudits;

	public List<SchoolStudentAudit> getSchoolStudentAudits() {
		return schoolStudentAudits;
	}

	public void setSchoolStudentAudits(
			List<SchoolStudentAudit> schoolStudentAudits) {
		this.schoolStudentAudits = schoolStudentAudits;
	}

	public class SchoolStudentAudit implements Serializable {
		@SerializedName("id")
		private int id;
		@SerializedName("status")
		private int status;
		/**
		 * The key is "studnet_name" and the accessors keep that spelling, so changing the key
		 * breaks decoding and renaming the accessors changes what callers must use.
		 */
		@SerializedName("studnet_name")
		private String studnetName;
		@SerializedName("avatar")
		private String avatar;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getStudnetName() {
			return studnetName;
		}

		public void setStudnetName(String studnetName) {
			this.studnetName = studnetName;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}
	}
}
