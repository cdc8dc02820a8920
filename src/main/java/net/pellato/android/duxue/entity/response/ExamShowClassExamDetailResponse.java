/*
 * Holds the per-student rows of a class exam detail reply. Gson maps the schoolStudentExams key
 * onto a Collection of the inner Student type, and each Student's fields are filled from the
 * snake_case keys in their annotations. The collection is handed out as stored, so changes a
 * caller makes through it alter this response.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ExamShowClassExamDetailResponse extends InterfaceResponse
        implements Serializable {

    /**
     * Declared as a Collection, so Gson picks the concrete type (an ArrayList by default), and
     * callers get no index access without copying into a List.
     */
    @SerializedName("schoolStudentExams")
    private Collection<Student> schoolStudentExams;

    public Collection<Student> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(Collection<Student> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }

    /**
     * Each row joins a student's id, name and number with that student's result for one exam_id.
     */
    public class Student implements Serializable {
        @SerializedName("exam_info")
        private String examInfo;

        @SerializedName("exam_id")
        private int examId;

        @SerializedName("exam_score")
        private double examScore;

        /**
         * Unlike the double level_score in the average and history responses, this one is an int.
         * The JSON value must therefore be an integral number that fits in 32 bits, or Gson fails
         * to parse the reply.
         */
        @SerializedName("level_score")
        private int levelScore;

        @SerializedName("level_type")
        private int levelType;

        @SerializedName("score_phase")
        private String scorePhase;

        @SerializedName("student_id")
        private int studentId;

        @SerializedName("student_name")
        private String studentName;

        /**
         * student_number is text while student_id is an int, so leading zeros or letters in the
         * number are preserved.
         */
        @SerializedName("student_number")
        private String studentNumber;

        public String getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(String examInfo) {
            this.examInfo = examInfo;
        }

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

        public double getExamScore() {
            return examScore;
        }

        public void setExamScore(double examScore) {
            this.examScore = examScore;
        }

        public int getLevelScore() {
            return levelScore;
        }

        public void setLevelScore(int levelScore) {
            this.levelScore = levelScore;
        }

        public int getLevelType() {
            return levelType;
        }

        public void setLevelType(int levelType) {
            this.levelType = levelType;
        }

        public String getScorePhase() {
            return scorePhase;
        }

        public void setScorePhase(String scorePhase) {
            this.scorePhase = scorePhase;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public void setStudentName(String studentName) {
            this.studentName = studentName;
        }

        public String getStudentNumber() {
            return studentNumber;
        }

        public void setStudentNumber(String studentNumber) {
            this.studentNumber = studentNumber;
        }
    }

}
