/*
 * Holds the reply that carries an upload token. Gson fills the nested Token from the "token"
 * object, and callers read the key and uptoken through getToken(). getToken() returns null if the
 * reply has no such object.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersGetFlipUploadTokenResponse extends InterfaceResponse implements Serializable {
    /**
     * Upload token and file key for the video upload.
     */
    public class Token implements Serializable {
        @SerializedName("key")
        private String key;

        @SerializedName("uptoken")
        private String uptoken;

        public String getKey() {
            return key;
        }

        public String getUptoken() {
            return uptoken;
        }
    }

    @SerializedName("token")
    private Token token;

    public Token getToken() {
        return token;
    }
}
