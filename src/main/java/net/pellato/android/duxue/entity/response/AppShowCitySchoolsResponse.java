/*
 * Carries the schools listed for a city under the JSON key schools. Each School gets its name,
 * auth flag, app id and secret, and three location ints from annotated keys. It also holds
 * actualAppId and actualAppSecret, which have no annotation and are exposed through ordinary
 * setters. toString returns only the school name, so converting a School to text shows that name.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collection;

public class AppShowCitySchoolsResponse extends InterfaceResponse implements Serializable {
    public class School implements Serializable {
        @SerializedName("is_auth")
        private int isAuth;

        @SerializedName("app_id")
        private String appId;

        @SerializedName("app_secret")
        private String appSecret;

        /**
         * first_location, last_location and city_location are ints and are 0 when the key is
         * missing.
         */
        @SerializedName("first_location")
        private int firstLocation;

        @SerializedName("last_location")
        private int lastLocation;

        @SerializedName("city_location")
        private int cityLocation;

        @SerializedName("school_name")
        private String schoolName;

        public int getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(int isAuth) {
            this.isAuth = isAuth;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public int getFirstLocation() {
            return firstLocation;
        }

        public void setFirstLocation(int firstLocation) {
            this.firstLocation = firstLocation;
        }

        public int getLastLocation() {
            return lastLocation;
        }

        public void setLastLocation(int lastLocation) {
            this.lastLocation = lastLocation;
        }

        public int getCityLocation() {
            return cityLocation;
        }

        public void setCityLocation(int cityLocation) {
            this.cityLocation = cityLocation;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public void setSchoolName(String schoolName) {
            this.schoolName = schoolName;
        }

        private String actualAppId;

        public String getActualAppId() {
            return actualAppId;
        }

        public void setActualAppId(String actualAppId) {
            this.actualAppId = actualAppId;
        }

        public String getActualAppSecret() {
            return actualAppSecret;
        }

        public void setActualAppSecret(String actualAppSecret) {
            this.actualAppSecret = actualAppSecret;
        }

        private String actualAppSecret;

        /**
         * Returns just the school name: a school whose schoolName is "No. 1 Middle School" prints
         * as that string. It returns null when schoolName was never set.
         */
        @Override
        
        public String toString() {
            return this.getSchoolName();
        }
    }

    public Collection<School> getSchools() {
        return schools;
    }

    public void setSchools(Collection<School> schools) {
        this.schools = schools;
    }

    @SerializedName("schools")
    private Collection<School> schools;


}
