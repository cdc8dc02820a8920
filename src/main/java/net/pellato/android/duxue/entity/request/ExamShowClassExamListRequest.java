/*
 * Builds a GET request for the class exam list and turns its UTF-8 JSON reply into an
 * ExamShowClassExamListResponse for the listener. parseNetworkResponse parses the body and returns
 * any error found by checkError. When the server reports an update time with is_sync 0, it merges
 * that stamp into the JSON from getCachedJson and delivers and caches the merged body. getCacheKey
 * adds the current user and client to the inherited key, so cache entries differ between users and
 * clients.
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
import net.pellato.android.duxue.entity.response.ExamShowClassExamListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamShowClassExamListRequest extends InterfaceRequest<ExamShowClassExamListResponse> {

    private static final String TAG = ExamShowClassExamListRequest.class.getSimpleName();

    /**
     * The query parameters come from RequestUtil.curriculumClassUpdateParams for intentedFor and
     * classId, and the listener gets the parsed response or the error built below.
     */
    public ExamShowClassExamListRequest(String intentedFor, int classId, ResponseListener<ExamShowClassExamListResponse> listener) {
        super(Request.Method.GET, "exam/show_class_exam_list.honggu", RequestUtil.curriculumClassUpdateParams(intentedFor,
                classId), listener);
    }

    @Override
    protected Response<ExamShowClassExamListResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // An empty body leaves result null and ends in the ParseError branch without a parse
            // attempt.
            jsonString = new String(response.data, "UTF-8");
            LogUtil.log(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ExamShowClassExamListResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ExamShowClassExamListResponse> jsonUtil = new JsonUtil<>();
                result = (ExamShowClassExamListResponse) jsonUtil.fromJson(jsonString, ExamShowClassExamListResponse.class.getName());
            }

            if (result != null) {
                // A non-null CustomError is returned at once, so an error payload is neither
                // merged nor given a cache entry.
                CustomError customError = checkError(result);
                if (customError != null)
                    return Response.error(customError);

                // Data unchanged on the server: reuse the cached body, stamped with the new update time
                if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                    // If nothing is cached, the merge is skipped and the server body is cached as
                    // received.
                    JSONObject jsonObject = getCachedJson();

                    if (jsonObject != null) {
                        try {
                            // Example: cached {"update_time":1200,"is_sync":1,...} with a reply
                            // carrying 1500 and 0 becomes {"update_time":1500,"is_sync":0,...},
                            // with the other cached fields kept.
                            jsonObject.put("update_time", result.getUpdateTime());
                            jsonObject.put("is_sync", result.getIsSync());
                            // The cache entry is rebuilt from the merged text, so the next cache
                            // read returns full data with the new stamp. Status, headers and
                            // timing come from the real response.
                            NetworkResponse response2 = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                            result = (ExamShowClassExamListResponse) new JsonUtil<ExamShowClassExamListResponse>().fromJson(jsonObject.toString(), ExamShowClassExamListResponse.class.getName());
                            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response2, 100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            // Here result is still the server's parse, while the entry holds the
                            // object's text as it stood when put failed.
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
        int currentClientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int currentUserId = Common.getInstance().getCurrentUserId();

        // Example: a base key with no query, user 42 and client 7 gives
        // "<base>?cache_key_current_user_id=42&cache_key_current_client_id=7". A non-numeric
        // client id makes parseInt above throw NumberFormatException.
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));
        return builder.toString();
    }
}
