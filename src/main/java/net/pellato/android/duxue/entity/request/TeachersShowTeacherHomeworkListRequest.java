/*
 * Builds a GET request to teachers/show_teacher_homework_list.honggu with a screen width and page
 * number, and parses the JSON reply into a TeachersShowTeacherHomeworkResponse for the listener.
 * parseNetworkResponse decodes the body as UTF-8 and parses it with JsonUtil. A checkError result
 * becomes a failure, and a clean reply is cached through ForceCacheHttpHeaderParser instead of the
 * server's headers. There is no getCacheKey override, so the key comes from InterfaceRequest
 * alone.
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
import net.pellato.android.duxue.entity.response.TeachersShowTeacherHomeworkResponse;

public class TeachersShowTeacherHomeworkListRequest extends InterfaceRequest<TeachersShowTeacherHomeworkResponse> {

    private static final String TAG = TeachersShowTeacherHomeworkListRequest.class.getSimpleName();

    /**
     * The arguments reach RequestUtil.classPageParams in the order screen_width, then
     * screen_paging, matching this constructor.
     */
    public TeachersShowTeacherHomeworkListRequest(int screen_width, int screen_paging, ResponseListener<TeachersShowTeacherHomeworkResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "teachers/show_teacher_homework_list.honggu",
                RequestUtil.classPageParams(screen_width, screen_paging),
                listener
        );
    }

    @Override
    protected Response<TeachersShowTeacherHomeworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowTeacherHomeworkResponse returnData = null;
            // Only a non-empty body is parsed. Otherwise returnData stays null and the ParseError
            // is returned.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherHomeworkResponse> jsonUtil = new JsonUtil<TeachersShowTeacherHomeworkResponse>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowTeacherHomeworkResponse.class.getName());
            }
            if (returnData != null) {
                // A reply that checkError rejects is delivered as an error even though it parsed.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry is built by ForceCacheHttpHeaderParser with 100L, not from
                    // the server's cache headers.
                    return Response.success(returnData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }
            } else {
                // Null here means an empty body or one JsonUtil could not convert.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the default charset, since UTF-8 decoding could not
            // run.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
