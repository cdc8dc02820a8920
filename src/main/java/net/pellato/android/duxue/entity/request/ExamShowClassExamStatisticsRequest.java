/*
 * Fetches class exam statistics with GET and parses the UTF-8 JSON reply into an
 * ExamShowClassExamStatisticsResponse. Parsing returns a ParseError for an empty or unconvertible
 * body and returns any CustomError found by checkError. A reply with a positive update time and
 * is_sync 0 is merged into the cached JSON: its update_time and is_sync overwrite the cached ones,
 * and that merged text is both delivered and cached. getCacheKey scopes the cache entry to the
 * current user and client.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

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
import net.pellato.android.duxue.entity.response.ExamShowClassExamStatisticsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamShowClassExamStatisticsRequest extends InterfaceRequest<ExamShowClassExamStatisticsResponse> {
    private static final String TAG = ExamShowClassExamStatisticsRequest.class.getSimpleName();

    public ExamShowClassExamStatisticsRequest(String intendedFor, ResponseListener<ExamShowClassExamStatisticsResponse> listener) {
        // Only intendedFor feeds RequestUtil.classUpdateStringParams, and there is no class id
        // argument here.
        super(Request.Method.GET, "exam/show_class_exam_statistics.honggu", RequestUtil.classUpdateStringParams(intendedFor), listener);
    }

    @Override
    protected Response<ExamShowClassExamStatisticsResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // Decoding precedes parsing, and an empty string skips fromJson and leaves result
            // null.
            jsonString = new String(response.data, "UTF-8");
            LogUtil.log(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ExamShowClassExamStatisticsResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ExamShowClassExamStatisticsResponse> jsonUtil = new JsonUtil<>();
                result = (ExamShowClassExamStatisticsResponse) jsonUtil.fromJson(jsonString, ExamShowClassExamStatisticsResponse.class.getName());
            }

            if (result != null) {
                CustomError customError = checkError(result);
                // Returning here keeps an error reply away from both the merge and the cache.
                if (customError != null)
                    return Response.error(customError);

                // Data unchanged on the server: reuse the cached body, stamped with the new update time
                if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                    // Without a cached object the reply cannot be merged and is cached exactly as
                    // received.
                    JSONObject jsonObject = getCachedJson();

                    if (jsonObject != null) {
                        try {
                            // Example: cached update_time 400 and is_sync 1, reply 700 and 0,
                            // gives a merged object with 700 and 0 and every other cached field
                            // unchanged.
                            jsonObject.put("update_time", result.getUpdateTime());
                            jsonObject.put("is_sync", result.getIsSync());
                            // The stored entry is built from the merged text rather than
                            // response.data, while status code, headers, notModified and timing
                            // are copied over.
                            NetworkResponse response2 = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                            // Parsing the merged text again makes the delivered result match what
                            // is now cached.
                            result = (ExamShowClassExamStatisticsResponse) new JsonUtil<ExamShowClassExamStatisticsResponse>().fromJson(jsonObject.toString(), ExamShowClassExamStatisticsResponse.class.getName());
                            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response2, 100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            // In this path result keeps the server's parse, and the cache gets the
                            // object's text as it stood when put threw.
                            NetworkResponse response3 = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response3, 100L));
                        }
                    }
                }

                return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public String getCacheKey() {
        // A client id that is not numeric makes parseInt throw NumberFormatException.
        int currentClientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int currentUserId = Common.getInstance().getCurrentUserId();

        // For a base key without a query, user 3 and client 8 yield
        // "<base>?cache_key_current_user_id=3&cache_key_current_client_id=8".
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));
        return builder.toString();
    }
}
