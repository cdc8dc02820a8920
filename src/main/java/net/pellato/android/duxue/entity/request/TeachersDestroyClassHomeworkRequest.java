/*
 * Removes one homework entry from a class by POSTing class and homework ids to
 * teachers/destroy_class_homework.honggu, then parses the JSON reply into a ResultResponse. The
 * constructor delegates parameter building to RequestUtil.homeworkRemoveParams and request setup
 * to InterfaceRequest. In parseNetworkResponse, the UTF-8 body is converted with JsonUtil and
 * checked with checkError. The method returns success with Volley cache headers, the CustomError,
 * or a ParseError when the body is empty or does not convert.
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
 * 教师删除作业请求
 */
public class TeachersDestroyClassHomeworkRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = TeachersDestroyClassHomeworkRequest.class.getSimpleName();

    /**
     * classId and homeworkId are passed in that order to RequestUtil.homeworkRemoveParams,
     * unchanged.
     */
    public TeachersDestroyClassHomeworkRequest(int classId, int homeworkId, ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST, "teachers/destroy_class_homework.honggu",
                RequestUtil.homeworkRemoveParams(classId, homeworkId)
                , listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            // An empty body is never handed to JsonUtil; result remains null and the else branch
            // returns a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (result != null) {
                // A converted reply can still fail here: a non-null CustomError from checkError is
                // returned in place of success.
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
            // The log line re-decodes the bytes with the default charset; the returned error
            // carries the original exception.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
