/*
 * Maps an OAuth token reply into an access token string, an int uid, app_id and app_secret
 * strings, and an optional info block naming a company area, school, class and student. Info's
 * setters for the first three let code fill or replace them after parsing; the student has no
 * setter.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import net.pellato.android.duxue.entity.bean.CompanyArea;
import net.pellato.android.duxue.entity.bean.SchoolClass;

/**
 * An access token; after a sign-in also the user id and the school's encrypted client id and secret.
 */
public class OauthAccessTokenResponse extends InterfaceResponse implements Serializable {
    /**
     * What the user asked to join; error replies of sign-in carry it too.
     */
    public class Info implements Serializable {
        @SerializedName("company_area")
        private CompanyArea companyArea;

        @SerializedName("school")
        private AppShowCitySchoolsResponse.School school;

        @SerializedName("school_class")
        private SchoolClass schoolClass;

        @SerializedName("student")
        private UsersShowResponse student;

        public CompanyArea getCompanyArea() {
            return companyArea;
        }

        public void setCompanyArea(CompanyArea companyArea) {
            this.companyArea = companyArea;
        }

        public AppShowCitySchoolsResponse.School getSchool() {
            return school;
        }

        public void setSchool(AppShowCitySchoolsResponse.School school) {
            this.school = school;
        }

        public SchoolClass getSchoolClass() {
            return schoolClass;
        }

        public void setSchoolClass(SchoolClass schoolClass) {
            this.schoolClass = schoolClass;
        }

        public UsersShowResponse getStudent() {
            return student;
        }
    }

    @SerializedName("access_token")
    private String accessToken;

    /**
     * uid is an int, so an absent key reads as 0 and a fraction or a value above 2,147,483,647
     * makes Gson throw.
     */
    @SerializedName("uid")
    private int uid;

    /**
     * app_id and app_secret are stored as received; nothing in this class decodes or checks them.
     */
    @SerializedName("app_id")
    private String appId;

    @SerializedName("app_secret")
    private String appSecret;

    /**
     * info is null when the key is missing, so callers must test it before reading any of its
     * parts.
     */
    @SerializedName("info")
    private Info info;

    public String getAccessToken() {
        return accessToken;
    }

    public int getUid() {
        return uid;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public Info getInfo() {
        return info;
    }
}
