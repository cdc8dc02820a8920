/*
 * Requests with a GET the stay points of a student's shoes over a time window, and hands them to
 * the listener as a YunduoShowStudentLocusResponse. The window bounds and the isToday flag travel
 * as parameters that RequestUtil builds together with the student id. Unlike the summary requests,
 * the reply is never merged with a cached copy: every reply that parses and passes checkError is
 * delivered and cached exactly as received.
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
import net.pellato.android.duxue.entity.response.YunduoShowStudentLocusResponse;

/**
 * Places the student's shoes stayed at between startTime and endTime (0: up to now).
 */
public class YunduoShowStudentLocusRequest extends InterfaceRequest<YunduoShowStudentLocusResponse> {
    private static final String TAG = YunduoShowStudentLocusRequest.class.getSimpleName();

    /**
     * startTime, endTime and isToday are forwarded unchecked, so keeping the two bounds in order
     * is up to the caller.
     */
    public YunduoShowStudentLocusRequest(int studentId, int startTime, int endTime, int isToday, ResponseListener<YunduoShowStudentLocusResponse> listener) {
        // Sent to the smart-shoe API domain of the access config.
        super(Method.GET, true, Constant.URL.yunduoShowStudentLocus, RequestUtil.studentTimeParams(studentId, startTime, endTime, isToday), listener);
    }

    @Override
    protected Response<YunduoShowStudentLocusResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            YunduoShowStudentLocusResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<YunduoShowStudentLocusResponse>().fromJson(jsonString, YunduoShowStudentLocusResponse.class.getName());
            }
            // result is null either for an empty body or when JsonUtil yields nothing, and both
            // cases surface as the same ParseError message.
            if (result == null) {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            CustomError error = checkError(result);
            if (error != null) {
                return Response.error(error);
            }
            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
