/*
 * Forms the shared base for the app's JSON API requests on top of Volley. It builds the URL from a
 * schema path, merges the parameters into a sorted map, and adds device-info and access-token
 * headers. Error codes that subclasses detect through checkError drive the recovery paths. One
 * path refreshes the access token and re-queues this same request object, so retryCount persists
 * across attempts. Another logs the user out, reopens the main screen and cancels the whole
 * request queue. A third sends the user to login. Disk-cache lookups use getCacheKey, and their
 * results fill cachedResponse and cachedJson. getParams then uses cachedJson to send the last
 * known update_time.
 */
package net.pellato.android.duxue.entity.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;
import com.path.android.jobqueue.TagConstraint;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.applib.controller.HXSDKHelper;
import net.pellato.android.duxue.common.util.CacheUtil;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.ThemeUtils;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.common.util.volley.VolleyUtil;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.AccessConfig;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;
import net.pellato.android.duxue.entity.response.InterfaceResponse;
import net.pellato.android.duxue.module.launch.LoginActivity;
import net.pellato.android.duxue.module.main.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses only implement parseNetworkResponse, and they are expected to return a CustomError
 * from checkError for server-side errors so that deliverError can act on the error code.
 */
public abstract class InterfaceRequest<T> extends Request<T> {
    static final String TAG = InterfaceRequest.class.getSimpleName();
    /**
     * The counter is held per instance and is not reset when the request is re-queued after a
     * token refresh. Values 0, 1 and 2 allow recovery, and the fourth CustomError goes straight to
     * onError.
     */
    private int retryCount = 0;
    protected static final String CHARSET_NAME = "utf-8";

    protected ResponseListener<T> listener;
    /**
     * This is the caller's parameter map as given. getParams and getParamsWithoutUpdateTime2 copy
     * it into a new TreeMap on every call, so it is not changed here.
     */
    Map<String, String> params;
    private T cachedResponse;
    private JSONObject cachedJson;
    /**
     * This flag becomes true as soon as getCacheInDisk runs, even when nothing was found, so
     * loadCache reads the disk at most once per instance.
     */
    private boolean cacheLoaded = false;
    /**
     * Only code 30001 reads this flag. When it is true the user is sent to login, and otherwise
     * the token is refreshed.
     */
    private boolean shouldRedirectToLogin = true;
    private boolean forceRefresh = false;

    public InterfaceRequest(final int method, final String schema, Map<String, String> parameters, ResponseListener<T> listener) {
        // Volley's own error listener is null because every error is handled by the overridden
        // deliverError, which reports through the ResponseListener.
        super(method, RequestUtil.withBaseUrl(schema), null);
        this.params = parameters;
        this.listener = listener;
    }

    public InterfaceRequest(final int method, boolean useAlternateDomain, final String schema, Map<String, String> parameters,
                            ResponseListener<T> listener) {
        // The URL is built by RequestUtil.withYunduoDomain with the flag passed through, instead
        // of withBaseUrl.
        super(method, RequestUtil.withYunduoDomain(schema, useAlternateDomain), null);
        this.params = parameters;
        this.listener = listener;
    }

    public InterfaceRequest(String schema, Map<String, String> parameters, ResponseListener<T> listener) {
        // This form uses the schema as the full URL with no base prefix and always uses GET.
        super(Method.GET, schema, null);
        this.params = parameters;
        this.listener = listener;
    }

