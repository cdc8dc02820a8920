/*
 * Wraps one student record from the "student" key, reusing the general user shape
 * UsersShowResponse; getStudent() is null when the key is missing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersShowAuditStudentInfoResponse extends InterfaceResponse implements Serializable {
    @SerializedName("student")
    private UsersShowResponse student;

    public UsersShowResponse getStudent() {
        return student;
    }
}
