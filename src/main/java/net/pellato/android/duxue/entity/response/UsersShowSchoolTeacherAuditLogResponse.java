/*
 * Holds a list of teachers' requests to join classes, read from "schoolTeacherAudits". Each entry
 * carries an id, class and teacher names, a reason and a status. Only status has a setter, so a
 * caller can change an entry's status locally after parsing while the rest stays as received.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowSchoolTeacherAuditLogResponse extends InterfaceResponse implements Serializable {
    /**
     * A teacher's request to join a class.
     */
    public class SchoolTeacherAudit implements Serializable {
        @SerializedName("id")
        private int id;

        @SerializedName("class_name")
        private String className;

        @SerializedName("teacher_name")
        private String teacherName;

        @SerializedName("reason")
        private String reason;

        @SerializedName("status")
        private int status;

        public int getId() {
            return id;
        }

        public String getClassName() {
            return className;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getReason() {
            return reason;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * This key is camel case, unlike the snake case keys inside each entry.
     * UsersShowSchoolTeacherAuditCheckResponse extends this class and depends on the same key.
     */
    @SerializedName("schoolTeacherAudits")
    private List<SchoolTeacherAudit> schoolTeacherAudits;

    public List<SchoolTeacherAudit> getSchoolTeacherAudits() {
        return schoolTeacherAudits;
    }
}
