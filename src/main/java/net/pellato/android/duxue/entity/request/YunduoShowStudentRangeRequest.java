/*
 * Fetches with a GET a student's fences as a YunduoShowStudentRangeResponse, and reuses a cached
 * list when the reply says nothing changed. Decoding, parsing and checkError come first, and only
 * a reply that passes them is compared with the copy from getCachedJson. A positive update_time
 * with an is_sync of 0 makes the method restamp that copy, then deliver and cache it in place of
 * the reply. Any other reply is delivered and cached unchanged.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.YunduoShowStudentRangeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fences (ranges) of a student.
 */
public class YunduoShowStudentRangeRequest extends InterfaceRequest<YunduoShowStudentRangeResponse> {
    private static final String TAG = YunduoShowStudentRangeRequest.class.getSimpleName();

    public YunduoShowStudentRangeRequest(int studentId, ResponseListener<YunduoShowStudentRangeResponse> listener) {
        // Sent to the smart-shoe API domain of the access config.
        super(Method.GET, true, Constant.URL.yunduoShowStudentRange, RequestUtil.studentUpdateParams(studentId), listener);
    }

    @Override
    protected Response<YunduoShowStudentRangeResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            YunduoShowStudentRangeResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<YunduoShowStudentRangeResponse>().fromJson(jsonString, YunduoShowStudentRangeResponse.class.getName());
            }
            if (result == null) {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            CustomError error = checkError(result);
            if (error != null) {
                return Response.error(error);
            }
            // Nothing new since the cached update_time: the cached list is kept, stamped with the
            // new update_time and is_sync.
            JSONObject cached = getCachedJson();
            // All three conditions must hold. For instance, a reply with update_time 50 and
            // is_sync 0 turns a cached body holding two fences and update_time 40 into one holding
            // the same two fences and update_time 50. With is_sync 1, the reply's own fences are
            // used instead.
            if (result.getUpdateTime() > 0 && result.getIsSync() == 0 && cached != null) {
                try {
                    cached.put("update_time", result.getUpdateTime());
                    cached.put("is_sync", result.getIsSync());
                } catch (JSONException e) {
                    // This only logs the failure, and the method still goes on to use the cached
                    // object.
                    Logger.e(e, "parseNetworkResponse");
                }
                NetworkResponse merged = new NetworkResponse(response.statusCode, cached.toString().getBytes("utf-8"),
                        response.headers, response.notModified, response.networkTimeMs);
                // The result is re-read from the restamped JSON, so the listener gets the cached
                // fences rather than the reply's. The merged response built just above carries the
                // same text into the cache entry.
                result = new JsonUtil<YunduoShowStudentRangeResponse>().fromJson(cached.toString(), YunduoShowStudentRangeResponse.class.getName());
                return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(merged, 100L));
            }
            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
