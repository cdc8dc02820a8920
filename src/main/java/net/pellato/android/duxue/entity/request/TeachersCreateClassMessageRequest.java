/*
 * Posts either a class notice or a class activity for a teacher and parses the JSON reply into a
 * TeachersCreateClassMessageResponse. The constructor chosen alone decides the endpoint: the
 * three-argument form calls create_class_message and the eight-argument form calls
 * create_class_activity. Both share the same parsing path. That path decodes the body as UTF-8,
 * converts it, runs checkError and returns success with cache headers from Volley's
 * HttpHeaderParser, or returns an error.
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
import net.pellato.android.duxue.entity.response.TeachersCreateClassMessageResponse;

/**
 * 教师发布通知请求对象
 */
public class TeachersCreateClassMessageRequest extends
        InterfaceRequest<TeachersCreateClassMessageResponse> {
    private static final String TAG = TeachersCreateClassMessageRequest.class.getSimpleName();
    /**
     * 通知
     */
    public TeachersCreateClassMessageRequest(String title, String content, String classIds, ResponseListener listener) {
        super(Request.Method.POST, "teachers/create_class_message.honggu", RequestUtil.classNoticeParams(title, content, classIds),
                listener);
    }

    /**
     * 活动
     */
    public TeachersCreateClassMessageRequest(String title, String content, String classIds, String startTime, String endTime, String place, String note, ResponseListener listener) {
        super(Request.Method.POST, "teachers/create_class_activity.honggu", RequestUtil.heightNumParams(title, content, classIds, startTime, endTime, place, note),
                listener);
    }

    @Override
    protected Response<TeachersCreateClassMessageResponse> parseNetworkResponse(NetworkResponse
                                                                                        response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersCreateClassMessageResponse result = null;
            // When the body is empty, conversion is skipped and result stays null, which ends in
            // the ParseError with the message "can not convert respond data."
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<TeachersCreateClassMessageResponse>().fromJson(jsonString,
                        TeachersCreateClassMessageResponse.class.getName());
            }
            if (result != null) {
                // A converted reply that checkError flags is returned as that CustomError, so the
                // listener's success path only sees replies that pass the check.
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
            // The raw bytes are re-read with the platform default charset just for logging; the
            // caller receives the original exception wrapped in a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
