/*
 * Maps a class's homework-detail reply: Gson fills a list of HomeworkDetail entries. Each entry
 * pairs a uid and a check flag with homeworks in TeachersShowTeacherHomeworkResponse.Homework's
 * shape and with student submissions, each carrying a name and a long dateline.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassHomeworksDetailResponse extends InterfaceResponse implements Serializable {
    public class HomeworkDetail implements Serializable {
        /**
         * Holds only a name and a dateline; a missing key leaves null or 0 after parsing.
         */
        public class StudentHomework implements Serializable {
            @SerializedName("user_name")
            private String userName;

            @SerializedName("dateline")
            private long dateline;

            public String getUserName() {
                return userName;
            }

            public long getDateline() {
                return dateline;
            }
        }

        @SerializedName("uid")
        private int uid;

        /**
         * Gson accepts JSON true/false or the strings "true"/"false" here; a number such as 1
         * makes parsing throw, and an absent key leaves false.
         */
        @SerializedName("check_flag")
        private boolean checkFlag;

        /**
         * Reuses the teacher-homework type, so each element is bound with that class's keys,
         * attachments included.
         */
        @SerializedName("homeworks")
        private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

        @SerializedName("student_homeworks")
        private List<StudentHomework> studentHomeworks;

        public int getUid() {
            return uid;
        }

        public boolean isCheckFlag() {
            return checkFlag;
        }

        public List<TeachersShowTeacherHomeworkResponse.Homework> getHomeworks() {
            return homeworks;
        }

        public List<StudentHomework> getStudentHomeworks() {
            return studentHomeworks;
        }
    }

    @SerializedName("homeworkdetails")
    private List<HomeworkDetail> homeworkdetails;

    public List<HomeworkDetail> getHomeworkdetails() {
        return homeworkdetails;
    }
}
