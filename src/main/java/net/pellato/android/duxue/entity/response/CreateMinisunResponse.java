package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The school just created; its app id is the new client id.
 */
public class CreateMinisunResponse extends InterfaceResponse implements Serializable {
    @SerializedName("school")
    private AppShowCitySchoolsResponse.School school;

    public AppShowCitySchoolsResponse.School getSchool() {
        return school;
    }
}
