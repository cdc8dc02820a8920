/*
 * Gson reads homework entries from the "homeworks" key into the Homework type declared inside
 * TeachersShowTeacherHomeworkResponse. The list stays null when the key is absent.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassHomeworkListResponse extends InterfaceResponse implements Serializable {
    @SerializedName("homeworks")
    private List<TeachersShowTeacherHomeworkResponse.Homework> homeworks;

    public List<TeachersShowTeacherHomeworkResponse.Homework> getHomeworks() {
        return homeworks;
    }

    public void setHomeworks(List<TeachersShowTeacherHomeworkResponse.Homework> homeworks) {
        this.homeworks = homeworks;
    }
}
