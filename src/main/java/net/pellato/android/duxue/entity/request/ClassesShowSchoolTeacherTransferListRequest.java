/*
 * Fetches the teacher transfer list for one school with a GET and turns the UTF-8 JSON reply into
 * a ClassesShowSchoolTeacherTransferListResponse. Volley calls parseNetworkResponse on a worker
 * thread. It parses the body and passes the object to the inherited checkError. It then either
 * fails the request or returns the object with a cache entry from ForceCacheHttpHeaderParser. When
 * the reply has an update time above zero and is_sync 0, the result is rebuilt from the JSON the
 * base class has cached, with only those two fields taken from the new reply, and that merged JSON
 * is what gets cached.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolTeacherTransferListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesShowSchoolTeacherTransferListRequest extends InterfaceRequest<ClassesShowSchoolTeacherTransferListResponse> {
    private static final String TAG = ClassesShowSchoolTeacherTransferListRequest.class.getSimpleName();

    /**
     * schoolId is the only value sent; RequestUtil.classUpdateAltParams builds the parameters from
     * it.
     */
    public ClassesShowSchoolTeacherTransferListRequest(int schoolId, ResponseListener<ClassesShowSchoolTeacherTransferListResponse> listener) {
        super(Request.Method.GET,
                "classes/show_school_teacher_transfer_list.honggu",
                RequestUtil.classUpdateAltParams(schoolId),
                listener);
    }

    @Override
    protected Response<ClassesShowSchoolTeacherTransferListResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowSchoolTeacherTransferListResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowSchoolTeacherTransferListResponse responseObj = null;
            // TextUtils.isEmpty is true for null or zero-length text, so an empty body leaves
            // responseObj null and ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                responseObj = new JsonUtil<ClassesShowSchoolTeacherTransferListResponse>()
                        .fromJson(jsonString, ClassesShowSchoolTeacherTransferListResponse.class.getName());
            }
            // A null here means the body was empty or fromJson returned null.
            if (responseObj == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                CustomError customError = checkError(responseObj);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // 增量更新，补充cache内容
                    if (responseObj.getUpdateTime() > 0 && responseObj.getIsSync() == 0) {
                        // This needs a cached copy. With none, control falls through and the short
                        // server object is cached as it is. For example, update_time 1500 and
                        // is_sync 0 with no cached JSON reach the plain success at the end.
                        JSONObject json = getCachedJson();
                        if (json != null) {
                            try {
                                // Only these two fields are overwritten, so the cached list stays
                                // and its update_time and is_sync now match the new reply.
                                json.put("update_time", responseObj.getUpdateTime());
                                json.put("is_sync", responseObj.getIsSync());
                                // Wraps the merged JSON in a new NetworkResponse that keeps the
                                // original status, headers and timing, so the cache stores the
                                // merged body instead of the short reply. getBytes can throw
                                // UnsupportedEncodingException, which the outer catch turns into a
                                // ParseError.
                                NetworkResponse newResponse = new NetworkResponse(response.statusCode,
                                        json.toString().getBytes("utf-8"), response.headers,
                                        response.notModified, response.networkTimeMs);
                                // The object given to the listener is parsed from the merged JSON,
                                // so it matches what is cached.
                                responseObj = new JsonUtil<ClassesShowSchoolTeacherTransferListResponse>()
                                        .fromJson(json.toString(), ClassesShowSchoolTeacherTransferListResponse.class.getName());
                                return Response.success(responseObj, ForceCacheHttpHeaderParser.buildForceCacheEntry(newResponse,100));
                            } catch (JSONException e) {
                                // On JSONException the request still succeeds. responseObj is
                                // still the server object, and the cache gets the cached JSON in
                                // whatever state the puts left it.
                                Logger.e(e,"parseNetworkResponse");
                                NetworkResponse newResponse = new NetworkResponse(response.statusCode,
                                        json.toString().getBytes("utf-8"), response.headers,
                                        response.notModified, response.networkTimeMs);
                                return Response.success(responseObj, ForceCacheHttpHeaderParser.buildForceCacheEntry(newResponse,100));
                            }
                        }
                    }

                    // Reached for a full reply, or for an incremental reply with no cached JSON;
                    // the cache entry is built from the untouched response.
                    result = Response.success(responseObj, ForceCacheHttpHeaderParser.buildForceCacheEntry(response,100));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset, because the UTF-8 decode
            // is what failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
