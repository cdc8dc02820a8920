/*
 * Maps the verify_code string of the reply; an absent key leaves null.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersCreatePictureVerifyCodeResponse extends InterfaceResponse implements Serializable {
    @SerializedName("verify_code")
    private String verifyCode;

    public String getVerifyCode() {
        return verifyCode;
    }
}
