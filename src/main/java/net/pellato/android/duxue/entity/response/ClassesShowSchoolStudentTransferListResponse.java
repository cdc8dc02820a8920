/*
 * Gson reads the "schoolStudentTransfers" key into a list of SchoolStudentTransfers beans. The
 * field and its key share one name, and the list stays null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolStudentTransfers;

public class ClassesShowSchoolStudentTransferListResponse extends InterfaceResponse implements Serializable {
    @SerializedName("schoolStudentTransfers")
    private List<SchoolStudentTransfers> schoolStudentTransfers;

    public List<SchoolStudentTransfers> getSchoolStudentTransfers() {
        return schoolStudentTransfers;
    }

    public void setSchoolStudentTransfers(List<SchoolStudentTransfers> schoolStudentTransfers) {
        this.schoolStudentTransfers = schoolStudentTransfers;
    }
}
