/*
 * Fetches the audit-check state of one teacher class by GET and delivers the parsed
 * UsersShowSchoolTeacherAuditCheckResponse to the listener. The constructor only forwards the
 * endpoint, the class-id parameters and the listener to InterfaceRequest. When the reply arrives,
 * parseNetworkResponse decodes the body as UTF-8 and parses it with JsonUtil. It routes any
 * failure that checkError reports to the error side, and it pairs a successful entity with a
 * forced cache entry.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditCheckResponse;

public class UsersShowSchoolTeacherAuditCheckRequest extends InterfaceRequest<UsersShowSchoolTeacherAuditCheckResponse> {

    private static final String TAG = UsersShowSchoolTeacherAuditCheckRequest.class.getSimpleName();

    public UsersShowSchoolTeacherAuditCheckRequest(final int teacherClassId,
                                                   final ResponseListener<UsersShowSchoolTeacherAuditCheckResponse> listener) {
        // The class id goes into the GET parameters through RequestUtil.classIdParams, the same
        // builder the student audit check uses.
        super(Request.Method.GET, "users/show_school_teacher_audit_check.honggu", RequestUtil.classIdParams(teacherClassId),
                listener);
    }

    @Override
    protected Response<UsersShowSchoolTeacherAuditCheckResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowSchoolTeacherAuditCheckResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowSchoolTeacherAuditCheckResponse entity = null;
            // Parsing runs only for a non-empty body. Otherwise entity stays null and the request
            // fails with a ParseError carrying the message below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowSchoolTeacherAuditCheckResponse> jsonUtil = new JsonUtil<UsersShowSchoolTeacherAuditCheckResponse>();
                entity = jsonUtil.fromJson(jsonString, UsersShowSchoolTeacherAuditCheckResponse.class.getName());
            }
            if (entity != null) {
                // checkError looks at the parsed entity, so a well-formed reply that reports a
                // failure still becomes Response.error and never reaches the success listener.
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Uses ForceCacheHttpHeaderParser with 100L rather than the standard
                    // HttpHeaderParser that the footprint and sign-in requests use.
                    Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                Throwable throwable = new Throwable("can not convert respond data.");
                result = Response.error(new ParseError(throwable));
            }
        } catch (UnsupportedEncodingException e) {
            // Decodes with the platform default charset only so the raw bytes can still be logged
            // before the ParseError is returned.
            String errorMessage = new String(response.data);
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + errorMessage);
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
