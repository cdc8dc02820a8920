/*
 * Holds the decoded body of a class exam-average reply. Gson fills the three fields from the JSON
 * keys in their @SerializedName annotations, and the two inner types describe the items those keys
 * carry. avgScore holds one AvgScore, historyAvgScores a list of the same type, and
 * schoolExamLevels the level entries. A missing key leaves its field null, so callers must
 * null-check before walking the lists.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ExamShowClassExamAvgResponse extends InterfaceResponse
        implements Serializable {

    /**
     * This field is the whole AvgScore object, not a number, even though AvgScore also has a
     * double field named avgScore.
     */
    @SerializedName("avgScore")
    private AvgScore avgScore;

    /**
     * Reuses AvgScore, so each history element carries the same keys as the current one. An empty
     * JSON array gives an empty list, while a missing key gives null.
     */
    @SerializedName("historyAvgScores")
    private ArrayList<AvgScore> historyAvgScores;

    @SerializedName("schoolExamLevels")
    private ArrayList<SchoolExamLevel> schoolExamLevels;

    public AvgScore getAvgScore() {
        return avgScore;
    }

    public void setAvgScore(AvgScore avgScore) {
        this.avgScore = avgScore;
    }

    public ArrayList<AvgScore> getHistoryAvgScores() {
        return historyAvgScores;
    }

    public void setHistoryAvgScores(ArrayList<AvgScore> historyAvgScores) {
        this.historyAvgScores = historyAvgScores;
    }

    public ArrayList<SchoolExamLevel> getSchoolExamLevels() {
        return schoolExamLevels;
    }

    public void setSchoolExamLevels(ArrayList<SchoolExamLevel> schoolExamLevels) {
        this.schoolExamLevels = schoolExamLevels;
    }

    /**
     * This is a non-static inner class, so each instance keeps an implicit reference to an
     * enclosing ExamShowClassExamAvgResponse, and Java serialization of an AvgScore also writes
     * that enclosing object.
     */
    public class AvgScore implements Serializable {

        /**
         * Kept as a String, so the server's text passes through untouched and no arithmetic is
         * done on it here.
         */
        @SerializedName("avg_percentage")
        private String avgPercentage;

        @SerializedName("avg_phase")
        private String avgPhase;

        /**
         * Primitive fields such as this double default to 0 when the key is absent, so a zero here
         * cannot be told apart from a missing value.
         */
        @SerializedName("avg_score")
        private double avgScore;

        /**
         * Stored as a long, while the exam_date fields of the other exam responses in this package
         * are int, so values are not interchangeable without a cast.
         */
        @SerializedName("exam_date")
        private long examDate;

        @SerializedName("exam_id")
        private int examId;

        @SerializedName("exam_name")
        private String examName;

        @SerializedName("exam_score")
        private double examScore;

        /**
         * The level_score and level_type keys also appear in SchoolExamLevel, with the same double
         * and int types.
         */
        @SerializedName("level_score")
        private double levelScore;

        @SerializedName("level_type")
        private int levelType;

        public String getAvgPercentage() {
            return avgPercentage;
        }

        public void setAvgPercentage(String avgPercentage) {
            this.avgPercentage = avgPercentage;
        }

        public String getAvgPhase() {
            return avgPhase;
        }

        public void setAvgPhase(String avgPhase) {
            this.avgPhase = avgPhase;
        }

        public double getAvgScore() {
            return avgScore;
        }

        public void setAvgScore(double avgScore) {
            this.avgScore = avgScore;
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

        public String getExamName() {
            return examName;
        }

        public void setExamName(String examName) {
            this.examName = examName;
        }

        public long getExamDate() {
            return examDate;
        }

        public void setExamDate(long examDate) {
            this.examDate = examDate;
        }

    }

    /**
     * Entries of schoolExamLevels. Here level_type is an int and level_score a double, while
     * ExamShowMyExamHistoryResponse.SchoolExamLevel has no level_type at all.
     */
    public class SchoolExamLevel implements Serializable {

        @SerializedName("level_score")
        private double levelScore;

        @SerializedName("level_name")
        private String levelName;

        @SerializedName("level_type")
        private int levelType;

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

        public int getLevelType() {
            return levelType;
        }

        public void setLevelType(int levelType) {
            this.levelType = levelType;
        }

    }

}
