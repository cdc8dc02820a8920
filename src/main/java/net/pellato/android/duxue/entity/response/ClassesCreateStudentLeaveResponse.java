/*
 * A reply to a leave request, holding one studentleave object with its date, reason and status,
 * mapped from JSON by the Gson name on each field.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassesCreateStudentLeaveResponse extends InterfaceResponse implements Serializable {
    public class StudentLeave implements Serializable {
        /**
         * dateLine and status default to 0, and reason to null, when their keys are absent from
         * the JSON.
         */
        @SerializedName("dateline")
        private long dateLine;

        @SerializedName("reason")
        private String reason;

        @SerializedName("status")
        private int status;

        public long getDateLine() {
            return dateLine;
        }

        public String getReason() {
            return reason;
        }

        public int getStatus() {
            return status;
        }
    }

    @SerializedName("studentleave")
    private StudentLeave studentleave;

    public StudentLeave getStudentleave() {
        return studentleave;
    }
}
