/*
 * Deletes a single class notice or activity by POSTing class and message ids to
 * teachers/destroy_class_message.honggu and parses the JSON reply into a ResultResponse. The
 * constructor obtains the form parameters from RequestUtil.messageRemoveParams.
 * parseNetworkResponse runs when the reply arrives: it decodes the body as UTF-8 and converts it
 * with JsonUtil. A missing result yields a ParseError, a flagged result yields the CustomError
 * from checkError, and anything else is success with cache headers.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 教师删除通知和活动请求
 */
public class TeachersDestroyClassMessageRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = TeachersDestroyClassMessageRequest.class.getSimpleName();

    /**
     * classId and messageId reach RequestUtil.messageRemoveParams in the same order they are
     * received.
     */
    public TeachersDestroyClassMessageRequest(int classId, int messageId, ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST, "teachers/destroy_class_message.honggu",
                RequestUtil.messageRemoveParams(classId, messageId)
                , listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            // Skipping the conversion for an empty body leaves result null, which the else branch
            // turns into a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (result != null) {
                // The check sits between conversion and success, so the listener never gets a
                // reply that checkError rejects as success.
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
            // The raw body is logged with the default charset so it stays visible even though
            // UTF-8 decoding failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
