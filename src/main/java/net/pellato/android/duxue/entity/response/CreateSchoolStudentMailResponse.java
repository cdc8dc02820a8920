/*
 * Gson reads the "schoolPrincipalMail" key into a ParkManagerMail bean. The field and its
 * accessors use the ParkManagerMail name while the JSON key differs, so the annotation alone links
 * them.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.ParkManagerMail;

public class CreateSchoolStudentMailResponse extends InterfaceResponse implements Serializable {
    @SerializedName("schoolPrincipalMail")
    private ParkManagerMail parkManagerMail;

    public ParkManagerMail getParkManagerMail() {
        return parkManagerMail;
    }

    public void setParkManagerMail(ParkManagerMail parkManagerMail) {
        this.parkManagerMail = parkManagerMail;
    }
}
