/*
 * Requests the student footprint types by GET, using the parameters from
 * RequestUtil.sessionParams, and parses the UTF-8 reply into a
 * UsersShowStudentFootprintTypeResponse for the listener. Reported failures and unparsable bodies
 * go to the error side. The parsing path matches the other lookups shown here, except that a
 * successful reply is cached from its HTTP headers through Volley's HttpHeaderParser instead of
 * through a forced entry.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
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
import net.pellato.android.duxue.entity.response.UsersShowStudentFootprintTypeResponse;

public class UsersShowStudentFootprintTypeRequest extends InterfaceRequest<UsersShowStudentFootprintTypeResponse> {

    private static final String TAG = UsersShowStudentFootprintTypeRequest.class.getSimpleName();

    public UsersShowStudentFootprintTypeRequest(
            final ResponseListener<UsersShowStudentFootprintTypeResponse> listener) {
        // The listener is the only caller input; the query parameters passed up come from
        // sessionParams alone.
        super(Request.Method.GET, "users/show_student_footprint_type.honggu", RequestUtil.sessionParams(), listener);
    }

    @Override
    protected Response<UsersShowStudentFootprintTypeResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowStudentFootprintTypeResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            // The body is logged at debug level, unlike the info-level logging of the audit
            // requests.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowStudentFootprintTypeResponse entity = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowStudentFootprintTypeResponse> jsonUtil = new JsonUtil<UsersShowStudentFootprintTypeResponse>();
                entity = jsonUtil.fromJson(jsonString, UsersShowStudentFootprintTypeResponse.class.getName());
            }
            if (entity != null) {
                // A parsed entity that checkError flags goes out as the Volley error and is not
                // cached.
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // HttpHeaderParser.parseCacheHeaders builds the entry from the reply's
                    // Cache-Control, Expires and ETag headers. It returns null when the server
                    // forbids caching, so the server decides whether and how long this response is
                    // cached.
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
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
