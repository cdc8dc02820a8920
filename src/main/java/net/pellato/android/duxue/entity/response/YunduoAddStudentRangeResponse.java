/*
 * Holds the result of adding a student range: Gson reads one StudentYunduoRange object from the
 * "studentYunduoRange" key.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.StudentYunduoRange;

public class YunduoAddStudentRangeResponse extends InterfaceResponse implements Serializable {

    /**
     * The field name is plural, but the key and the type carry a single range object, not a list.
     */
    @SerializedName("studentYunduoRange")
    private StudentYunduoRange studentYunduoRanges;

    public StudentYunduoRange getStudentYunduoRanges() {
        return studentYunduoRanges;
    }

    public void setStudentYunduoRanges(StudentYunduoRange studentYunduoRanges) {
        this.studentYunduoRanges = studentYunduoRanges;
    }
}
