/*
 * Wraps the inserted health log read from "studenthealthlog" into HealthLog. HealthLog is nested
 * two levels deep in UsersShowStudentHealthRecordResponse.HealthCard, so its shape is defined
 * there and not here.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("serial")
public class UsersInsertStudentHealthLogResponse extends InterfaceResponse
		implements Serializable {
	@SerializedName("studenthealthlog")
	private UsersShowStudentHealthRecordResponse.HealthCard.HealthLog healthLog;

	public UsersShowStudentHealthRecordResponse.HealthCard.HealthLog getHealthLog() {
		return healthLog;
	}

	public void setHealthLog(UsersShowStudentHealthRecordResponse.HealthCard.HealthLog healthLog) {
		this.healthLog = healthLog;
	}
}
