/*
 * Requests the exam phases of a class with GET and parses the UTF-8 JSON reply into an
 * ExamShowClassExamPhaseResponse. parseNetworkResponse first returns any CustomError reported by
 * checkError. When the reply carries a positive update time and is_sync 0, it takes the locally
 * cached JSON, overwrites update_time and is_sync, re-parses it and caches that merged text.
 * Otherwise the server body itself is cached. getCacheKey extends the inherited key with the
 * current user id and client id.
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
import net.pellato.android.duxue.entity.response.ExamShowClassExamPhaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamShowClassExamPhaseRequest extends InterfaceRequest<ExamShowClassExamPhaseResponse> {

    private static final String TAG = ExamShowClassExamPhaseRequest.class.getSimpleName();

    public ExamShowClassExamPhaseRequest(String intentedFor, int classId, ResponseListener<ExamShowClassExamPhaseResponse> listener) {
        // Query parameters come from RequestUtil.examClassUpdateParams for intentedFor and
        // classId, and the listener receives the parse outcome.
        super(Request.Method.GET, "exam/show_class_exam_phase.honggu", RequestUtil.examClassUpdateParams(intentedFor, classId), listener);
    }

    @Override
    protected Response<ExamShowClassExamPhaseResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // Decoding as UTF-8 comes before any check, so an empty reply reaches the ParseError
            // branch with result still null.
            jsonString = new String(response.data, "UTF-8");
            LogUtil.log(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ExamShowClassExamPhaseResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ExamShowClassExamPhaseResponse> jsonUtil = new JsonUtil<>();
                // A null return from fromJson, meaning the text could not be converted, also lands
                // in the ParseError branch.
                result = (ExamShowClassExamPhaseResponse) jsonUtil.fromJson(jsonString, ExamShowClassExamPhaseResponse.class.getName());
            }

            if (result != null) {
                CustomError customError = checkError(result);
                if (customError != null)
                    return Response.error(customError);

                // Data unchanged on the server: reuse the cached body, stamped with the new update time
                if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                    // A null cached object means there is nothing to merge into, and control falls
                    // through to caching the raw server reply.
                    JSONObject jsonObject = getCachedJson();

                    if (jsonObject != null) {
                        try {
                            jsonObject.put("update_time", result.getUpdateTime());
                            jsonObject.put("is_sync", result.getIsSync());
                            // Rebuilding the NetworkResponse around the merged text makes the
                            // stored entry hold cached content plus the new stamp. Example:
                            // update_time 900 replaced by 1300, is_sync set to 0.
                            NetworkResponse response2 = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                            // This replaces the server's parse, so the listener sees the cached
                            // fields instead of the reply's own.
                            result = (ExamShowClassExamPhaseResponse) new JsonUtil<ExamShowClassExamPhaseResponse>().fromJson(jsonObject.toString(), ExamShowClassExamPhaseResponse.class.getName());
                            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response2, 100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            // On failure the listener gets the server's parse, but the entry
                            // stores whatever the object held when put threw.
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
        // Integer.parseInt throws NumberFormatException for a non-numeric client id, which
        // propagates out of getCacheKey.
        int currentClientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int currentUserId = Common.getInstance().getCurrentUserId();

        // Both ids are appended as query parameters, so two users on one client get different
        // keys, for example ...user_id=5 versus ...user_id=6.
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));
        return builder.toString();
    }

}
