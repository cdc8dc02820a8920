/*
 * Fetches class exam averages with a GET and maps the reply to an ExamShowClassExamAvgResponse.
 * When the reply has update_time above zero and is_sync 0, parseNetworkResponse takes the JSON
 * held in the cache through the inherited getCachedJson. It writes the new update_time and is_sync
 * into that JSON, then returns and re-caches the merged copy. Otherwise the fresh reply is
 * returned and cached through ForceCacheHttpHeaderParser. getCacheKey appends the current user id
 * and client id, so the cache never mixes entries across users or clients.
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
import net.pellato.android.duxue.entity.response.ExamShowClassExamAvgResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamShowClassExamAvgRequest extends InterfaceRequest<ExamShowClassExamAvgResponse> {
  private static final String TAG = ExamShowClassExamAvgRequest.class.getSimpleName();

  public ExamShowClassExamAvgRequest(String schoolId, int classId, int examId, boolean withCache, ResponseListener<ExamShowClassExamAvgResponse> responseListener) {
    // withCache is only handed to RequestUtil.examChartParams; nothing in this class reads it.
    super(Request.Method.GET, "exam/show_class_exam_avg.honggu", RequestUtil.examChartParams(schoolId, classId, examId,withCache), responseListener);
  }

  @Override
  protected Response<ExamShowClassExamAvgResponse> parseNetworkResponse(NetworkResponse response) {
    try {
      String jsonString = new String(response.data, "UTF-8");
      LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
      ExamShowClassExamAvgResponse result = null;

      if (!TextUtils.isEmpty(jsonString)) {
        JsonUtil<ExamShowClassExamAvgResponse> jsonUtil = new JsonUtil<>();
        result = jsonUtil.fromJson(jsonString, ExamShowClassExamAvgResponse.class.getName());
      }

      if (result != null) {
        // checkError runs before any cache merge, so a rejected reply never touches the cached
        // JSON.
        CustomError error = checkError(result);

        if (error != null) {
          return Response.error(error);
        } else {
          // Unchanged on the server: serve the cached data with the new sync fields
          if(result.getUpdateTime() > 0 && result.getIsSync() == 0) {
            // If this yields null, the merge is skipped and the fresh reply is returned and cached
            // at the final return.
            JSONObject cachedJson = getCachedJson();

            if(cachedJson != null){
              try {
                // Only these two keys are overwritten; every other field keeps its cached value.
                // For example, cached {update_time:3, is_sync:1, …} with a reply of update_time 5
                // and is_sync 0 becomes {update_time:5, is_sync:0, …}.
                cachedJson.put("update_time", result.getUpdateTime());
                cachedJson.put("is_sync", result.getIsSync());
                // The rebuilt NetworkResponse keeps the status, headers and timing of the real
                // reply but carries the merged bytes. The cache entry therefore stores the merged
                // JSON for the next read.
                NetworkResponse updateCachedResponse = new NetworkResponse(response.statusCode
                        , cachedJson.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                // result is replaced by the merged copy, so the caller receives the cached data
                // instead of the object mapped from this reply.
                result = new JsonUtil<ExamShowClassExamAvgResponse>().fromJson(cachedJson.toString(), ExamShowClassExamAvgResponse.class.getName());
                return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(updateCachedResponse, 100));
              } catch (JSONException e) {
                // If a put fails, result is still the object mapped from the reply, yet the cache
                // entry is built from cachedJson as it stands after any puts that succeeded.
                Logger.e(e, "parseNetworkResponse");

                return Response.success(result
                        , ForceCacheHttpHeaderParser.buildForceCacheEntry(new NetworkResponse(response.statusCode
                                , cachedJson.toString().getBytes("utf-8")
                                , response.headers
                                , response.notModified
                                , response.networkTimeMs)
                        , 100));
              }
            }
          }

          // This is reached when the reply does not qualify for a merge or when nothing was
          // cached; the reply itself is cached with the value 100.
          return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100));
        }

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
    // parseInt throws NumberFormatException if the configured client id is not a decimal integer,
    // and nothing here catches it.
    int clientId = Integer.parseInt(AppConfig.getInstance().getClientId());
    int currentUserId = Common.getInstance().getCurrentUserId();
    // The superclass key is parsed as a URI so that query parameters can be added. For example,
    // user 7 and client 2 add cache_key_current_user_id=7&cache_key_current_client_id=2.
    Uri sourceUri = Uri.parse(super.getCacheKey());
    Uri.Builder builder = sourceUri.buildUpon();
    builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
    builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(clientId));

    return builder.toString();
  }
}
