package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.SchoolClass;

/**
 * The class just created, a class of the user like those of users/classes.
 */
public class CreateSchoolClassResponse extends InterfaceResponse implements Serializable {
    public class UserClass extends SchoolClass {
    }

    @SerializedName("user_class")
    private UserClass userClass;

    public UserClass getUserClass() {
        return userClass;
    }
}
