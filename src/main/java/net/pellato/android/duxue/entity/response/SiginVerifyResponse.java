package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * status 1: code sent, 0: number already registered, -1: sending failed.
 */
public class SiginVerifyResponse extends InterfaceResponse implements Serializable {
    @SerializedName("status")
    private int status;

    public int getStatus() {
        return status;
    }
}
