/*
 * Builds a GET request to teachers/show_class_flip.honggu for one flip id and turns the JSON reply
 * into a TeachersShowClassFlipResponse for the listener. parseNetworkResponse decodes the body as
 * UTF-8 and parses it with JsonUtil. Any CustomError from checkError becomes a Volley failure.
 * When the parsed reply has a positive update time and an is_sync of 0, it takes the object from
 * getCachedJson(), writes those two fields into it, then delivers and caches that object instead
 * of the network body. getCacheKey adds the current user and client ids to the inherited key, so
 * each user and client pair gets its own cache entry.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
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
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersShowClassFlipRequest extends InterfaceRequest<TeachersShowClassFlipResponse> {

    private static final String TAG = TeachersShowClassFlipRequest.class.getSimpleName();

    /**
     * flip_id goes through RequestUtil.flipUpdateParams. The base class receives the result as the
     * parameter set, together with the endpoint path and the listener.
     */
    public TeachersShowClassFlipRequest(int flip_id, ResponseListener<TeachersShowClassFlipResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "teachers/show_class_flip.honggu",
                RequestUtil.flipUpdateParams(flip_id),
                listener
        );
    }

    @Override
    protected Response<TeachersShowClassFlipResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, whatever charset the response headers name.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowClassFlipResponse returnData = null;
            // An empty body skips parsing and leaves returnData null, which leads to the
            // ParseError further down.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowClassFlipResponse> jsonUtil = new JsonUtil<TeachersShowClassFlipResponse>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowClassFlipResponse.class.getName());
            }
            if (returnData != null) {
                // A reply that parses but that checkError flags is reported as a failure, not as
                // data.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // check data's isSync
                    if (returnData.getUpdateTime() > 0 && returnData.getIsSync() == 0) {
                        // This branch runs only when the server reports an update time above zero
                        // and an is_sync of 0. For example, update_time 1500 with is_sync 0 enters
                        // it, while update_time 0 or is_sync 1 falls to the plain success below.
                        // If getCachedJson() returns null, the network reply is delivered as
                        // received.
                        JSONObject jsonObj = getCachedJson();
                        if (jsonObj != null) {
                            try {
                                // overwrite update_time to cached json
                                jsonObj.put("update_time", returnData.getUpdateTime());
                                jsonObj.put("is_sync", returnData.getIsSync());
                                // The new response keeps the original status, headers, notModified
                                // flag and timing but replaces the body, so the cache entry stores
                                // the merged JSON instead of the network body.
                                NetworkResponse newResponse = new NetworkResponse(
                                        response.statusCode,
                                        jsonObj.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                );
                                // re-parse return data
                                JsonUtil<TeachersShowClassFlipResponse> jsonUtil = new JsonUtil<TeachersShowClassFlipResponse>();
                                // Re-parsing makes the delivered object match what is cached: the
                                // cached fields plus the server's update_time and is_sync.
                                returnData = jsonUtil.fromJson(jsonObj.toString(), TeachersShowClassFlipResponse.class.getName());
                                return Response.success(returnData, ForceCacheHttpHeaderParser.buildForceCacheEntry(newResponse, 100L));
                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");
                                // If a put throws, returnData is still the object parsed from the
                                // network body, while the cache entry is built from jsonObj with
                                // whatever puts succeeded before the exception.
                                return Response.success(returnData, ForceCacheHttpHeaderParser.buildForceCacheEntry(new NetworkResponse(
                                        response.statusCode,
                                        jsonObj.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                ), 100L));
                            }
                        }
                    }
                    // Reached when no merge happens. The cache entry is built from the unchanged
                    // network response.
                    return Response.success(returnData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }
            } else {
                // returnData is null here either because the body was empty or because JsonUtil
                // could not convert it.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset, since the UTF-8 charset
            // name was rejected.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCacheKey() {
        // Integer.parseInt throws NumberFormatException if the configured client id is not a
        // decimal integer, so the key can only be built for a numeric client id.
        int clientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int userId = Common.getInstance().getCurrentUserId();

        // Adds both ids to what super.getCacheKey() returns. For example, user 42 and client 7 add
        // "cache_key_current_user_id=42&cache_key_current_client_id=7".
        Uri.Builder uriBuilder = Uri.parse(super.getCacheKey()).buildUpon();
        uriBuilder.appendQueryParameter("cache_key_current_user_id", String.valueOf(userId));
        uriBuilder.appendQueryParameter("cache_key_current_client_id", String.valueOf(clientId));

        // Two users on the same device therefore get different keys for the same request.
        return uriBuilder.toString();
    }
}
