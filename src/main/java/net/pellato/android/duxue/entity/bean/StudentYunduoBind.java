/*
 * Gson model of a student's binding: avatar, address, a dateline and the list of bound shoes. Each
 * shoe's code and battery are kept as strings.
 */
package net.pellato.android.duxue.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A student with the smart shoes bound to it.
 */
public class StudentYunduoBind implements Serializable {
    /**
     * Non-static inner class, so each shoe holds a hidden reference to its StudentYunduoBind and
     * serializing a shoe also writes the enclosing object.
     */
    public class StudentShoe implements Serializable {
        @SerializedName("shoe_code")
        private String shoeCode;

        @SerializedName("battery")
        private String battery;

        public String getShoeCode() {
            return shoeCode;
        }

        public String getBattery() {
            return battery;
        }
    }

    @SerializedName("student_avatar")
    private String studentAvatar;

    @SerializedName("address")
    private String address;

    /**
     * Parsed into an int, unlike the long dateline fields of the other models, so a value larger
     * than the int range fails to parse.
     */
    @SerializedName("dateline")
    private int dateline;

    /**
     * Null when "student_shoe" is absent, and empty when the key holds an empty array.
     */
    @SerializedName("student_shoe")
    private List<StudentShoe> studentShoe;

    public String getStudentAvatar() {
        return studentAvatar;
    }

    public String getAddress() {
        return address;
    }

    public int getDateline() {
        return dateline;
    }

    public List<StudentShoe> getStudentShoe() {
        return studentShoe;
    }
}