    public InterfaceRequest(final int method, final String schema, Map<String, String> parameters,
                            boolean shouldRedirectToLogin,
                            ResponseListener<T> listener) {
        super(method, RequestUtil.withBaseUrl(schema), null);
        this.params = parameters;
        this.shouldRedirectToLogin = shouldRedirectToLogin;
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(T response) {
        // onFinish2 fires before onSuccess, and it fires even when the parsed result is null, in
        // which case onSuccess is skipped.
        listener.onFinish2();
        if (null != response) {
            listener.onSuccess(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only CustomError goes through the code-based recovery. Network, timeout and parse errors
        // go straight to the listener in the final else branch.
        if (error instanceof CustomError) {
            if (retryCount < 3) {
                retryCount++;
                InterfaceResponse irp = ((CustomError) error).getResponse();
                int errorCode = irp.getError().getErrorCode();
                LogUtil.debug(TAG, "deliverError: getError().getErrorCode(): " + errorCode + ", getError(): " + irp.getError().getError());
                switch (errorCode) {
                    case 20000:
                    case 21315:
                        // Here the refresh is started without loading the cache if it fails. The
                        // listener hears nothing now, and it is notified only after the refreshed
                        // request finishes or the refresh itself fails.
                        refreshAccessToken(false);
                        break;
                    case 21301:
                        // This code also refreshes the token, but if the refresh fails the
                        // disk-cached response is delivered through onCache right after the error.
                        refreshAccessToken(true);
                        break;
                    case 21314:
                        // 踢用户下线
                        MyApplication.getInstance().getJobManager().cancelJobs(TagConstraint.ANY, String.valueOf(Common.getInstance().getCurrentUserId()));

                        HXSDKHelper.getInstance().logout(true, null);
                        Common.getInstance().setLoggedIn(false);

                        Context appContext = MyApplication.getInstance();

                        Intent intent = new Intent(MyApplication.getInstance(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // When no live main activity exists, the application context is used.
                        // Starting an activity from a non-activity context requires
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (MyApplication.mainActivity == null || MyApplication.mainActivity.isFinishing()) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            appContext = MyApplication.mainActivity;
                        }
                        // The conflict extra tells MainActivity that it was reopened by this
                        // forced logout.
                        intent.putExtra("conflict", true);
                        appContext.startActivity(intent);

                        RequestQueue.RequestFilter filter = new Filter();
                        // Filter matches every request, so this cancels all pending requests on
                        // the shared queue, including this request's own listener callbacks. The
                        // listener gets no onFinish2 or onError in this case.
                        VolleyUtil.getRequestQueue().cancelAll(filter);

                        break;
                    case 30001:
                        if (shouldRedirectToLogin) {
                            // Here the listener is not notified either. The request ends silently
                            // while the login screen opens.
                            LoginActivity.start3(MyApplication.mainActivity);
                        } else {
                            refreshAccessToken(false);
                        }
                        break;
                    default:
                        listener.onFinish2();
                        listener.onError(error);
                        break;
                }
            } else {
                // After three recoveries the caller gets a fixed retry-limit VolleyError instead
                // of the server's error.
                listener.onFinish2();
                listener.onError(new VolleyError("重试次数过多"));
            }
        } else {
            listener.onFinish2();
            listener.onError(error);
        }
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        LogUtil.debug(TAG, "getParams()");
        // A TreeMap keeps the keys sorted, so the query string and cache key come out in the same
        // order on every call. For example, {page, access_token} always becomes access_token then
        // page.
        final Map<String, String> m = newParamMap();

        if (null != params && !params.isEmpty()) {
            m.putAll(params);
        }

        // 检查缓存
        if (m.containsKey("update_time")) {
            // getCacheInDisk both loads the cache and sets cachedJson, so the order of the two
            // checks matters: cachedJson is read only after the load has had a chance to fill it.
            if (null == getCacheInDisk() || null == cachedJson) {
                m.put("update_time", "1");
            } else {
                if (cachedJson.has("update_time")) {
                    try {
                        m.put("update_time", cachedJson.getString("update_time"));
                    } catch (JSONException e) {
                        com.orhanobut.logger.Logger.e(e, "JSONException: ");
                        m.put("update_time", "1");
                    }
                } else {
                    m.put("update_time", "1");
                }
            }
        }

        // 去除空值
        for (Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = (Map.Entry<String, String>) it.next();
            String v = e.getValue();
            if (TextUtils.isEmpty(v)) {
                it.remove();
            }
        }
        LogUtil.debug(TAG, "getParams(): " + m.toString());

        return m;
    }

    private Map<String, String> newParamMap() {
        return new TreeMap<String, String>();
    }

    @Override
    public String getUrl() {
        LogUtil.debug(TAG, "getUrl()");
        // For non-GET methods the parameters travel in the body, which Volley builds from
        // getParams, so the URL stays bare.
        if (Method.GET != getMethod()) {
            LogUtil.debug(TAG, "getUrl(): " + super.getUrl());
            return super.getUrl();
        }

        try {
            // Each call re-runs getParams and therefore may read the disk cache again, because the
            // update_time value depends on it.
            final Map<String, String> m = getParams();
            final Uri.Builder sb = Uri.parse(super.getUrl()).buildUpon();
            for (Map.Entry<String, String> entry : m.entrySet()) {
                final String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    sb.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            LogUtil.debug(TAG, "getUrl(): " + sb.toString());
            return sb.toString();
        } catch (AuthFailureError ae) {
            LogUtil.error(TAG, "getUrl(): AuthFailureError: ", ae);
        }

        LogUtil.debug(TAG, "getUrl(): " + super.getUrl());
        return super.getUrl();
    }

    @Override
    public String getCacheKey() {
        LogUtil.debug(TAG, "getCacheKey()");
        if (Method.GET != getMethod()) {
            return super.getCacheKey();
        }
        try {
            // The cache key is built from the raw parameters, before update_time is replaced. With
            // page=2, access_token=x and update_time=5 the key is the base URL plus ?page=2, so it
            // stays the same when the token or the update time changes.
            final Map<String, String> m = getParamsWithoutUpdateTime2();
            final Uri.Builder sb = Uri.parse(super.getUrl()).buildUpon();
            for (Map.Entry<String, String> entry : m.entrySet()) {
                final String value = entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    // Skipping these two keys lets a cached reply saved with an old token or
                    // update time still be found.
                    if ("access_token".equals(entry.getKey()) || "update_time".equals(entry.getKey())) {
                        continue;
                    }
                    sb.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            LogUtil.debug(TAG, "getCacheKey(): builder.toString()" + sb.toString());
            return sb.toString();
        } catch (AuthFailureError ignored) {

        }
        return super.getCacheKey();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley's default getHeaders returns an immutable empty map, so a fresh HashMap is needed
        // before any header can be put.
        Map<String, String> map = super.getHeaders();
        if (map == null || map.isEmpty()) {
            map = new HashMap<>();
        }

        // The device info JSON is serialized into one header value and rebuilt on each call, so it
        // always reflects the current config version.
        map.put("Honggu-Duxue", getDeviceInfo().toString());
        // The token is read at send time, so a request that is re-queued after a refresh carries
        // whatever token Common holds by then.
        map.put("access_token", Common.getInstance().getAccessToken());

        // header values include the access token, so only the names are logged
        LogUtil.debug(TAG, "getHeaders(): " + map.keySet());
        return map;
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is ignored. Every request gets a 60-second timeout, one retry and the
        // default backoff multiplier, whatever policy a caller sets.
        retryPolicy = new DefaultRetryPolicy(
                60*1000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        return super.setRetryPolicy(retryPolicy);
    }

    /**
     * This starts an OauthAccessTokenRequest outside the cache. On success it re-adds this same
     * request object to the queue, so the params, listener and retryCount carry over to the next
     * attempt.
     */
    private void refreshAccessToken(final boolean shouldLoadCachedNetwokrRespondAfterAccessTokenRefreshed) {
        final OauthAccessTokenRequest request = new OauthAccessTokenRequest(new ResponseListener<OauthAccessTokenResponse>() {
            @Override
            public void onStart() {
                // Forwarding onStart lets the caller's progress UI cover the refresh as part of
                // the original request.
                listener.onStart();
            }

            @Override
            public void onCache(OauthAccessTokenResponse response) {

            }

            @Override
            public void onSuccess(OauthAccessTokenResponse response) {
                // request again with new access token
                VolleyUtil.addRequest(InterfaceRequest.this, InterfaceRequest.class.getSimpleName());
            }

            @Override
            public void onError(VolleyError error) {
                listener.onFinish2();
                listener.onError(error);
                // When the flag is set, the cached copy is delivered after the error, so the
                // screen can still show old data.
                if (shouldLoadCachedNetwokrRespondAfterAccessTokenRefreshed) {
                    loadCache();
                }
            }

            @Override
            public void onFinish2() {

            }
        });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, InterfaceRequest.class.getSimpleName());
    }

    public CustomError checkError(InterfaceResponse respond) {
        // A reply with no error object, or with error code 0, counts as success and yields null.
        if (null != respond.getError() && 0 != respond.getError().getErrorCode()) {
            return new CustomError(respond);
        } else {
            return null;
        }
    }

    public T getCacheInDisk() {
        com.orhanobut.logger.Logger.d("getCacheInDisk", new Object[0]);
        // The flag is set before the lookup, so a cache miss is remembered too, and loadCache will
        // not try the disk again.
        cacheLoaded = true;
        // The lookup uses getCacheKey, which leaves out access_token and update_time.
        byte[] data = VolleyUtil.getCacheData(getCacheKey());
        if (null == data) {
            return null;
        }

        final String jsonString;
        try {
            jsonString = new String(data, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            com.orhanobut.logger.Logger.e(e, "UnsupportedEncodingException: ", new Object[0]);
            return null;
        }
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        JSONObject cached = null;
        try {
            // The text is parsed as a JSONObject first, both to reject corrupt cache bytes and to
            // keep the object for getParams to read update_time from.
            cached = new JSONObject(jsonString);
        } catch (JSONException e) {
            com.orhanobut.logger.Logger.e(e, "JSONException: ", new Object[0]);
        }

        if (null == cached) {
            return null;
        }

        // The target type comes from the direct superclass's type argument. This requires the
        // concrete class to extend InterfaceRequest<X> directly, as FootprintsUserTimelineRequest
        // does with FootprintsHomeTimeLineResponse. Otherwise the cast to ParameterizedType fails.
        Type sType = getClass().getGenericSuperclass();
        Class<T> tClass = (Class<T>) ((ParameterizedType)sType).getActualTypeArguments()[0];

        JsonUtil<T> converter = new JsonUtil<>();
        T cacheData = converter.fromJson(jsonString, tClass.getName());
        if (null != cacheData) {
            // Both cached fields are set only when conversion succeeds, so cachedJson and
            // cachedResponse always describe the same reply.
            cachedJson = cached;
            cachedResponse = cacheData;
            return cacheData;
        } else {
            return null;
        }
    }

    public void loadCache() {
        LogUtil.debug(TAG, "getCache(): ");
        // After the first disk lookup, later calls reuse the in-memory copy, and they call onCache
        // only if that lookup found something.
        if (cacheLoaded) {
            if (null != cachedResponse)
                listener.onCache(cachedResponse);
        } else {
            if (null != getCacheInDisk()) {
                listener.onCache(cachedResponse);
            }
        }
    }

    public ResponseListener getListener() {
        return listener;
    }

    /**
     * The parameters are copied into a sorted map, dropping only null values. Empty strings,
     * access_token and update_time all remain, and getCacheKey filters them out itself.
     */
    public Map<String, String> getParamsWithoutUpdateTime2() throws AuthFailureError {
        LogUtil.debug(TAG, "getParamsWithoutUpdateTime()");
        Map<String, String> m = newParamMap();

        if (null != params && !params.isEmpty()) {
            m.putAll(params);
        }

        for (final Iterator it = m.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<String, String> e = (Map.Entry<String, String>) it.next();
            final String v = e.getValue();
            if (null == v) {
                it.remove();
            }
        }
        LogUtil.debug(TAG, "getParamsWithoutUpdateTime(): " + m.toString());

        return m;
    }

    public JSONObject getCachedJson() {
        return cachedJson;
    }

    private class Filter implements RequestQueue.RequestFilter {
        @Override
        public boolean apply(Request<?> request) {
            return true;
        }
    }

    /**
     * Send new request to load new client information.
     */
    final void requestAccessConfig() {
        // The config request is not cached, and only a successful reply has an effect. It is
        // passed to initConfig, and errors are silently dropped.
        final OauthAccessConfigRequest request = new OauthAccessConfigRequest(
                new ResponseListener<AccessConfig>() {
                    @Override
                    public void onStart() {
                        // discard
                    }

                    @Override
                    public void onCache(AccessConfig config) {
                        // discard
                    }

                    @Override
                    public void onSuccess(AccessConfig config) {
                        applyConfig(config);
                    }

                    public void applyConfig(AccessConfig config) {
                        InterfaceRequest.this.initConfig(config);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // discard
                    }

                    @Override
                    public void onFinish2() {
                        // discard
                    }
                });
        request.setShouldCache(false);
        VolleyUtil.addRequest(request, TAG);
    }

    /**
     * 保存配置信息
     * 用于保存客户端配置的初始化
     *
     */
    private void initConfig(AccessConfig items) {
        LogUtil.debug(TAG, "initConfig: getConfigVersion: " + items.getConfigVersion());

        // global
        AppConfig.getInstance().setAccessConfig(items);
        // The config is also cached under a key that includes the client id, so configs for
        // different client ids do not overwrite each other.
        CacheUtil.put("access_config_new_" + AppConfig.getInstance().getClientId(), items);

        // domain
        String domainUrl = items.getDomain();
        // This guarantees a trailing slash. A domain such as api.example becomes api.example/, so
        // relative paths can be appended directly.
        if (!domainUrl.endsWith("/")) {
            domainUrl += "/";
        }
        AppConfig.getInstance().setDomain(domainUrl);

        // version
        AppConfig.getInstance().setConfigVersion(items.getConfigVersion());

        // im
        if (null != items.getIm()) {
            // For a server name s, the IM suffix becomes @s and the conference suffix becomes
            // @dxconference.s. Both stay unchanged when the config has no IM block.
            AppConfig.getInstance().setImSuffix("@" + items.getIm().getServerName());
            AppConfig.getInstance().setConferenceSuffix("@dxconference." + items.getIm().getServerName());
        }
    }

    public static JsonObject getDeviceInfo() {
        JsonObject deviceInfo = new JsonObject();
        deviceInfo.addProperty("package_name", MyApplication.getInstance().getPackageName());
        deviceInfo.addProperty("version_code", Common.getInstance().getVersionCode());
        deviceInfo.addProperty("version_name", Common.getInstance().getAppVersion());
        // The device_token field is filled from the channel name.
        deviceInfo.addProperty("device_token", Common.getInstance().getChannelName());
        deviceInfo.addProperty("screen_height", Common.getInstance().getScreenHeight());
        deviceInfo.addProperty("screen_width", Common.getInstance().getScreenWidth());
        deviceInfo.addProperty("os_version", Common.getInstance().getOsVersion());
        deviceInfo.addProperty("config_version", AppConfig.getInstance().getConfigVersion2());

        String lang = MyApplication.getInstance().getString(R.string.language);
        deviceInfo.addProperty("lang", lang);
        deviceInfo.addProperty("os", "android");
        // come_from is taken from the raw data field of the httpHeaderComeFrom theme attribute, so
        // its value depends on the current theme.
        deviceInfo.addProperty("come_from", ThemeUtils.resolveAttribute(MyApplication.getInstance(), R.attr.httpHeaderComeFrom).data);
        return deviceInfo;
    }

    @Override
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
