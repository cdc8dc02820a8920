/*
 * Turns the reply of a GET to users/classes.honggu, sent with only the parameters
 * RequestUtil.tokenParams builds, into a UsersClassesResponse. parseNetworkResponse decodes the
 * body as UTF-8, logs it at info level, parses it with JsonUtil and passes any non-null result to
 * InterfaceRequest.checkError. A result that passes is returned with a cache entry from
 * ForceCacheHttpHeaderParser rather than from the server's headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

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
import net.pellato.android.duxue.entity.response.UsersClassesResponse;

/**
 * 获得当前用户的班级列表的接口
 */
public class UsersClassesRequest extends InterfaceRequest<UsersClassesResponse> {

    private static final String logTag = UsersClassesRequest.class.getSimpleName();

    /**
     * The caller supplies no parameters; RequestUtil.tokenParams builds all of them.
     */
    public UsersClassesRequest(ResponseListener<UsersClassesResponse> listener) {
        super(Request.Method.GET, "users/classes.honggu", RequestUtil.tokenParams(), listener);
    }

    @Override
    protected Response<UsersClassesResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(logTag, "parseNetworkResponse: jsonString: " + jsonString);

            UsersClassesResponse entry = null;
            // An empty body skips JsonUtil entirely, so entry stays null.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersClassesResponse> util = new JsonUtil<UsersClassesResponse>();
                entry = util.fromJson(jsonString, UsersClassesResponse.class.getName());
            }

            if (entry != null) {
                // A parsed entry can still be rejected; any CustomError returned by checkError is
                // delivered instead of the data.
                CustomError error = checkError(entry);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser.buildForceCacheEntry
                    // with 100L, not from HttpHeaderParser.parseCacheHeaders as in the other
                    // requests.
                    return Response.success(entry, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }
            } else {
                // Reached for an empty body or when JsonUtil yields null; for example a zero-byte
                // reply ends here.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The warning decodes the body with the platform default charset, because new
            // String(byte[]) is given no charset.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
