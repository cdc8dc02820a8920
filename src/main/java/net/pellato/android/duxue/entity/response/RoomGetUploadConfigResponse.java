/*
 * Wraps an upload configuration reply. Gson fills the upload_config key into UploadConfig, which
 * holds the attach domain, key prefix, upload token and expiry as sent, plus a timestamp field.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RoomGetUploadConfigResponse extends InterfaceResponse
        implements Serializable {

    /**
     * Public, unlike the other response fields, so callers can reach it without the getter.
     */
    @SerializedName("upload_config")
    public UploadConfig uploadConfig;

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public class UploadConfig implements Serializable {

        @SerializedName("attach_domain")
        private String attachDomain;

        @SerializedName("key_prefix")
        private String keyPrefix;

        @SerializedName("uptoken")
        private String upToken;

        /**
         * expires is read as a long with no unit conversion, and nothing here compares it with
         * timestamp.
         */
        @SerializedName("expires")
        private long expires;

        private long timestamp;

        public String getAttachDomain() {
            return attachDomain;
        }

        public void setAttachDomain(String attachDomain) {
            this.attachDomain = attachDomain;
        }

        public String getKeyPrefix() {
            return keyPrefix;
        }

        public void setKeyPrefix(String keyPrefix) {
            this.keyPrefix = keyPrefix;
        }

        public String getUpToken() {
            return upToken;
        }

        public void setUpToken(String upToken) {
            this.upToken = upToken;
        }

        public long getExpires() {
            return expires;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

    }

}
