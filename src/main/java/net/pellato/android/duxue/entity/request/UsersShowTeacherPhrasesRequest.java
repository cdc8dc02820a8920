/*
 * Fetches the teacher's phrases by GET with the parameters from
 * RequestUtil.updateTimeSimpleParams. Instead of caching the server's body, it can merge a new
 * update time into the earlier cached reply. When the reply has update_time above 0 and is_sync 0,
 * parseNetworkResponse writes those two fields into the JSON from getCachedJson, reparses it and
 * caches that rebuilt body. Other successful replies are cached as received. getCacheKey adds the
 * current user and client ids to the inherited key.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.UsersShowTeacherPhrasesResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersShowTeacherPhrasesRequest extends InterfaceRequest<UsersShowTeacherPhrasesResponse> {

    private static final String TAG = UsersShowTeacherPhrasesRequest.class.getSimpleName();

    public UsersShowTeacherPhrasesRequest(final ResponseListener<UsersShowTeacherPhrasesResponse> listener) {
        super(Request.Method.GET, "users/show_teacher_phrases.honggu", RequestUtil.updateTimeSimpleParams(), listener);
    }

    @Override
    protected Response<UsersShowTeacherPhrasesResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowTeacherPhrasesResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowTeacherPhrasesResponse entity = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowTeacherPhrasesResponse> jsonUtil = new JsonUtil<UsersShowTeacherPhrasesResponse>();
                entity = jsonUtil.fromJson(jsonString, UsersShowTeacherPhrasesResponse.class.getName());
            }
            if (entity != null) {
                // A reported failure is checked before the sync condition, so an error body never
                // touches the cached JSON.
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else if (entity.getUpdateTime() > 0 && entity.getIsSync() == 0) {
                    // Not synced: merge update_time and is_sync into the cached JSON and cache that instead
                    JSONObject jsonObject = getCachedJson();
                    // Example: a reply with update_time 1500 and is_sync 0 reaches here. If
                    // getCachedJson returns an object, its update_time and is_sync become 1500 and
                    // 0 and its other fields stay. A reply with update_time 0, or with is_sync 1,
                    // skips this branch.
                    if (jsonObject != null) {
                        try {
                            jsonObject.put("update_time", entity.getUpdateTime());
                            jsonObject.put("is_sync", entity.getIsSync());
                            // Wraps the merged body in a new NetworkResponse with the original
                            // status, headers, notModified flag and timing, so the entry built
                            // below holds the merged JSON.
                            NetworkResponse networkResponse = new NetworkResponse(response.statusCode, jsonObject.toString()
                                    .getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            // The listener gets the entity reparsed from the merged JSON, not the
                            // one parsed from the server's reply.
                            entity = new JsonUtil<UsersShowTeacherPhrasesResponse>().fromJson(jsonObject.toString(),
                                    UsersShowTeacherPhrasesResponse.class.getName());

                            Cache.Entry cacheEntry = ForceCacheHttpHeaderParser
                                    .buildForceCacheEntry(networkResponse, 100L);
                            result = Response.success(entity, cacheEntry);

                        } catch (JSONException e) {
                            // If a put fails, the cache entry is still built from jsonObject as it
                            // stands. entity stays the object parsed from the server reply,
                            // because the reparse never ran.
                            Logger.e(e, "parseNetworkResponse");
                            result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(
                                    new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"),
                                            response.headers, response.notModified, response.networkTimeMs), 100L)
                            );
                        }
                    } else {
                        // With no cached JSON to merge into, the server's reply is cached and
                        // returned unchanged.
                        Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                        result = Response.success(entity, cacheEntry);
                    }
                } else {
                    Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                Throwable throwable = new Throwable("can not convert respond data.");
                result = Response.error(new ParseError(throwable));
            }

        } catch (UnsupportedEncodingException e) {
            String errorMessage = new String(response.data);
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + errorMessage);
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public String getCacheKey() {
        // Integer.parseInt throws NumberFormatException if the client id is not a decimal integer.
        int currentClientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int currentUserId = Common.getInstance().getCurrentUserId();

        // Starts from the inherited cache key, unlike the health-record request. With user 42 and
        // client 7, this appends cache_key_current_user_id=42 and cache_key_current_client_id=7.
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));
        return builder.toString();
    }

}
