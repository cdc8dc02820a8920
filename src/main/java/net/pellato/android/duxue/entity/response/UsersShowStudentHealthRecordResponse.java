/*
 * Holds one student's health card read from the "schoolStudentHealthcard" key. The card has
 * personal and medical fields plus a list of HealthLog entries, each an id, detail text and
 * dateline. The medical fields and the log list have setters while name and birthday don't, so
 * callers can edit the card in place. setHealthCard swaps the whole card.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UsersShowStudentHealthRecordResponse extends InterfaceResponse implements Serializable {
    /**
     * A student's health card with its log entries.
     */
    public class HealthCard implements Serializable {
        /**
         * A single dated note on the card; it has getters only, so entries stay as parsed.
         */
        public class HealthLog implements Serializable {
            @SerializedName("id")
            private int id;

            @SerializedName("detail")
            private String detail;

            @SerializedName("dateline")
            private long dateline;

            public int getId() {
                return id;
            }

            public String getDetail() {
                return detail;
            }

            public long getDateline() {
                return dateline;
            }
        }

        @SerializedName("name")
        private String name;

        /**
         * birthday is an int while HealthLog.dateline is a long; both are raw numbers with no
         * conversion here.
         */
        @SerializedName("birthday")
        private int birthday;

        @SerializedName("blood_type")
        private String bloodType;

        /**
         * height is a string but weight is an int, so a fractional weight such as 20.5 in the JSON
         * fails to parse, while height accepts any text.
         */
        @SerializedName("height")
        private String height;

        @SerializedName("weight")
        private int weight;

        @SerializedName("medical_condition")
        private String medicalCondition;

        @SerializedName("allergy")
        private String allergy;

        @SerializedName("drug_condition")
        private String drugCondition;

        @SerializedName("telephone")
        private String telephone;

        /**
         * The field is typed ArrayList rather than List, so Gson builds an ArrayList and
         * setHealthLogs must be given one too.
         */
        @SerializedName("health_logs")
        private ArrayList<HealthLog> healthLogs;

        public String getName() {
            return name;
        }

        public int getBirthday() {
            return birthday;
        }

        public String getBloodType() {
            return bloodType;
        }

        public void setBloodType(String bloodType) {
            this.bloodType = bloodType;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public String getMedicalCondition() {
            return medicalCondition;
        }

        public void setMedicalCondition(String medicalCondition) {
            this.medicalCondition = medicalCondition;
        }

        public String getAllergy() {
            return allergy;
        }

        public void setAllergy(String allergy) {
            this.allergy = allergy;
        }

        public String getDrugCondition() {
            return drugCondition;
        }

        public void setDrugCondition(String drugCondition) {
            this.drugCondition = drugCondition;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public ArrayList<HealthLog> getHealthLogs() {
            return healthLogs;
        }

        public void setHealthLogs(ArrayList<HealthLog> healthLogs) {
            this.healthLogs = healthLogs;
        }
    }

    /**
     * The JSON key differs from the field name. Renaming the field is harmless, but changing the
     * annotation breaks parsing.
     */
    @SerializedName("schoolStudentHealthcard")
    private HealthCard healthCard;

    public HealthCard getHealthCard() {
        return healthCard;
    }

    public void setHealthCard(HealthCard healthCard) {
        this.healthCard = healthCard;
    }
}
