/*
 * Builds a GET request to teachers/show_class_homework_detail.honggu for one homework id and
 * parses the JSON reply into a TeachersShowClassHomeworkDetailResponse for the listener.
 * parseNetworkResponse decodes the body as UTF-8, parses it with JsonUtil and reports any
 * checkError result as a failure. If the reply has an update time above zero and an is_sync of 0,
 * the object from getCachedJson() takes those two values and is then delivered and cached in place
 * of the network body. getCacheKey appends the current user id and client id to the inherited key,
 * so cached replies are kept apart per user and client.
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
import net.pellato.android.duxue.entity.response.TeachersShowClassHomeworkDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachersShowClassHomeworkDetailRequest extends InterfaceRequest<TeachersShowClassHomeworkDetailResponse> {

    private static final String TAG = TeachersShowClassHomeworkDetailRequest.class.getSimpleName();

    /**
     * homework_id is turned into the parameter set by RequestUtil.homeworkUpdateParams before the
     * base class gets it with the path and listener.
     */
    public TeachersShowClassHomeworkDetailRequest(int homework_id, ResponseListener<TeachersShowClassHomeworkDetailResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "teachers/show_class_homework_detail.honggu",
                RequestUtil.homeworkUpdateParams(homework_id),
                listener
        );
    }

    @Override
    protected Response<TeachersShowClassHomeworkDetailResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset is fixed to UTF-8 regardless of the response headers.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowClassHomeworkDetailResponse returnData = null;
            // Parsing is skipped for an empty body, leaving returnData null and leading to the
            // ParseError at the end.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowClassHomeworkDetailResponse> jsonUtil = new JsonUtil<TeachersShowClassHomeworkDetailResponse>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowClassHomeworkDetailResponse.class.getName());
            }
            if (returnData != null) {
                // A parsed reply that checkError rejects goes to Volley as a failure.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // check data's isSync
                    if (returnData.getUpdateTime() > 0 && returnData.getIsSync() == 0) {
                        // The merge runs only for update_time > 0 and is_sync == 0. For example,
                        // update_time 2000 with is_sync 0 merges, while is_sync 1 or update_time 0
                        // does not. A null cached object also skips the merge and falls through to
                        // the plain success below.
                        JSONObject jsonObj = getCachedJson();
                        if (jsonObj != null) {
                            try {
                                // overwrite update_time to cached json
                                jsonObj.put("update_time", returnData.getUpdateTime());
                                // After both puts, the cached object carries the server's
                                // update_time and is_sync, and all its other fields are unchanged.
                                jsonObj.put("is_sync", returnData.getIsSync());
                                // Status, headers, notModified and timing come from the network
                                // response, but the body is the merged JSON, so that is what the
                                // forced cache entry stores.
                                NetworkResponse newResponse = new NetworkResponse(
                                        response.statusCode,
                                        jsonObj.toString().getBytes("utf-8"),
                                        response.headers,
                                        response.notModified,
                                        response.networkTimeMs
                                );
                                // re-parse return data
                                JsonUtil<TeachersShowClassHomeworkDetailResponse> jsonUtil = new JsonUtil<TeachersShowClassHomeworkDetailResponse>();
                                // The listener receives an object parsed from the merged JSON,
                                // matching the stored body instead of the network reply.
                                returnData = jsonUtil.fromJson(jsonObj.toString(), TeachersShowClassHomeworkDetailResponse.class.getName());
                                return Response.success(returnData, ForceCacheHttpHeaderParser.buildForceCacheEntry(newResponse, 100L));
                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");
                                // When a put throws, the delivered object is still the one parsed
                                // from the network body, and the cache entry holds jsonObj as it
                                // stood when the exception occurred.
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
                    // Used whenever no merge took place. The cache entry is built from the
                    // response exactly as received.
                    return Response.success(returnData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }
            } else {
                // A null result means an empty body or one JsonUtil could not convert.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Because the UTF-8 name itself failed, the bytes are logged with the default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCacheKey() {
        // parseInt throws NumberFormatException for a client id that is not a decimal integer, so
        // the key requires a numeric client id.
        int clientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int userId = Common.getInstance().getCurrentUserId();

        // Appends user and client ids to super.getCacheKey(). For example, user 42 and client 7 give
        // "…&cache_key_current_user_id=42&cache_key_current_client_id=7".
        Uri.Builder uriBuilder = Uri.parse(super.getCacheKey()).buildUpon();
        uriBuilder.appendQueryParameter("cache_key_current_user_id", String.valueOf(userId));
        uriBuilder.appendQueryParameter("cache_key_current_client_id", String.valueOf(clientId));

        // The same homework request made by two users therefore maps to two cache entries.
        return uriBuilder.toString();
    }
}
