/*
 * Models a class exam statistics reply as a two-level tree. The schoolStudentExams list holds one
 * StudentExam per exam, and each StudentExam's list holds Phase entries. Gson builds both levels
 * from the annotated keys, leaving a missing array null rather than empty. Phase has the same
 * three keys and types as ExamShowClassExamPhaseResponse.ExamLevel but is a separate class, so
 * values of one cannot be assigned to the other.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExamShowClassExamStatisticsResponse extends InterfaceResponse
        implements Serializable {

    /**
     * Typed as List, so entries keep server order and can be read by index.
     */
    @SerializedName("schoolStudentExams")
    private List<StudentExam> schoolStudentExams;

    public List<StudentExam> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(List<StudentExam> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }

    /**
     * Used in this file only as the element type of StudentExam.list.
     */
    public class Phase implements Serializable {

        @SerializedName("level_score")
        private int levelScore;

        @SerializedName("score_number")
        private int scoreNumber;

        @SerializedName("score_phase")
        private String scorePhase;

        public int getLevelScore() {
            return levelScore;
        }

        public void setLevelScore(int levelScore) {
            this.levelScore = levelScore;
        }

        public int getScoreNumber() {
            return scoreNumber;
        }

        public void setScoreNumber(int scoreNumber) {
            this.scoreNumber = scoreNumber;
        }

        public String getScorePhase() {
            return scorePhase;
        }

        public void setScorePhase(String scorePhase) {
            this.scorePhase = scorePhase;
        }
    }

    public class StudentExam implements Serializable {

        @SerializedName("curriculum_id")
        private int curriculumId;

        @SerializedName("curriculum_name")
        private String curriculumName;

        /**
         * An int, so the JSON number must fit in 32 bits. ExamShowClassExamAvgResponse.AvgScore
         * holds the same key as a long.
         */
        @SerializedName("exam_date")
        private int examDate;

        @SerializedName("exam_name")
        private String examName;

        /**
         * The JSON key is the literal word list, read through getList. Each element is one Phase
         * of this exam, in array order.
         */
        @SerializedName("list")
        private ArrayList<Phase> list;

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

        public ArrayList<Phase> getList() {
            return list;
        }

        public void setList(ArrayList<Phase> list) {
            this.list = list;
        }
    }

}
