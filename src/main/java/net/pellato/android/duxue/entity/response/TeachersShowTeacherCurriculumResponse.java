/*
 * Maps a teacher's curriculums array into Curriculum id/name pairs.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A subject a teacher teaches.
 */
public class TeachersShowTeacherCurriculumResponse extends InterfaceResponse implements Serializable {
    /**
     * Both fields have setters, so a Curriculum can be made or changed in code; an absent
     * curriculum_id reads as 0.
     */
    public class Curriculum implements Serializable {
        @SerializedName("curriculum_id")
        private int curriculumId;

        @SerializedName("curriculum_name")
        private String curriculumName;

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
    }

    /**
     * An absent curriculums key leaves null, not an empty list.
     */
    @SerializedName("curriculums")
    private List<Curriculum> curriculums;

    public List<Curriculum> getCurriculums() {
        return curriculums;
    }
}
