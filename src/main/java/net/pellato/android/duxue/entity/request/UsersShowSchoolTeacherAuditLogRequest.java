/*
 * Loads the school teacher audit log with a GET request that carries the parameters from
 * RequestUtil.accessBare3Params, so it takes no id from the caller. parseNetworkResponse turns the
 * UTF-8 body into a UsersShowSchoolTeacherAuditLogResponse. Reported failures and unparsable
 * bodies go to the error side, and the listener gets a success with a forced cache entry.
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
import net.pellato.android.duxue.entity.response.UsersShowSchoolTeacherAuditLogResponse;

public class UsersShowSchoolTeacherAuditLogRequest extends InterfaceRequest<UsersShowSchoolTeacherAuditLogResponse> {

    private static final String TAG = UsersShowSchoolTeacherAuditLogRequest.class.getSimpleName();

    /**
     * Only the listener is supplied; the query parameters passed up come from
     * RequestUtil.accessBare3Params at construction time.
     */
    public UsersShowSchoolTeacherAuditLogRequest(
            final ResponseListener<UsersShowSchoolTeacherAuditLogResponse> listener) {
        super(Request.Method.GET, "users/show_school_teacher_audit_log.honggu", RequestUtil.accessBare3Params(),
                listener);
    }

    @Override
    protected Response<UsersShowSchoolTeacherAuditLogResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowSchoolTeacherAuditLogResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            // The whole body is logged at info level before parsing, so a failed parse can be
            // matched to what the server sent.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowSchoolTeacherAuditLogResponse entity = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowSchoolTeacherAuditLogResponse> jsonUtil = new JsonUtil<UsersShowSchoolTeacherAuditLogResponse>();
                entity = jsonUtil.fromJson(jsonString, UsersShowSchoolTeacherAuditLogResponse.class.getName());
            }
            if (entity != null) {
                // A non-null CustomError from checkError turns the reply into Response.error,
                // which skips caching and reaches the listener's error path.
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                // Reached when the body was empty or JsonUtil returned null; both cases surface as
                // a ParseError with this message.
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
