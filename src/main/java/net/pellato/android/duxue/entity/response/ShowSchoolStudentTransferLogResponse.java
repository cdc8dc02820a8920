/*
 * Holds the user's transfer records decoded from the "schoolStudentTransferLogs" array into
 * SchoolStudentTransferLog items. The transfer card response reads that same element type from a
 * different key, and this list is null if the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;

/**
 * 用户已创建的转园 列表信息
 */
public class ShowSchoolStudentTransferLogResponse extends InterfaceResponse{

	
	@SerializedName("schoolStudentTransferLogs")
	private List<SchoolStudentTransferLog> schoolStudentTransferLogs;

	public List<SchoolStudentTransferLog> getSchoolStudentTransferLogs() {
		return schoolStudentTransferLogs;
	}

	public void setSchoolStudentTransferLogs(
			List<SchoolStudentTransferLog> schoolStudentTransferLogs) {
		this.schoolStudentTransferLogs = schoolStudentTransferLogs;
	}

}
