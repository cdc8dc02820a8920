/*
 * Holds one transfer log entry parsed from JSON by Gson: an id, a time value, a transfer card
 * string and an avatar. It has no ORMLite annotations, so it is not stored as a table row.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SchoolStudentTransferLog  implements Serializable {

    private int id;

    private int dateline;

    @SerializedName("transfer_card")
    private String transferCard;

    /**
     * Read from JSON "transfer_avatar" into the nested Contact.Avatar type.
     */
    @SerializedName("transfer_avatar")
    private Contact.Avatar avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDateline() {
        return dateline;
    }

    public void setDateline(int dateline) {
        this.dateline = dateline;
    }

    public String getTransferCard() {
        return transferCard;
    }

    public void setTransferCard(String transferCard) {
        this.transferCard = transferCard;
    }

    public Contact.Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Contact.Avatar avatar) {
        this.avatar = avatar;
    }
}
