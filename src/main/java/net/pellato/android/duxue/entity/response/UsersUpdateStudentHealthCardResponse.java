/*
 * Gson reads the "schoolStudentHealthcard" key of an update reply into the health-card type nested
 * in UsersShowStudentHealthRecordResponse, so both replies share one card model.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

public class UsersUpdateStudentHealthCardResponse extends InterfaceResponse {

    @SerializedName("schoolStudentHealthcard")
    private UsersShowStudentHealthRecordResponse.HealthCard healthCard;

    public UsersShowStudentHealthRecordResponse.HealthCard getHealthCard() {
        return healthCard;
    }

    public void setHealthCard(UsersShowStudentHealthRecordResponse.HealthCard healthCard) {
        this.healthCard = healthCard;
    }
}
