/*
 * Fetches the classes a teacher is in charge of with a GET to teachers/show_charge_classes.honggu
 * and parses the JSON reply into a TeachersShowTeacherClassesResponse. The constructor takes no
 * inputs beyond the listener; its parameters come from RequestUtil.updateOnlyParams. Parsing
 * follows the same non-empty, convert and checkError sequence as the posting requests. Two steps
 * differ: the body is logged at info level, and a successful reply gets its cache entry from
 * ForceCacheHttpHeaderParser instead of HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;

/**
 * 获取负责的班级请求
 */
public class TeachersShowChargeClassesRequest extends InterfaceRequest<TeachersShowTeacherClassesResponse> {
    private static final String TAG = TeachersShowChargeClassesRequest.class.getSimpleName();


    public TeachersShowChargeClassesRequest(ResponseListener<TeachersShowTeacherClassesResponse> listener) {
        // Uses Method.GET, unlike the POST requests, with the fixed parameter set from
        // RequestUtil.updateOnlyParams.
        super(Method.GET, "teachers/show_charge_classes.honggu", RequestUtil.updateOnlyParams(), listener);
    }




    @Override
    protected Response<TeachersShowTeacherClassesResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            // Logs the full body at info level instead of debug, so the class list appears in the
            // log.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowTeacherClassesResponse result = null;
            // An empty body leaves result null and the request ends in the "can not convert
            // respond data." ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<TeachersShowTeacherClassesResponse>().fromJson(jsonString,
                        TeachersShowTeacherClassesResponse.class.getName());
            }
            if (result != null) {
                // checkError runs before the cache entry is built, so a flagged reply is returned
                // as an error and no forced cache entry is attached.
                CustomError err = checkError(result);
                if (err != null) {
                    return Response.error(err);
                }
                // The cache entry comes from ForceCacheHttpHeaderParser.buildForceCacheEntry with
                // the response and the value 100L, not from the server headers alone as in the
                // posting requests.
                return Response.success(
                        result,
                        ForceCacheHttpHeaderParser.buildForceCacheEntry(response,100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The body is re-decoded with the default charset for the warning log before the
            // exception is wrapped as a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
