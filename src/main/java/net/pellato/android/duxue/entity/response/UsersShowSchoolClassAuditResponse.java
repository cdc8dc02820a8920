/*
 * Holds a list of SchoolClassAudit beans read from the "schoolClassAudits" array. Gson builds an
 * ArrayList, leaves the field null when the key is absent and gives an empty list for an empty
 * array.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolClassAudit;

@SuppressWarnings("serial")
public class UsersShowSchoolClassAuditResponse extends InterfaceResponse
		implements Serializable {
	
	@SerializedName("schoolClassAudits")
	private List<SchoolClassAudit> schoolClassAudits;

	public List<SchoolClassAudit> getSchoolClassAudits() {
		return schoolClassAudits;
	}

	public void setSchoolClassAudits(List<SchoolClassAudit> schoolClassAudits) {
		this.schoolClassAudits = schoolClassAudits;
	}

}
