/*
 * Builds a GET request to teachers/show_class_flips.honggu with paging, status, user type and
 * screen width, and parses the JSON reply into a TeachersShowClassFlipsResponse for the listener.
 * parseNetworkResponse decodes the body as UTF-8 and parses it with JsonUtil. It turns a
 * checkError result into a failure and otherwise builds the cache entry through
 * ForceCacheHttpHeaderParser, not the server's cache headers. There is no getCacheKey override, so
 * the key comes from InterfaceRequest alone and does not include the current user.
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
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipsResponse;

public class TeachersShowClassFlipsRequest extends InterfaceRequest<TeachersShowClassFlipsResponse> {

    private static final String TAG = TeachersShowClassFlipsRequest.class.getSimpleName();

    /**
     * The ints reach RequestUtil.publicPageParams in the same order as this constructor takes
     * them: screen_paging, status, user_type, screen_width.
     */
    public TeachersShowClassFlipsRequest(int screen_paging, int status, int user_type, int screen_width, ResponseListener<TeachersShowClassFlipsResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "teachers/show_class_flips.honggu",
                RequestUtil.publicPageParams(screen_paging, status, user_type, screen_width),
                listener
        );
    }

    @Override
    protected Response<TeachersShowClassFlipsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowClassFlipsResponse returnData = null;
            // An empty body leaves returnData null, which ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowClassFlipsResponse> jsonUtil = new JsonUtil<TeachersShowClassFlipsResponse>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowClassFlipsResponse.class.getName());
            }
            if (returnData != null) {
                // A reply that parses but that checkError flags is delivered as an error instead
                // of data.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser with 100L, as in the
                    // other flip and homework list requests, instead of
                    // HttpHeaderParser.parseCacheHeaders.
                    return Response.success(returnData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 charset name was rejected, so the bytes are logged with the platform
            // default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
