/*
 * Fetches the current user's statistics for one exam with GET and parses the UTF-8 JSON reply into
 * an ExamShowMyExamStatisticsResponse. The reply is checked with checkError first. If it carries a
 * positive update time and is_sync 0, the JSON from getCachedJson is stamped with those two
 * values, re-parsed and cached in place of the reply. Any other valid reply is delivered and
 * cached as received. getCacheKey makes the entry depend on the current user and client.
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
import net.pellato.android.duxue.entity.response.ExamShowMyExamStatisticsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamShowMyExamStatisticsRequest extends InterfaceRequest<ExamShowMyExamStatisticsResponse> {
    private static final String TAG = ExamShowMyExamStatisticsRequest.class.getSimpleName();

    public ExamShowMyExamStatisticsRequest(int examId, ResponseListener<ExamShowMyExamStatisticsResponse> listener) {
        // The only input is examId, turned into query parameters by
        // RequestUtil.optionalUpdateTimeParams.
        super(Request.Method.GET, "exam/show_my_exam_statistics.honggu", RequestUtil.optionalUpdateTimeParams(examId), listener);
    }


    @Override
    protected Response<ExamShowMyExamStatisticsResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // An empty decoded body skips fromJson, and result stays null for the ParseError
            // branch.
            jsonString = new String(response.data, "UTF-8");
            LogUtil.log(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ExamShowMyExamStatisticsResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ExamShowMyExamStatisticsResponse> jsonUtil = new JsonUtil<>();
                result = (ExamShowMyExamStatisticsResponse) jsonUtil.fromJson(jsonString, ExamShowMyExamStatisticsResponse.class.getName());
            }

            if (result != null) {
                // A CustomError returns immediately, so error replies are never merged or cached
                // here.
                CustomError customError = checkError(result);
                if (customError != null)
                    return Response.error(customError);

                // Data unchanged on the server: reuse the cached body, stamped with the new update time
                if (result.getUpdateTime() > 0 && result.getIsSync() == 0) {
                    // Without cached JSON there is nothing to merge, and the raw body is cached by
                    // the final success call.
                    JSONObject jsonObject = getCachedJson();

                    if (jsonObject != null) {
                        try {
                            // Example: cached update_time 2000 and is_sync 1 with a reply of 2600
                            // and 0 become 2600 and 0, and every other cached field is untouched.
                            jsonObject.put("update_time", result.getUpdateTime());
                            jsonObject.put("is_sync", result.getIsSync());
                            // The stored entry is built from the merged text, so later cache reads
                            // return full data carrying the new stamp.
                            NetworkResponse response2 = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                            // Re-parsing means the listener gets the cached content rather than
                            // the reply's fields.
                            result = (ExamShowMyExamStatisticsResponse) new JsonUtil<ExamShowMyExamStatisticsResponse>().fromJson(jsonObject.toString(), ExamShowMyExamStatisticsResponse.class.getName());
                            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response2, 100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            // On JSONException the delivered result is the server's parse, and the
                            // cache gets the object's text as it stood.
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
        // A non-numeric client id makes parseInt throw NumberFormatException out of getCacheKey.
        int currentClientId = Integer.parseInt(AppConfig.getInstance().getClientId());
        int currentUserId = Common.getInstance().getCurrentUserId();

        // A base key without a query, user 9 and client 4 becomes
        // "<base>?cache_key_current_user_id=9&cache_key_current_client_id=4".
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));
        return builder.toString();
    }
}
