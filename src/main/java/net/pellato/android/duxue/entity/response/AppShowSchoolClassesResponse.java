/*
 * Returns the classes of a school under the JSON key classes, reusing the Clazz type nested in
 * TeachersShowTeacherClassesResponse for each entry.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppShowSchoolClassesResponse extends InterfaceResponse implements Serializable{
    @SerializedName("classes")
    private List<TeachersShowTeacherClassesResponse.Clazz> schoolClasses;

    public List<TeachersShowTeacherClassesResponse.Clazz> getSchoolClasses() {
        return schoolClasses;
    }

    public void setSchoolClasses(List<TeachersShowTeacherClassesResponse.Clazz> schoolClasses) {
        this.schoolClasses = schoolClasses;
    }
}
