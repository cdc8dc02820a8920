/*
 * Groups homework by day: Gson reads the "homeworkdays" array into Homeworkdays objects, each
 * holding an int date, a check flag and its own list of Homework entries. Homework is nested
 * inside Homeworkdays, which sits inside the response, so the data runs from response to day to
 * homework. Fields and accessors are interleaved in Homework, but Gson maps by field and key, so
 * their order in the source has no effect.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassHomeworksResponse extends InterfaceResponse implements Serializable {
    @SerializedName("homeworkdays")
    private List<Homeworkdays> homeworkdays;

    public List<Homeworkdays> getHomeworkdays() {
        return homeworkdays;
    }

    public void setHomeworkdays(List<Homeworkdays> homeworkdays) {
        this.homeworkdays = homeworkdays;
    }

    /**
     * This is an inner class of the response, and Homework is in turn an inner class of this one,
     * so a Homework instance reaches its day and, through it, the response. Serializing a Homework
     * with Java serialization therefore writes both enclosing objects too.
     */
    public class Homeworkdays implements Serializable {

        @SerializedName("date")
        private int date;
        @SerializedName("check_flag")
        private boolean checkFlag;
        /**
         * Each day owns a separate list, so the same homework id can appear under several days
         * without the code here merging them.
         */
        @SerializedName("homeworks")
        private List<Homework> homeworks;

        public int getDate() {
            return date;
        }

        public void setDate(int date) {
            this.date = date;
        }

        public List<Homework> getHomeworks() {
            return homeworks;
        }

        public boolean isCheckFlag() {
            return checkFlag;
        }

        public void setCheckFlag(boolean checkFlag) {
            this.checkFlag = checkFlag;
        }

        public void setHomeworks(List<Homework> homeworks) {
            this.homeworks = homeworks;
        }

        public class Homework implements Serializable {
            @SerializedName("class_id")
            private int classId;
            @SerializedName("id")
            private int id;
            @SerializedName("curriculum_id")
            private int curriculumId;
            @SerializedName("curriculum_name")
            private String curriculumName;

            public String getPublishUser() {
                return publishUser;
            }

            public void setPublishUser(String publishUser) {
                this.publishUser = publishUser;
            }

            /**
             * This field is declared after the accessors that use it, which Java permits, and Gson
             * still fills it from "publish_user".
             */
            @SerializedName("publish_user")
            private String publishUser;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getCurriculumId() {
                return curriculumId;
            }

            public int getClassId() {
                return classId;
            }

            public void setClassId(int classId) {
                this.classId = classId;
            }

            public String getCurriculumName() {
                return curriculumName;
            }

            public void setCurriculumName(String curriculumName) {
                this.curriculumName = curriculumName;
            }

            public void setCurriculumId(int curriculumId) {
                this.curriculumId = curriculumId;
            }

            /**
             * start_time and finish_time are plain ints. No method here compares them or checks
             * that the finish comes after the start.
             */
            @SerializedName("start_time")
            private int startTime;

            public int getStartTime() {
                return startTime;
            }

            public void setStartTime(int startTime) {
                this.startTime = startTime;
            }

            public int getFinishTime() {
                return finishTime;
            }

            public void setFinishTime(int finishTime) {
                this.finishTime = finishTime;
            }

            @SerializedName("finish_time")
            private int finishTime;
        }
    }
}
