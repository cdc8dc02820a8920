/*
 * Reads the "schoolStudentTransferCards" array into a list of SchoolStudentTransferLog, so the
 * Java name differs from the key. ShowSchoolStudentTransferLogResponse uses the same element type
 * but reads "schoolStudentTransferLogs" instead.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;

/**
 * 转园详情
 */
public class ShowSchoolStudentTransferCardResponse extends InterfaceResponse{
	
	@SerializedName("schoolStudentTransferCards")
	private List<SchoolStudentTransferLog> schoolStudentTransferLogs;

	public List<SchoolStudentTransferLog> getSchoolStudentTransferLogs() {
		return schoolStudentTransferLogs;
	}

	public void setSchoolStudentTransferLogs(
			List<SchoolStudentTransferLog> schoolStudentTransferLogs) {
		this.schoolStudentTransferLogs = schoolStudentTransferLogs;
	}

}
