/*
 * Maps a class's leave list: Gson binds the leaves array to Leave entries and is_charge to a flag
 * beside it, with each entry's avatar parsed into the shared UsersShowResponse.Avatar type.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Leaves of a class; isCharge tells whether the teacher may approve them.
 */
public class ClassesShowClassLeavesResponse extends InterfaceResponse implements Serializable {
    public class Leave implements Serializable {
        @SerializedName("leave_id")
        private int leaveId;

        @SerializedName("student_name")
        private String studentName;

        @SerializedName("avatar")
        private UsersShowResponse.Avatar avatar;

        @SerializedName("type_name")
        private String typeName;

        @SerializedName("reason")
        private String reason;

        /**
         * start_time and end_time are ints, so Gson throws on a value above 2,147,483,647 or with
         * a fraction; nothing here checks that endTime follows startTime.
         */
        @SerializedName("start_time")
        private int startTime;

        @SerializedName("end_time")
        private int endTime;

        /**
         * status is a bare int with no mapping here; a missing key reads as 0, the same as a sent
         * 0.
         */
        @SerializedName("status")
        private int status;

        public int getLeaveId() {
            return leaveId;
        }

        public String getStudentName() {
            return studentName;
        }

        public UsersShowResponse.Avatar getAvatar() {
            return avatar;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getReason() {
            return reason;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getStatus() {
            return status;
        }
    }

    @SerializedName("leaves")
    private List<Leave> leaves;

    /**
     * A missing is_charge key leaves false, the same as an explicit false.
     */
    @SerializedName("is_charge")
    private boolean isCharge;

    public List<Leave> getLeaves() {
        return leaves;
    }

    public boolean isCharge() {
        return isCharge;
    }
}
