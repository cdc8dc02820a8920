/*
 * Maps a list of uid/name pairs from the schoolTeacherTransfers key into SchoolTeacherTransfers
 * entries.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowSchoolTeacherTransferListResponse extends InterfaceResponse implements Serializable {
    /**
     * A student of the class; uid is the student's id.
     */
    public class SchoolTeacherTransfers implements Serializable {
        @SerializedName("uid")
        private int uid;

        @SerializedName("student_name")
        private String studentName;

        public int getUid() {
            return uid;
        }

        public String getStudentName() {
            return studentName;
        }
    }

    /**
     * The JSON key is camel case, unlike most keys in these replies; if it is absent, the list
     * stays null rather than empty.
     */
    @SerializedName("schoolTeacherTransfers")
    private List<SchoolTeacherTransfers> schoolTeacherTransfers;

    public List<SchoolTeacherTransfers> getSchoolTeacherTransfers() {
        return schoolTeacherTransfers;
    }
}
