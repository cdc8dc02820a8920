/*
 * Maps the school_grades array into SchoolGrade id/name pairs.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TeachersShowSchoolGradeResponse extends InterfaceResponse implements Serializable {
    public class SchoolGrade implements Serializable {
        @SerializedName("grade_id")
        private int gradeId;

        @SerializedName("grade_name")
        private String gradeName;

        public int getGradeId() {
            return gradeId;
        }

        public String getGradeName() {
            return gradeName;
        }
    }

    /**
     * ArrayList lets Gson build the list directly; an absent key gives null, and an empty array
     * gives an empty list.
     */
    @SerializedName("school_grades")
    private ArrayList<SchoolGrade> schoolGrades;

    public ArrayList<SchoolGrade> getSchoolGrades() {
        return schoolGrades;
    }
}
