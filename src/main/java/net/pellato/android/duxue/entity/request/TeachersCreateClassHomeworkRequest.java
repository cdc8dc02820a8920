/*
 * Publishes a teacher's homework for a class by POSTing form parameters and turning the JSON reply
 * into a TeachersCreateClassHomeworkResponse. The constructor builds the parameters through
 * RequestUtil and hands the method, endpoint path and listener to InterfaceRequest. Volley later
 * calls parseNetworkResponse with the raw reply. The reply is delivered as success only when it is
 * non-empty, converts to a response object and passes checkError; every other outcome is delivered
 * as a Volley error.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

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
import net.pellato.android.duxue.entity.response.TeachersCreateClassHomeworkResponse;

/**
 * 教师发布作业请求对象
 */
public class TeachersCreateClassHomeworkRequest extends
        InterfaceRequest<TeachersCreateClassHomeworkResponse> {
    private static final String TAG = TeachersCreateClassHomeworkRequest.class.getSimpleName();

    /**
     * beginTime is a string and endAfterDays a day count; both go unchanged into
     * RequestUtil.homeworkPublishParams with title, content and classId.
     */
    public TeachersCreateClassHomeworkRequest(String title, String content,
                                              int classId, String beginTime, int endAfterDays,
                                              ResponseListener<TeachersCreateClassHomeworkResponse> listener) {
        super(Request.Method.POST, "teachers/create_class_homework.honggu",
                RequestUtil.homeworkPublishParams(title, content, classId, beginTime, endAfterDays)
                , listener);
    }

    @Override
    protected Response<TeachersCreateClassHomeworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersCreateClassHomeworkResponse result = null;
            // An empty body skips conversion, so result stays null and the ParseError branch below
            // is taken.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<TeachersCreateClassHomeworkResponse>().fromJson(jsonString,
                        TeachersCreateClassHomeworkResponse.class.getName());
            }
            if (result != null) {
                // checkError runs before success is built, so a reply that converts but is flagged
                // there reaches the listener as the CustomError and not as data.
                CustomError err = checkError(result);
                if (err != null) {
                    return Response.error(err);
                }
                return Response.success(
                        result,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The fallback decodes with the platform default charset only so the raw body can
            // still be logged before the failure is wrapped as a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
