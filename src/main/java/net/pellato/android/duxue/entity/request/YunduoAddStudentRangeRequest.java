/*
 * Volley POST request that adds a fence for a student and parses the reply into
 * YunduoAddStudentRangeResponse. It decodes the body as UTF-8 and parses it with JsonUtil, and
 * checkError from the base class screens the parsed result. The success path uses
 * ForceCacheHttpHeaderParser instead of plain header parsing, and all four parameters are built by
 * RequestUtil.rangeParams.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.YunduoAddStudentRangeResponse;

/**
 * Adds a fence (range) around "coor" ("lat,lng") with the given radius for the student's shoes.
 */
public class YunduoAddStudentRangeRequest extends InterfaceRequest<YunduoAddStudentRangeResponse> {
    private static final String TAG = YunduoAddStudentRangeRequest.class.getSimpleName();

    /**
     * Uses the superclass overload that takes the domain flag first, and passes no login-redirect
     * flag as UsersCreateStudentAuditRequest does.
     */
    public YunduoAddStudentRangeRequest(int studentId, String rangeName, int rangeRadius, String coor, String place, ResponseListener<YunduoAddStudentRangeResponse> listener) {
        // Sent to the smart-shoe API domain of the access config.
        super(Method.POST, true, Constant.URL.yunduoAddStudentRange, RequestUtil.rangeParams(studentId, rangeName, rangeRadius, coor, place), listener);
    }

    @Override
    protected Response<YunduoAddStudentRangeResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            // result stays null when the body is empty, and so does an empty body's reply; both
            // end in the ParseError return below.
            YunduoAddStudentRangeResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<YunduoAddStudentRangeResponse>().fromJson(jsonString, YunduoAddStudentRangeResponse.class.getName());
            }
            if (result == null) {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            // A parsed body can still report a server error; that case returns the CustomError and
            // never reaches the cache entry.
            CustomError error = checkError(result);
            if (error != null) {
                return Response.error(error);
            }
            // The cache entry comes from buildForceCacheEntry with the argument 100L, not from
            // HttpHeaderParser.parseCacheHeaders as in the registration request.
            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
        } catch (UnsupportedEncodingException e) {
            // Logs the raw bytes decoded with the platform's default charset, since UTF-8 decoding
            // is the step that failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
