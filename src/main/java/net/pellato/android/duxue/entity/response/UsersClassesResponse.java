package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import net.pellato.android.duxue.entity.bean.SchoolClass;

/**
 * The classes of the user; the first is the default current class.
 */
public class UsersClassesResponse extends InterfaceResponse implements Serializable {
    @SerializedName("classes")
    private List<SchoolClass> classes;

    public List<SchoolClass> getClasses() {
        return classes;
    }
}
