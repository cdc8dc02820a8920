/*
 * Removes one class flip, identified by a class id and a flip id, by POSTing to
 * teachers/destory_class_flip.honggu, and parses the JSON reply into a generic ResultResponse. The
 * constructor gets its form parameters from RequestUtil.flipRemoveParams and passes them to
 * InterfaceRequest. parseNetworkResponse is the only other step. It yields success only for a
 * non-empty body that converts and passes checkError; an empty or unconvertible body becomes a
 * ParseError.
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
 * 教师删除教室相册请求
 */
public class TeachersDestoryClassFlipRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = TeachersDestoryClassFlipRequest.class.getSimpleName();

    /**
     * classId and flipId are passed in that order to RequestUtil.flipRemoveParams without any
     * checks here.
     */
    public TeachersDestoryClassFlipRequest(int classId, int flipId, ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST, "teachers/destory_class_flip.honggu", RequestUtil.flipRemoveParams(classId, flipId),
                listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            // No conversion is attempted for an empty body, leaving result null.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (result != null) {
                // The check runs on the converted object before success, so a flagged reply is
                // delivered as the CustomError.
                CustomError err = checkError(result);
                if (err != null) {
                    return Response.error(err);
                }
                // HttpHeaderParser.parseCacheHeaders derives Volley's cache entry from the reply
                // headers, so caching follows what the server sends.
                return Response.success(
                        result,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
