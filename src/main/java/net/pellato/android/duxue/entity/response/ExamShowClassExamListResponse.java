/*
 * Maps the schoolStudentExams array into StudentExam entries that carry only an exam_id.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ExamShowClassExamListResponse extends InterfaceResponse implements Serializable {
    public class StudentExam implements Serializable {
        @SerializedName("exam_id")
        private int examId;

        public int getExamId() {
            return examId;
        }
    }

    /**
     * If the key is absent, the getter returns null, not an empty list, so callers must check
     * before iterating.
     */
    @SerializedName("schoolStudentExams")
    private List<StudentExam> schoolStudentExams;

    public List<StudentExam> getSchoolStudentExams() {
        return schoolStudentExams;
    }
}
