/*
 * Holds one student's profile from the "student_info" object: real name, avatar, age, birth date,
 * gender and school name, all read-only after parsing.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UsersShowStudentInfoResponse extends InterfaceResponse implements Serializable {
    public class StudentInfo implements Serializable {
        @SerializedName("real_name")
        private String realName;

        /**
         * avatar here is a single string. UsersShowResponse instead uses an object with small and
         * large strings.
         */
        @SerializedName("avatar")
        private String avatar;

        @SerializedName("age")
        private int age;

        /**
         * age and birthDate both come from the server and neither is derived from the other here,
         * so they can disagree.
         */
        @SerializedName("birth_date")
        private long birthDate;

        @SerializedName("gender")
        private String gender;

        @SerializedName("school_name")
        private String schoolName;

        public String getRealName() {
            return realName;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getAge() {
            return age;
        }

        public long getBirthDate() {
            return birthDate;
        }

        public String getGender() {
            return gender;
        }

        public String getSchoolName() {
            return schoolName;
        }
    }

    @SerializedName("student_info")
    private StudentInfo studentInfo;

    public StudentInfo getStudentInfo() {
        return studentInfo;
    }
}
