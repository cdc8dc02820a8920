/*
 * Maps user_platform as a raw Object, so Gson builds a LinkedTreeMap for a JSON object, an
 * ArrayList for an array and a Double for a number; for example, {"id":5} becomes a map of id to
 * 5.0.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersCreateUserPlatformResponse extends InterfaceResponse implements Serializable {
    @SerializedName("user_platform")
    private Object userPlatform;

    public Object getUserPlatform() {
        return userPlatform;
    }
}
