/*
 * Holds a user's per-exam statistics reply as one Collection of StudentExam records under
 * schoolStudentExams. Each record pairs the user's own figures (exam_score, score_phase,
 * exam_percentage) with average figures (avg_score, avg_phase) and the curriculum id and name.
 * Gson fills every field from its annotated key; primitives fall back to 0 and strings to null
 * when a key is absent. The class adds no logic, so any comparison of the two sets of figures
 * happens in callers.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ExamShowMyExamStatisticsResponse extends InterfaceResponse
        implements Serializable {

    @SerializedName("schoolStudentExams")
    private Collection<StudentExam> schoolStudentExams;

    public Collection<StudentExam> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(
            Collection<StudentExam> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }

    /**
     * Shares its simple name with the StudentExam in ExamShowClassExamStatisticsResponse, but it
     * is a different class with a different field set, so references must name the right enclosing
     * type.
     */
    public class StudentExam implements Serializable {

        @SerializedName("exam_info")
        private String examInfo;

        /**
         * avg_score and exam_score are both doubles, and a missing key reads as 0.
         */
        @SerializedName("avg_score")
        private double avgScore;

        @SerializedName("avg_phase")
        private String avgPhase;

        @SerializedName("curriculum_id")
        private int curriculumId;

        @SerializedName("curriculum_name")
        private String curriculumName;

        /**
         * An int, so the JSON number must fit in 32 bits.
         */
        @SerializedName("exam_date")
        private int examDate;

        @SerializedName("exam_name")
        private String examName;

        /**
         * Text, like avg_percentage in ExamShowClassExamAvgResponse, so it must be parsed before
         * any numeric use.
         */
        @SerializedName("exam_percentage")
        private String examPercentage;

        @SerializedName("exam_score")
        private double examScore;

        /**
         * Declared as a String, although level_type is an int in the other exam responses. Gson
         * accepts a JSON number here and stores its text, so callers comparing it with those int
         * values must convert first.
         */
        @SerializedName("level_type")
        private String levelType;

        @SerializedName("score_phase")
        private String scorePhase;

        public String getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(String examInfo) {
            this.examInfo = examInfo;
        }

        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
        }

        public String getAvgPhase() {
            return avgPhase;
        }

        public void setAvgPhase(String avgPhase) {
            this.avgPhase = avgPhase;
        }

        public int getCurriculumId() {
            return curriculumId;
        }

        public void setCurriculumId(int curriculumId) {
            this.curriculumId = curriculumId;
        }

        public String getCurriculumName() {
            return curriculumName;
        }

        public void setCurriculumName(String curriculumName) {
            this.curriculumName = curriculumName;
        }

        public int getExamDate() {
            return examDate;
        }

        public void setExamDate(int examDate) {
            this.examDate = examDate;
        }

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public String getExamPercentage() {
            return examPercentage;
        }

        public void setExamPercentage(String examPercentage) {
            this.examPercentage = examPercentage;
        }

        public double getExamScore() {
            return examScore;
        }

        public void setExamScore(double examScore) {
            this.examScore = examScore;
        }

        public String getLevelType() {
            return levelType;
        }

        public void setLevelType(String levelType) {
            this.levelType = levelType;
        }

        public String getScorePhase() {
            return scorePhase;
        }

        public void setScorePhase(String scorePhase) {
            this.scorePhase = scorePhase;
        }

    }

}
