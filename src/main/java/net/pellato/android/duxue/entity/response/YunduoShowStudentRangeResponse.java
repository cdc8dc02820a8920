/*
 * Gson fills a list of StudentYunduoRange from the "studentYunduoRanges" array; the accessors are
 * named getSchoolStudentTransfers and setSchoolStudentTransfers, but they read and write this
 * range list.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.StudentYunduoRange;

public class YunduoShowStudentRangeResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentYunduoRanges")
    private List<StudentYunduoRange> studentYunduoRanges;

    public List<StudentYunduoRange> getSchoolStudentTransfers() {
        return studentYunduoRanges;
    }

    public void setSchoolStudentTransfers(List<StudentYunduoRange> studentYunduoRanges) {
        this.studentYunduoRanges = studentYunduoRanges;
    }
}
