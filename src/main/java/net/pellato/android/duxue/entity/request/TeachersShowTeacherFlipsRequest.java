/*
 * Builds a GET request to teachers/show_teacher_flips.honggu with a screen width and page number,
 * and parses the JSON reply into a TeachersShowTeacherFlipsResponse for the listener.
 * parseNetworkResponse decodes the body as UTF-8, parses it with JsonUtil and turns a checkError
 * result into a failure. Successful replies get a forced cache entry from
 * ForceCacheHttpHeaderParser instead of one based on the server's headers. There is no getCacheKey
 * override, so the key comes from InterfaceRequest alone.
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
import net.pellato.android.duxue.entity.response.TeachersShowTeacherFlipsResponse;

public class TeachersShowTeacherFlipsRequest extends InterfaceRequest<TeachersShowTeacherFlipsResponse> {

    private static final String TAG = TeachersShowTeacherFlipsRequest.class.getSimpleName();

    /**
     * screen_width is passed first and screen_paging second, both here and to
     * RequestUtil.messagePageParams.
     */
    public TeachersShowTeacherFlipsRequest(int screen_width, int screen_paging, ResponseListener<TeachersShowTeacherFlipsResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "teachers/show_teacher_flips.honggu",
                RequestUtil.messagePageParams(screen_width, screen_paging),
                listener
        );
    }

    @Override
    protected Response<TeachersShowTeacherFlipsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowTeacherFlipsResponse returnData = null;
            // An empty body leaves returnData null, which ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherFlipsResponse> jsonUtil = new JsonUtil<TeachersShowTeacherFlipsResponse>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowTeacherFlipsResponse.class.getName());
            }
            if (returnData != null) {
                // checkError can turn a well-formed reply into a failure.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry is forced with 100L through ForceCacheHttpHeaderParser, as
                    // in the other list requests that use it, rather than read from the server's
                    // cache headers.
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
