package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply of the requests that only report whether the operation went through.
 */
public class ResultResponse extends InterfaceResponse implements Serializable {

    @SerializedName("status")
    private boolean status;

    public boolean isStatus() {
        return status;
    }
}
