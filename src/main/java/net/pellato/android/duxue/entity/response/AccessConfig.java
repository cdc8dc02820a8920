/*
 * Holds the access configuration the server returns, filled in by Gson from the JSON keys named in
 * each @SerializedName and layered on the fields inherited from InterfaceResponse. Its nested
 * holders cover cloud-service credentials and domains, image-size suffixes, analytics switches,
 * per-provider app id/key pairs, and IM server endpoints. Two getters change state on read: the
 * Yunduo domain getters add a trailing "/" and store it back. IM.getPort replaces 0 with 5422.
 * Every nested holder is an inner (non-static) class, so each instance belongs to an enclosing
 * AccessConfig.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Top-level fields mix visibility: configVersion, photoSuffix and yunduo are public and can be
 * read directly as well as through their getters, while the rest are private.
 */
public class AccessConfig extends InterfaceResponse implements Serializable{
    /**
     * 云朵数据
     */
    public class Yunduo implements Serializable{
        @SerializedName("appid")
        private String appId;
        @SerializedName("secretkey")
        private String secretKey;
        @SerializedName("header")
        private String header;
        @SerializedName("appdomain")
        private String appDomain;
        @SerializedName("apidomain")
        private String apiDomain;

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getAppDomain() {
            if (!appDomain.endsWith("/")) {
                appDomain = appDomain + "/";
            }
            return appDomain;
        }

        public void setAppDomain(String appDomain) {
            this.appDomain = appDomain;
        }

        /**
         * Uses the same normalisation as getAppDomain: a missing trailing "/" is added and stored,
         * so the field changes the first time it is read.
         */
        public String getApiDomain() {
            if (!apiDomain.endsWith("/")) {
                apiDomain = apiDomain + "/";
            }
            return apiDomain;
        }

        public void setApiDomain(String apiDomain) {
            this.apiDomain = apiDomain;
        }

        /**
         * Prints every field as stored, so appDomain and apiDomain show without their trailing "/"
         * until their getters have run once.
         */
        @Override
        public String toString() {
            return "Yunduo{" +
                    "appId='" + appId + '\'' +
                    ", secretKey='" + secretKey + '\'' +
                    ", header='" + header + '\'' +
                    ", appDomain='" + appDomain + '\'' +
                    ", apiDomain='" + apiDomain + '\'' +
                    '}';
        }
    }

    /**
     * 图片的尾缀
     */
    public class PhotoSuffix implements Serializable{
        @SerializedName("large")
        private String large;
        @SerializedName("middle")
        private String middle;
        @SerializedName("small")
        private String small;

        /**
         * The JSON key "2g" starts with a digit and cannot be a Java identifier, so it maps onto
         * the field twog.
         */
        @SerializedName("2g")
        private String twog;

        @SerializedName("wifi")
        private String wifi;

        /**
         * The hyphen in "wifi-middle" is not allowed in a Java identifier, hence the camel-case
         * field name.
         */
        @SerializedName("wifi-middle")
        private String wifiMiddle;

        public String getWifiMiddle() {
            return wifiMiddle;
        }

        public void setWifiMiddle(String wifiMiddle) {
            this.wifiMiddle = wifiMiddle;
        }

        public String getWifi() {
            return wifi;
        }

        public void setWifi(String wifi) {
            this.wifi = wifi;
        }

        public String getTwog() {
            return twog;
        }

        public void setTwog(String twog) {
            this.twog = twog;
        }

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }

        public String getMiddle() {
            return middle;
        }

        public void setMiddle(String middle) {
            this.middle = middle;
        }

        public String getLarge() {
            return large;
        }

        public void setLarge(String large) {
            this.large = large;
        }
    }

    /**
     * 友盟的配置信息
     */
    public class UMeng implements Serializable{

        /**
         * Kept as an int, not a boolean. It stays 0 when the key is missing.
         */
        @SerializedName("is_open")
        private int isOpen;
        @SerializedName("ios")
        private String ios;
        @SerializedName("android")
        private String android;

        public String getAndroid() {
            return android;
        }

        public void setAndroid(String android) {
            this.android = android;
        }

        public String getIos() {
            return ios;
        }

        public void setIos(String ios) {
            this.ios = ios;
        }

        public int getIsOpen() {
            return isOpen;
        }

        public void setIsOpen(int isOpen) {
            this.isOpen = isOpen;
        }
    }

    /**
     * 第三方API
     */
    public class APIInfo implements Serializable{
        /**
         * The JSON keys app_id and app_key map onto apiId and apiKey. The same type serves the
         * tencent, sina, weixin and baidu_push entries.
         */
        @SerializedName("app_id")
        private String apiId;

        @SerializedName("app_key")
        private String apiKey;

        public String getApiId() {
            return apiId;
        }

        public void setApiId(String apiId) {
            this.apiId = apiId;
        }

        public String getApiKey() {
            return apiKey;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }
    }

    /**
     * IM
     */
    public class IM implements Serializable{
        @SerializedName("ip")
        private String ip;
        @SerializedName("server_name")
        private String serverName;
        /**
         * Initialised to 5422, and getPort also treats a stored 0 as 5422, so an explicit "port":
         * 0 in the JSON still yields 5422.
         */
        @SerializedName("port")
        private int port = 5422;

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        /**
         * Only 0 is replaced. For example, a stored 0 returns 5422, while 6000 or any other value,
         * including a negative one, is returned unchanged.
         */
        public int getPort() {
            return port == 0 ? 5422 : port;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }
    }


    @SerializedName("youmeng")
    private UMeng youmeng;

    @SerializedName("tencent")
    private APIInfo tencent;

    @SerializedName("sina")
    private APIInfo sina;

    @SerializedName("weixin")
    private APIInfo weixin;

    @SerializedName("baidu_push")
    private APIInfo baiduPush;

    @SerializedName("im")
    private IM im;

    @SerializedName("domain")
    private String domain;

    /**
     * The JSON key "im0" carries a list of IM endpoints kept apart from the single im object
     * above. The list is null when the key is absent.
     */
    @SerializedName("im0")
    private ArrayList<IM> ims;

    @SerializedName("config_version")
    public String configVersion;

    @SerializedName("photo_suffix")
    public PhotoSuffix photoSuffix;

    @SerializedName("yunduo")
    public Yunduo yunduo;

    public Yunduo getYunduo() {
        return yunduo;
    }

    public void setYunduo(Yunduo yunduo) {
        this.yunduo = yunduo;
    }

    public PhotoSuffix getPhotoSuffix() {
        return photoSuffix;
    }

    public void setPhotoSuffix(PhotoSuffix photoSuffix) {
        this.photoSuffix = photoSuffix;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public IM getIm() {
        return im;
    }

    public void setIm(IM im) {
        this.im = im;
    }

    public APIInfo getBaiduPush() {
        return baiduPush;
    }

    public void setBaiduPush(APIInfo baiduPush) {
        this.baiduPush = baiduPush;
    }

    public APIInfo getWeixin() {
        return weixin;
    }

    public void setWeixin(APIInfo weixin) {
        this.weixin = weixin;
    }

    public APIInfo getSina() {
        return sina;
    }

    public void setSina(APIInfo sina) {
        this.sina = sina;
    }

    public APIInfo getTencent() {
        return tencent;
    }

    public void setTencent(APIInfo tencent) {
        this.tencent = tencent;
    }

    public UMeng getYoumeng() {
        return youmeng;
    }

    public void setYoumeng(UMeng youmeng) {
        this.youmeng = youmeng;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public ArrayList<IM> getIms() {
        return ims;
    }

    public void setIms(ArrayList<IM> ims) {
        this.ims = ims;
    }

}
