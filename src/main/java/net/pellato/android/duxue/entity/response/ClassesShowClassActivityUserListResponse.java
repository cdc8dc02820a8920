/*
 * Gson reads the user list from the "classMessageUser" array into ClassMessageUser entries,
 * alongside whatever the InterfaceResponse base class carries. Each entry maps snake_case keys
 * such as "read_type" and "register_date" onto camelCase fields through @SerializedName. The Java
 * names can therefore change freely, but the annotation strings must match the server's keys. The
 * list stays null when the key is absent, so callers must check it before iterating.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ClassesShowClassActivityUserListResponse extends InterfaceResponse implements Serializable {
    @SerializedName("classMessageUser")
    private List<ClassMessageUser> classMessageUser;

    public List<ClassMessageUser> getClassMessageUser() {
        return classMessageUser;
    }

    public void setClassMessageUser(List<ClassMessageUser> classMessageUser) {
        this.classMessageUser = classMessageUser;
    }

    /**
     * This is an inner class, not a static nested one, so every instance keeps a reference to an
     * enclosing response. Java serialization of an entry therefore also writes that response, and
     * removing Serializable from the outer class would make serializing an entry fail.
     */
    public class ClassMessageUser implements Serializable {
        @SerializedName("avatar")
        private String avatar;
        @SerializedName("uid")
        private int uid;
        @SerializedName("uname")
        private String uname;
        /**
         * This is a bare int code that the code here gives no meaning to, and a missing key leaves
         * it at 0.
         */
        @SerializedName("read_type")
        private int readType;
        @SerializedName("telephone")
        private String telephone;
        @SerializedName("register_num")
        private int registerNum;
        @SerializedName("remark")
        private String remark;
        /**
         * This is kept as an int like the other numeric fields. Nothing here converts it or checks
         * its range.
         */
        @SerializedName("register_date")
        private int registerDate;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getUname() {
            return uname;
        }

        public void setUname(String uname) {
            this.uname = uname;
        }

        public int getReadType() {
            return readType;
        }

        public void setReadType(int readType) {
            this.readType = readType;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public int getRegisterNum() {
            return registerNum;
        }

        public void setRegisterNum(int registerNum) {
            this.registerNum = registerNum;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getRegisterDate() {
            return registerDate;
        }

        public void setRegisterDate(int registerDate) {
            this.registerDate = registerDate;
        }
    }
}
