/*
 * Asks the server for the audit-check state of one student class with a GET request and hands the
 * parsed UsersShowSchoolStudentAuditCheckResponse to the listener. The constructor passes the
 * endpoint path, the parameters built from the class id and the listener up to InterfaceRequest.
 * Volley then calls parseNetworkResponse on a worker thread with the reply. That method decodes
 * the body, parses it through JsonUtil and lets checkError inspect the parsed entity. It returns
 * either a Volley error or a success that carries a forced cache entry.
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
import net.pellato.android.duxue.entity.response.UsersShowSchoolStudentAuditCheckResponse;

public class UsersShowSchoolStudentAuditCheckRequest extends InterfaceRequest<UsersShowSchoolStudentAuditCheckResponse> {

    private static final String TAG = UsersShowSchoolStudentAuditCheckRequest.class.getSimpleName();

    public UsersShowSchoolStudentAuditCheckRequest(final int studentClassId,
                                                   final ResponseListener<UsersShowSchoolStudentAuditCheckResponse> listener) {
        // RequestUtil.classIdParams turns the class id into the GET parameters.
        super(Request.Method.GET, "users/show_school_student_audit_check.honggu", RequestUtil.classIdParams(studentClassId),
                listener);
    }

    @Override
    protected Response<UsersShowSchoolStudentAuditCheckResponse> parseNetworkResponse(NetworkResponse response) {
        // Every branch below, the catch included, assigns this, so exactly one Response is
        // returned.
        Response<UsersShowSchoolStudentAuditCheckResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowSchoolStudentAuditCheckResponse entity = null;
            // An empty body skips parsing and leaves entity null, so it ends in the ParseError
            // branch instead of throwing.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowSchoolStudentAuditCheckResponse> jsonUtil = new JsonUtil<UsersShowSchoolStudentAuditCheckResponse>();
                entity = jsonUtil.fromJson(jsonString, UsersShowSchoolStudentAuditCheckResponse.class.getName());
            }
            if (entity != null) {
                // A body that parsed can still report a failure. A non-null CustomError is sent as
                // the Volley error, so the listener's error path runs and nothing is cached.
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser with the fixed
                    // argument 100L, not from the server's own cache headers.
                    Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                Throwable throwable = new Throwable("can not convert respond data.");
                result = Response.error(new ParseError(throwable));
            }
        } catch (UnsupportedEncodingException e) {
            String errorMessage = new String(response.data);
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + errorMessage);
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
