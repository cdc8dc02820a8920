/*
 * Gson reads the "schoolPrincipalMailReply" key into the Reply type nested in PrincipalMail. The
 * Java field is named reply, so only the annotation ties it to that key.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.PrincipalMail;

public class CreateSchoolStudentMailReplyResponse extends InterfaceResponse implements Serializable {
    @SerializedName("schoolPrincipalMailReply")
    private PrincipalMail.Reply reply;

    public PrincipalMail.Reply getReply() {
        return reply;
    }

    public void setReply(PrincipalMail.Reply reply) {
        this.reply = reply;
    }
}
