/*
 * Reply for one student's shoe binding: Gson reads the "studentYunduoBind" object into the nested
 * StudentYunduoBind, whose annotations map snake_case JSON keys to camelCase fields. This nested
 * type is separate from the StudentYunduoBind bean in the entity.bean package, which the shoe-list
 * reply uses.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YunduoShowStudentShoeBindResponse extends InterfaceResponse implements Serializable {

    @SerializedName("studentYunduoBind")
    private StudentYunduoBind studentYunduoBind;

    public StudentYunduoBind getStudentYunduoBind() {
        return studentYunduoBind;
    }

    public void setStudentYunduoBind(StudentYunduoBind studentYunduoBind) {
        this.studentYunduoBind = studentYunduoBind;
    }

    /**
     * Because this is a non-static inner class, serializing it also writes out its enclosing
     * reply, which is Serializable as well.
     */
    public class StudentYunduoBind implements Serializable {

        @SerializedName("id")
        private int id;
        @SerializedName("student_id")
        private int studentId;
        @SerializedName("baby_id")
        private String babyId;
        @SerializedName("shoe_code")
        private String shoeCode;
        /**
         * Kept as the raw int from the JSON; this class does no conversion on it.
         */
        @SerializedName("shoe_expire")
        private int shoeExpire;
        @SerializedName("code")
        private String code;
        /**
         * Stored as a String, so any date parsing is left to callers.
         */
        @SerializedName("dateline")
        private String dateline;
        /**
         * An int flag rather than a boolean; if the key is absent, the field keeps its default of
         * 0.
         */
        @SerializedName("is_bind")
        private int isBind;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
        }

        public String getBabyId() {
            return babyId;
        }

        public void setBabyId(String babyId) {
            this.babyId = babyId;
        }

        public String getShoeCode() {
            return shoeCode;
        }

        public void setShoeCode(String shoeCode) {
            this.shoeCode = shoeCode;
        }

        public int getShoeExpire() {
            return shoeExpire;
        }

        public void setShoeExpire(int shoeExpire) {
            this.shoeExpire = shoeExpire;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public int getIsBind() {
            return isBind;
        }

        public void setIsBind(int isBind) {
            this.isBind = isBind;
        }
    }
}
