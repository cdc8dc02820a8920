/*
 * Requests one user's exam history with GET and parses the UTF-8 JSON reply into an
 * ExamShowMyExamHistoryResponse. After checkError clears the reply, a positive update time with
 * is_sync 0 triggers a merge: the cached JSON gets the new update_time and is_sync, is re-parsed,
 * and becomes both the delivered result and the cache entry. Other replies are delivered and
 * cached unchanged. getCacheKey appends the logged-in user id and client id, which come from
 * global state rather than from the userId passed to the constructor.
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
import net.pellato.android.duxue.entity.response.ExamShowMyExamHistoryResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamShowMyExamHistoryRequest extends InterfaceRequest<ExamShowMyExamHistoryResponse> {
    private static final String TAG = ExamShowMyExamHistoryRequest.class.getSimpleName();

    public ExamShowMyExamHistoryRequest(int userId, int examId, ResponseListener<ExamShowMyExamHistoryResponse> listener) {
        // userId and examId go to RequestUtil.curriculumUpdateParams, which builds the query for
        // the history path.
        super(Request.Method.GET, "exam/show_my_exam_history.honggu", RequestUtil.curriculumUpdateParams(userId, examId), listener);
    }

    @Override
    protected Response<ExamShowMyExamHistoryResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // With an empty decoded body result stays null, and the method returns ParseError.
            jsonString = new String(response.data, "UTF-8");
            LogUtil.log(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ExamShowMyExamHistoryResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ExamShowMyExamHistoryResponse> jsonUtil = new JsonUtil<>();
                result = (ExamShowMyExamHistoryResponse) jsonUtil.fromJson(jsonString, ExamShowMyExamHistoryResponse.class.getName());
            }

            if (result != null) {
                // An error reported by checkError is returned before any caching or merging takes
                // place.
                CustomError customError = checkError(result);
                if (customError != null)
                    return Response.error(customError);

                // Data unchanged on the server: reuse the cached body, stamped with the new update time
                if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                    // A null cached object skips the merge, so the server body is cached as
                    // received.
                    JSONObject jsonObject = getCachedJson();

                    if (jsonObject != null) {
                        try {
                            // Example: cached {"update_time":50,"is_sync":1,...} with a reply of
                            // 80 and 0 turns into {"update_time":80,"is_sync":0,...}.
                            jsonObject.put("update_time", result.getUpdateTime());
                            jsonObject.put("is_sync", result.getIsSync());
                            // The cache entry is wrapped around the merged bytes, and only status,
                            // headers, notModified and timing are taken from the real response.
                            NetworkResponse response2 = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                            // The listener gets the merged data, not the reply's own fields.
                            result = (ExamShowMyExamHistoryResponse) new JsonUtil<ExamShowMyExamHistoryResponse>().fromJson(jsonObject.toString(), ExamShowMyExamHistoryResponse.class.getName());
                            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response2, 100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            // If put throws, the listener gets the server's parse while the cache
                            // keeps the object's text at that point.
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
        // parseInt throws NumberFormatException if the configured client id is not numeric.
        int currentClientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int currentUserId = Common.getInstance().getCurrentUserId();

        // Example: base key without a query, user 11 and client 2 gives
        // "<base>?cache_key_current_user_id=11&cache_key_current_client_id=2".
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));
        return builder.toString();
    }
}
