package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope keys every reply may carry beside its payload: the error object (absent or code 0 on
 * success) and the update_time / is_sync pair of the incremental cache.
 */
public class InterfaceResponse implements Serializable {

    public class ResponseError implements Serializable {
        @SerializedName("error_code")
        private int errorCode;

        @SerializedName("error")
        private String error;

        public int getErrorCode() {
            return errorCode;
        }

        public String getError() {
            return error;
        }
    }

    @SerializedName("error")
    private ResponseError error;

    @SerializedName("update_time")
    private long updateTime;

    @SerializedName("is_sync")
    private int isSync;

    public ResponseError getError() {
        return error;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getIsSync() {
        return isSync;
    }
}
