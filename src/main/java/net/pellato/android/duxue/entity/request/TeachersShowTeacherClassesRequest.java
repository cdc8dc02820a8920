/*
 * Builds a GET request to teachers/show_teacher_classes.honggu for one curriculum id and parses
 * the JSON reply into a TeachersShowTeacherClassesResponse for the listener. parseNetworkResponse
 * decodes the body as UTF-8, parses it with JsonUtil and returns any CustomError from checkError
 * as a failure. Successful replies are cached by Volley's HttpHeaderParser from the server's cache
 * headers. There is no getCacheKey override, so the key comes from InterfaceRequest alone.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.TeachersShowTeacherClassesResponse;

public class TeachersShowTeacherClassesRequest extends InterfaceRequest<TeachersShowTeacherClassesResponse> {

    private static final String TAG = TeachersShowTeacherClassesRequest.class.getSimpleName();

    /**
     * curriculum_id becomes the parameter set through RequestUtil.curriculumParams, and the base
     * class receives it with the path and listener.
     */
    public TeachersShowTeacherClassesRequest(int curriculum_id, ResponseListener<TeachersShowTeacherClassesResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "teachers/show_teacher_classes.honggu",
                RequestUtil.curriculumParams(curriculum_id),
                listener
        );
    }

    @Override
    protected Response<TeachersShowTeacherClassesResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowTeacherClassesResponse returnData = null;
            // An empty body leaves returnData null and ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherClassesResponse> jsonUtil = new JsonUtil<TeachersShowTeacherClassesResponse>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowTeacherClassesResponse.class.getName());
            }
            if (returnData != null) {
                // A parsed reply that checkError flags is delivered to Volley as an error, not as
                // data.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry follows the server's HTTP cache headers instead of a forced
                    // lifetime.
                    return Response.success(returnData, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 name was rejected, so the raw bytes are logged with the default charset
            // instead.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
