/*
 * Builds a GET request to teachers/show_teacher_curriculum.honggu and parses the JSON reply into a
 * TeachersShowTeacherCurriculumResponse for the listener. The constructor takes only the listener,
 * and RequestUtil.accessTokenOnlyParams supplies the parameters. parseNetworkResponse decodes the
 * body as UTF-8, parses it with JsonUtil and reports a checkError result as a failure. Successful
 * replies are cached from the server's HTTP headers through Volley's HttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.TeachersShowTeacherCurriculumResponse;

public class TeachersShowTeacherCurriculumRequest extends InterfaceRequest<TeachersShowTeacherCurriculumResponse> {

    private static final String TAG = TeachersShowTeacherCurriculumRequest.class.getSimpleName();

    public TeachersShowTeacherCurriculumRequest(ResponseListener<TeachersShowTeacherCurriculumResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "teachers/show_teacher_curriculum.honggu",
                RequestUtil.accessTokenOnlyParams(),
                listener
        );
    }

    @Override
    protected Response<TeachersShowTeacherCurriculumResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowTeacherCurriculumResponse returnData = null;
            // Parsing is skipped for an empty body, so returnData stays null and the ParseError is
            // returned.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowTeacherCurriculumResponse> jsonUtil = new JsonUtil<TeachersShowTeacherCurriculumResponse>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowTeacherCurriculumResponse.class.getName());
            }
            if (returnData != null) {
                // A reply that parses but that checkError rejects goes back as an error.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // Volley's HttpHeaderParser reads the response headers, so the server decides
                    // how long this reply is cached.
                    return Response.success(returnData, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Covers both an empty body and a body JsonUtil could not convert.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Since the UTF-8 name failed, the raw bytes are logged with the default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
