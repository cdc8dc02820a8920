/*
 * Represents one user's exam history reply. Gson fills schoolExamLevels with level names and
 * scores, and schoolStudentExams with one record per exam. Each record carries its own level_score
 * and level_type beside the level table, but nothing here links the two collections or orders
 * them. Both are Collections, so callers that need index access or sorting must copy them first.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ExamShowMyExamHistoryResponse extends InterfaceResponse
        implements Serializable {

    /**
     * A missing key leaves null, while an empty JSON array leaves an empty collection, so the two
     * cases need separate checks.
     */
    @SerializedName("schoolExamLevels")
    private Collection<SchoolExamLevel> schoolExamLevels;

    @SerializedName("schoolStudentExams")
    private Collection<SchoolStudentExam> schoolStudentExams;

    public Collection<SchoolExamLevel> getSchoolExamLevels() {
        return schoolExamLevels;
    }

    public void setSchoolExamLevels(Collection<SchoolExamLevel> schoolExamLevels) {
        this.schoolExamLevels = schoolExamLevels;
    }

    public Collection<SchoolStudentExam> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(
            Collection<SchoolStudentExam> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }

    /**
     * Has only level_score and level_name. Unlike the SchoolExamLevel of
     * ExamShowClassExamAvgResponse, it carries no level_type, so an entry here has no int field to
     * compare with a record's level_type.
     */
    public class SchoolExamLevel implements Serializable {
        @SerializedName("level_score")
        private double levelScore;

        @SerializedName("level_name")
        private String levelName;

        public double getLevelScore() {
            return levelScore;
        }

        public void setLevelScore(double levelScore) {
            this.levelScore = levelScore;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }
    }

    /**
     * Uses the same exam keys as the class detail Student, minus the student fields. Here
     * level_score is a double, so a fractional JSON value parses in this class but not in that
     * one.
     */
    public class SchoolStudentExam implements Serializable {

        @SerializedName("exam_info")
        private String examInfo;

        @SerializedName("exam_score")
        private double examScore;

        @SerializedName("exam_name")
        private String examName;

        /**
         * An int, which limits the JSON value to 32 bits. Zero means the key was absent or was
         * sent as zero.
         */
        @SerializedName("exam_date")
        private int examDate;

        @SerializedName("level_score")
        private double levelScore;

        @SerializedName("level_type")
        private int levelType;

        /**
         * score_phase is kept as a string label, and no code here ties it to any level entry.
         */
        @SerializedName("score_phase")
        private String scorePhase;

        /**
         * exam_id is the record's only integer identifier and reads as 0 when the key is absent.
         */
        @SerializedName("exam_id")
        private int examId;

        public String getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(String examInfo) {
            this.examInfo = examInfo;
        }

        public double getExamScore() {
            return examScore;
        }

        public void setExamScore(double examScore) {
            this.examScore = examScore;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public int getExamDate() {
            return examDate;
        }

        public void setExamDate(int examDate) {
            this.examDate = examDate;
        }

        public double getLevelScore() {
            return levelScore;
        }

        public void setLevelScore(double levelScore) {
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

        public int getExamId() {
            return examId;
        }

        public void setExamId(int examId) {
            this.examId = examId;
        }

    }

}
