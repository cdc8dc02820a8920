/*
 * Shoe-list reply: Gson reads the "studentYunduoBinds" array into a list of the shared
 * StudentYunduoBind bean, not the inner type of the single-binding reply.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.StudentYunduoBind;

public class YunduoShowStudentShoeListResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentYunduoBinds")
    private List<StudentYunduoBind> studentYunduoBinds;

    public List<StudentYunduoBind> getStudentYunduoBinds() {
        return studentYunduoBinds;
    }

    public void setStudentYunduoBinds(List<StudentYunduoBind> studentYunduoBinds) {
        this.studentYunduoBinds = studentYunduoBinds;
    }
}
