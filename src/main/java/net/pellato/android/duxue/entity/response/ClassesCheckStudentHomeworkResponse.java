/*
 * Reads the same JSON key, schoolStudentHomework, with the same three int fields, dateline, uid
 * and homework_id, as CheckStudentHomeworkResponse. The record type is declared separately here,
 * as a private nested class that implements Serializable.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClassesCheckStudentHomeworkResponse extends InterfaceResponse {

    @SerializedName("schoolStudentHomework")
    private SchoolStudentHomework schoolStudentHomework;

    public SchoolStudentHomework getSchoolStudentHomework() {
        return schoolStudentHomework;
    }

    public void setSchoolStudentHomework(SchoolStudentHomework schoolStudentHomework) {
        this.schoolStudentHomework = schoolStudentHomework;
    }

    private class SchoolStudentHomework implements Serializable {
        @SerializedName("dateline")
        private int dateline;
        @SerializedName("uid")
        private int uid;

        /**
         * The snake_case key homework_id maps onto homeworkId. Like dateline and uid, it stays 0
         * when the key is missing.
         */
        @SerializedName("homework_id")
        private int homeworkId;

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public int getHomeworkId() {
            return homeworkId;
        }

        public void setHomeworkId(int homeworkId) {
            this.homeworkId = homeworkId;

        }
    }
}
