/*
 * Holds one SchoolStudentHomework record read from the JSON key schoolStudentHomework. The record
 * carries a dateline, the homework id and a uid, all kept as ints.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

public class CheckStudentHomeworkResponse extends InterfaceResponse {

    @SerializedName("schoolStudentHomework")
    private SchoolStudentHomework schoolStudentHomework;

    public SchoolStudentHomework getSchoolStudentHomework() {
        return schoolStudentHomework;
    }

    public void setSchoolStudentHomework(SchoolStudentHomework schoolStudentHomework) {
        this.schoolStudentHomework = schoolStudentHomework;
    }

    /**
     * Three int fields mapped from dateline, homework_id and uid. Each stays 0 when its key is
     * absent from the JSON.
     */
    public class SchoolStudentHomework {
        @SerializedName("dateline")
        private int dateline;

        /**
         * The snake_case key homework_id maps onto the camel-case field homeworkId.
         */
        @SerializedName("homework_id")
        private int homeworkId;

        @SerializedName("uid")
        private int uid;

        public int getDateline() {
            return dateline;
        }

        public void setDateline(int dateline) {
            this.dateline = dateline;
        }

        public int getHomeworkId() {
            return homeworkId;
        }

        public void setHomeworkId(int homeworkId) {
            this.homeworkId = homeworkId;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }
    }
}
