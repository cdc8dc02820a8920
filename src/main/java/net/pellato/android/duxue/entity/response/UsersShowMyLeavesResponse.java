/*
 * Holds the current user's leave requests. Gson turns each element of the "leaves" array into an
 * inner leaves object with its time, reason, status and type text, and the setters let callers
 * change a parsed entry in place.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UsersShowMyLeavesResponse extends InterfaceResponse implements Serializable {
    /**
     * A leave the user asked for.
     */
    public class leaves implements Serializable {
        /**
         * dateline is a long here, while the leave statistics use int times; no conversion is done
         * on either.
         */
        @SerializedName("dateline")
        private long dateLine;

        @SerializedName("reason")
        private String reason;

        @SerializedName("status")
        private int status;

        @SerializedName("type_data")
        private String typeData;

        public long getDateLine() {
            return dateLine;
        }

        public void setDateLine(long dateLine) {
            this.dateLine = dateLine;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTypeData() {
            return typeData;
        }

        public void setTypeData(String typeData) {
            this.typeData = typeData;
        }
    }

    /**
     * The field and its element class share the name leaves; Java keeps field and type names
     * apart, so the type in List<leaves> is the inner class.
     */
    @SerializedName("leaves")
    private List<leaves> leaves;

    public List<leaves> getLeaves() {
        return leaves;
    }
}
