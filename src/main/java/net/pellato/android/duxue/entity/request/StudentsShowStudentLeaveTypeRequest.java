/*
 * Fetches the list of student leave types with a GET to a fixed path and parses it into a
 * StudentsShowLeaveTypeResponse. When the reply carries a positive update_time with is_sync 0, the
 * previously cached JSON is reused. Its update_time and is_sync are overwritten with the new
 * values, and that merged JSON is both delivered and re-cached in place of the network body.
 * getCacheKey appends the current user and client ids to the inherited key, so each user and
 * client pair gets its own cache entry.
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
import net.pellato.android.duxue.entity.response.StudentsShowLeaveTypeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentsShowStudentLeaveTypeRequest extends InterfaceRequest<StudentsShowLeaveTypeResponse> {

    private static final String TAG = StudentsShowStudentLeaveTypeRequest.class.getSimpleName();

    /**
     * The request takes no per-call data; its parameters come from RequestUtil.updateOnlyParams().
     */
    public StudentsShowStudentLeaveTypeRequest(ResponseListener<StudentsShowLeaveTypeResponse> listener) {
        super(Method.GET, "students/show_student_leave_type.honggu", RequestUtil.updateOnlyParams(),listener);
    }

    @Override
    protected Response<StudentsShowLeaveTypeResponse> parseNetworkResponse(NetworkResponse response) {
        Response<StudentsShowLeaveTypeResponse> result;

        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            JsonUtil<StudentsShowLeaveTypeResponse> jsonUtil = new JsonUtil<StudentsShowLeaveTypeResponse>();
            StudentsShowLeaveTypeResponse respondData = null;

            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        StudentsShowLeaveTypeResponse.class.getName());
            }

            if (respondData != null) {
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    //set_cache
                    if (respondData.getUpdateTime() > 0 && respondData.getIsSync() == 0) {
                        // Only reached for a positive update_time with is_sync 0. getCachedJson
                        // may return null, for example when nothing has been cached yet, and then
                        // the code falls through to the plain success below.
                        JSONObject jsonObject = getCachedJson();
                        if (jsonObject != null) {
                            try {
                                // The cached body keeps its other fields while the two timestamps
                                // are overwritten. For example,
                                // {"list":[A,B],"update_time":3,"is_sync":1} plus a reply with
                                // update_time 5 and is_sync 0 becomes
                                // {"list":[A,B],"update_time":5,"is_sync":0}.
                                jsonObject.put("update_time", respondData.getUpdateTime());
                                jsonObject.put("is_sync", respondData.getIsSync());
                                // The merged JSON, not the network bytes, becomes the cached body;
                                // status, headers, notModified and timing are copied from the real
                                // response.
                                NetworkResponse cacheResponse = new NetworkResponse(response.statusCode,
                                        jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                                // respondData is replaced, so the listener gets the cached content
                                // with the new timestamps, not the reply just parsed.
                                respondData = jsonUtil.fromJson(jsonObject.toString(),
                                        StudentsShowLeaveTypeResponse.class.getName());
                                result = Response
                                        .success(respondData,
                                                ForceCacheHttpHeaderParser
                                                        .buildForceCacheEntry(cacheResponse, 100));

                            } catch (JSONException e) {
                                // A failed put leaves jsonObject possibly half updated. It is
                                // cached as it stands, while the listener receives the reply
                                // parsed from the network.
                                Logger.e(e, "parseNetworkResponse");
                                // getBytes here can throw UnsupportedEncodingException, which the
                                // outer catch turns into a ParseError.
                                NetworkResponse cacheResponse = new NetworkResponse(response.statusCode,
                                        jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                                result = Response
                                        .success(respondData,
                                                ForceCacheHttpHeaderParser
                                                        .buildForceCacheEntry(cacheResponse, 100));
                            }


                            // Returns early so the ordinary success below is not built a second
                            // time.
                            return result;


                        }
                    }

                    // Reached when update_time is not positive, is_sync is non-zero, or no cached
                    // JSON exists; the network reply is cached and delivered unchanged.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));
                }
            } else {
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }

    /**
     * The user and client ids are appended to the inherited key as query parameters. For example,
     * base key "k?x=1" with user 7 and client 3 gives
     * "k?x=1&cache_key_current_user_id=7&cache_key_current_client_id=3".
     */
    @Override
    @SuppressWarnings("unused")
    public String getCacheKey() {
        // Integer.parseInt throws NumberFormatException if the configured client id is null or not
        // a decimal integer, so this key cannot be built then.
        int currentClientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int currentUserId = Common.getInstance().getCurrentUserId();
        Uri uri = Uri.parse(super.getCacheKey());
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));
        return builder.toString();
    }

}
