/*
 * Models the app's home payload: a list of adverts, a list of categories with cover images,
 * Android version-update details, app info with boot images, plus a boot photo, template and theme
 * numbers and a config version. Gson maps the snake_case JSON keys onto camel-case fields through
 * @SerializedName. Every nested type is an inner class of this response. Category.setCategory lets
 * one category take over the display fields of another.
 */
package net.pellato.android.duxue.entity.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppShowAppHomeResponse extends InterfaceResponse implements Serializable{
    /**
     * One home-screen entry. Its name, type, cover, link and template are copied as a group by
     * setCategory.
     */
    public class Category implements Serializable{
        /**
         * Holds one cover image as a base photo plus large, middle and small variants, all kept as
         * strings.
         */
        public class Cover implements Serializable{
            @SerializedName("photo")
            private String photo;

            @SerializedName("large")
            private String large;

            @SerializedName("middle")
            private String middle;

            @SerializedName("small")
            private String small;

            public String getPhoto() {
                return photo;
            }

            public void setPhoto(String photo) {
                this.photo = photo;
            }

            public String getMiddle() {
                return middle;
            }

            public void setMiddle(String middle) {
                this.middle = middle;
            }

            public String getSmall() {
                return small;
            }

            public void setSmall(String small) {
                this.small = small;
            }

            public String getLarge() {
                return large;
            }

            public void setLarge(String large) {
                this.large = large;
            }
        }

        @SerializedName("name")
        private String name;

        @SerializedName("type")
        private String type;

        @SerializedName("cover")
        private Cover cover;

        /**
         * The getter is isLast() and the setter is setLast(), following the boolean-property
         * naming pattern, not the field name.
         */
        @SerializedName("is_last")
        private boolean isLast;

        @SerializedName("link")
        public String link;

        /**
         * Kept as an int from is_browser. It is 0 when the key is absent.
         */
        @SerializedName("is_browser")
        private int isBrowser;

        @SerializedName("template")
        public String template;

        @SerializedName("id")
        private int id;

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isLast() {
            return isLast;
        }

        public void setLast(boolean isLast) {
            this.isLast = isLast;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public Cover getCover() {
            return cover;
        }

        public void setCover(Cover cover) {
            this.cover = cover;
        }

        public int getIsBrowser() {
            return isBrowser;
        }

        public void setIsBrowser(int isBrowser) {
            this.isBrowser = isBrowser;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Copies name, cover, link, template and type from the given category. isLast, isBrowser
         * and id are not touched and keep this instance's values. The Cover reference is assigned,
         * so both categories then share the same Cover object. category must be non-null because
         * its getters are called directly.
         */
        public void setCategory(Category category) {
            this.setName(category.getName());
            this.setCover(category.getCover());
            this.setLink(category.getLink());
            this.setTemplate(category.getTemplate());
            this.setType(category.getType());
        }
    }

    /**
     * An advert entry read from the adverts array, with url, url_type, app_id and photo keys.
     */
    public class Advert implements Serializable{
        @SerializedName("url")
        private String url;

        @SerializedName("url_type")
        private String urlType;

        @SerializedName("app_id")
        private String appId;

        @SerializedName("photo")
        private String photo;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrlType() {
            return urlType;
        }

        public void setUrlType(String urlType) {
            this.urlType = urlType;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }
    }

    /**
     * Android update details taken from android_* keys. androidUpdate and androidVersionCode are
     * ints and stay 0 when absent.
     */
    public class Version implements Serializable{
        @SerializedName("android_update")
        private int androidUpdate;

        @SerializedName("android_version_code")
        private int androidVersionCode;

        @SerializedName("android_version")
        private String androidVersion;

        @SerializedName("android_changelog")
        private String androidChangelog;

        @SerializedName("android_download_url")
        private String androidDownloadUrl;

        public int getAndroidUpdate() {
            return androidUpdate;
        }

        public void setAndroidUpdate(int androidUpdate) {
            this.androidUpdate = androidUpdate;
        }

        public int getAndroidVersionCode() {
            return androidVersionCode;
        }

        public void setAndroidVersionCode(int androidVersionCode) {
            this.androidVersionCode = androidVersionCode;
        }

        public String getAndroidVersion() {
            return androidVersion;
        }

        public void setAndroidVersion(String androidVersion) {
            this.androidVersion = androidVersion;
        }

        public String getAndroidChangelog() {
            return androidChangelog;
        }

        public void setAndroidChangelog(String androidChangelog) {
            this.androidChangelog = androidChangelog;
        }

        public String getAndroidDownloadUrl() {
            return androidDownloadUrl;
        }

        public void setAndroidDownloadUrl(String androidDownloadUrl) {
            this.androidDownloadUrl = androidDownloadUrl;
        }
    }

    public class AppInfo implements Serializable{

        /**
         * Two Android boot images whose JSON keys and field names carry the resolution, 640x960
         * and 720x1280.
         */
        public class BootAndroid implements Serializable{

            public String getBoot_640x960() {
                return boot_640x960;
            }

            public void setBoot_640x960(String boot_640x960) {
                this.boot_640x960 = boot_640x960;
            }

            public String getBoot_720x1280() {
                return boot_720x1280;
            }

            public void setBoot_720x1280(String boot_720x1280) {
                this.boot_720x1280 = boot_720x1280;
            }

            @SerializedName("boot_640x960")
            private String boot_640x960;

            @SerializedName("boot_720x1280")
            private String boot_720x1280;
        }

        /**
         * The JSON keys name, id and icon map onto appName, appId and appIcon. The id is kept as a
         * String here.
         */
        @SerializedName("name")
        private String appName;

        @SerializedName("id")
        private String appId;

        @SerializedName("icon")
        private String appIcon;

        @SerializedName("boot_android")
        private BootAndroid bootAndroid;

        /**
         * is_use_signin and is_auth arrive as ints, not booleans, and default to 0 when missing.
         */
        @SerializedName("is_use_signin")
        private int isUseSignIn;

        @SerializedName("is_auth")
        private int isAuth;

        public int getIsUseSignIn() {
            return isUseSignIn;
        }

        public void setIsUseSignIn(int isUseSignIn) {
            this.isUseSignIn = isUseSignIn;
        }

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

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppIcon() {
            return appIcon;
        }

        public void setAppIcon(String appIcon) {
            this.appIcon = appIcon;
        }

        public BootAndroid getBootAndroid() {
            return bootAndroid;
        }

        public void setBootAndroid(BootAndroid bootAndroid) {
            this.bootAndroid = bootAndroid;
        }
    }

    @SerializedName("adverts")
    private List<Advert> adverts;

    /**
     * The JSON key is spelled "categorys". The field is public and also reachable through
     * getCategories.
     */
    @SerializedName("categorys")
    public List<Category> categories;

    @SerializedName("version")
    private Version version;

    @SerializedName("app_info")
    private AppInfo app;

    @SerializedName("boot_photo")
    private String bootPhoto;

    /**
     * homeTemplate and themeStyle are plain ints and stay 0 when the payload omits them.
     */
    @SerializedName("home_template")
    private int homeTemplate;

    @SerializedName("theme_style")
    private int themeStyle;

    @SerializedName("config_version")
    private String configVersion;

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public int getThemeStyle() {
        return themeStyle;
    }

    public void setThemeStyle(int themeStyle) {
        this.themeStyle = themeStyle;
    }

    public int getHomeTemplate() {
        return homeTemplate;
    }

    public void setHomeTemplate(int homeTemplate) {
        this.homeTemplate = homeTemplate;
    }

    public String getBootPhoto() {
        return bootPhoto;
    }

    public void setBootPhoto(String bootPhoto) {
        this.bootPhoto = bootPhoto;
    }

    public AppInfo getApp() {
        return app;
    }

    public void setApp(AppInfo app) {
        this.app = app;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Advert> getAdverts() {
        return adverts;
    }

    public void setAdverts(List<Advert> adverts) {
        this.adverts = adverts;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }
}
