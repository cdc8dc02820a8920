/*
 * Wraps a response carrying one SchoolStudentTransferLog, read from the JSON key
 * schoolStudentTransferCard, on top of the fields inherited from InterfaceResponse.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransferLog;

public class AddSchoolStudentTransferCardResponse extends InterfaceResponse{


    public SchoolStudentTransferLog getSchoolStudentTransferLogs() {
        return schoolStudentTransferLogs;
    }

    public void setSchoolStudentTransferLogs(SchoolStudentTransferLog schoolStudentTransferLogs) {
        this.schoolStudentTransferLogs = schoolStudentTransferLogs;
    }

    /**
     * Holds a single log object, not a list, even though the field name is plural.
     */
    @SerializedName("schoolStudentTransferCard")
    private SchoolStudentTransferLog schoolStudentTransferLogs;



}
