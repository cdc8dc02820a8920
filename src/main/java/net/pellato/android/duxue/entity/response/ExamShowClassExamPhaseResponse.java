/*
 * Carries the phase breakdown of a class exam reply. Gson fills the collection under the
 * schoolStudentExams key with ExamLevel items, each holding a phase label, its level score and a
 * count.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class ExamShowClassExamPhaseResponse extends InterfaceResponse
        implements Serializable {

    /**
     * The key reads schoolStudentExams, but its items are ExamLevel phase counts, not student
     * rows. The annotation, not the field type, decides which JSON array is bound.
     */
    @SerializedName("schoolStudentExams")
    private Collection<ExamLevel> schoolStudentExams;

    public Collection<ExamLevel> getSchoolStudentExams() {
        return schoolStudentExams;
    }

    public void setSchoolStudentExams(Collection<ExamLevel> schoolStudentExams) {
        this.schoolStudentExams = schoolStudentExams;
    }

    public class ExamLevel implements Serializable {
        @SerializedName("level_score")
        private int levelScore;

        /**
         * score_number is an int count, and it reads as 0 when the key is absent.
         */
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

}
