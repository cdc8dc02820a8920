/*
 * POSTs a school id, a teacher id and a string of class ids, and maps the reply to a
 * CreateSchoolTeacherAuditResponse. The body is decoded, mapped with JsonUtil and passed through
 * checkError. Only an object that maps and passes the check is returned as a success, cached from
 * the reply's HTTP headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.CreateSchoolTeacherAuditResponse;

public class CreateSchoolTeacherAuditRequest extends InterfaceRequest<CreateSchoolTeacherAuditResponse> {
    private static final String TAG = CreateSchoolTeacherAuditRequest.class.getSimpleName();
    public CreateSchoolTeacherAuditRequest(String schoolId, int teacherId, String classIds, ResponseListener<CreateSchoolTeacherAuditResponse> responseListener) {
        // classIds arrives as one String and goes unchanged to RequestUtil.classRejectParams,
        // together with schoolId and teacherId.
        super(Request.Method.POST, "users/create_school_teacher_audit.honggu", RequestUtil.classRejectParams(schoolId, teacherId, classIds) ,responseListener);
    }


    @Override
    protected Response<CreateSchoolTeacherAuditResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            // An empty body leaves this null, so the reply is reported as a ParseError.
            CreateSchoolTeacherAuditResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<CreateSchoolTeacherAuditResponse> jsonUtil = new JsonUtil<>();
                result = jsonUtil.fromJson(jsonString, CreateSchoolTeacherAuditResponse.class.getName());
            }

            if (result != null) {
                // checkError can reject an object that mapped; its CustomError then becomes the
                // outcome.
                CustomError error = checkError(result);

                if (error != null) {
                    return Response.error(error);
                } else {
                    // parseCacheHeaders builds the cache entry from headers such as Cache-Control
                    // and ETag.
                    return Response.success(result
                            , HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The platform default charset is used to log the body here.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
