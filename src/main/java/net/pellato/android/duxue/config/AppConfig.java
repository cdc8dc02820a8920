package net.pellato.android.duxue.config;

import android.text.TextUtils;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.PreferencesUtil;
import net.pellato.android.duxue.entity.response.AccessConfig;

/**
 * The school client the app talks for (client id and secret, kept across restarts) and the server
 * configuration that comes with it: the access config, cached per client id by its callers, and
 * the API domain taken from it.
 */
public class AppConfig {

    private static AppConfig instance;

    private String clientId;

    private String clientSecret;

    private String domain = Constant.URL.baseUrl;

    private String configVersion;

    private String imSuffix;

    private String conferenceSuffix;

    private AccessConfig accessConfig;

    private AppConfig() {
        clientId = PreferencesUtil.getString(Constant.PREF_KEY.clientIdPref);
        clientSecret = PreferencesUtil.getString(Constant.PREF_KEY.clientSecretPref);
    }

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * A new client id brings its own cached access config with it, or none when none is cached.
     */
    public void setClientId(String clientId) {
        if (!TextUtils.equals(this.clientId, clientId)) {
            this.clientId = clientId;
            PreferencesUtil.putString(Constant.PREF_KEY.clientIdPref, clientId);
            AccessConfig cached = loadAccessConfig();
            accessConfig = cached;
        }
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        PreferencesUtil.putString(Constant.PREF_KEY.clientSecretPref, clientSecret);
    }

    /**
     * After a restart the config comes back from the cache entry of the current client id.
     */
    public AccessConfig getAccessConfig() {
        if (accessConfig == null) {
            accessConfig = loadAccessConfig();
        }
        return accessConfig;
    }

    public void setAccessConfig(AccessConfig accessConfig) {
        this.accessConfig = accessConfig;
    }

    private AccessConfig loadAccessConfig() {
        if (TextUtils.isEmpty(clientId)) {
            return null;
        }
        return CacheUtil.get(Constant.PREF_KEY.accessConfigNewPrefix + clientId, AccessConfig.class);
    }

    /**
     * The API base URL, always ending in "/".
     */
    public String getDomain2() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain.endsWith("/") ? domain : domain + "/";
    }

    public String getConfigVersion2() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    public void setImSuffix(String imSuffix) {
        this.imSuffix = imSuffix;
    }

    public void setConferenceSuffix(String conferenceSuffix) {
        this.conferenceSuffix = conferenceSuffix;
    }

    /**
     * The school level this app is built for.
     */
    public int getAppType() {
        return Constant.SCHOOL_LEVEL.level2;
    }

    /**
     * Local rows are stored under the client id as their app id.
     */
    public String getAppId() {
        return clientId;
    }
}
