/*
 * Class-wide summary reply: Gson reads the "studentYunduoSummary" array into a list of the
 * per-student summary type nested in YunduoShowStudentSummaryResponse, so class and student
 * replies share one element model.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YunduoShowClassSummaryResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentYunduoSummary")
    private List<YunduoShowStudentSummaryResponse.StudentYunduoSummary> studentYunduoSummary;

    public List<YunduoShowStudentSummaryResponse.StudentYunduoSummary> getStudentYunduoSummary() {
        return studentYunduoSummary;
    }

    public void setStudentYunduoSummary(List<YunduoShowStudentSummaryResponse.StudentYunduoSummary> studentYunduoSummary) {
        this.studentYunduoSummary = studentYunduoSummary;
    }
}
