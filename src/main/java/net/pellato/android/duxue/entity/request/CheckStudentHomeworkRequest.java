/*
 * Sends a POST about one student homework record, keyed by its id, and turns the reply into a
 * CheckStudentHomeworkResponse. The body is decoded as UTF-8 and mapped through JsonUtil. The
 * inherited checkError may convert it into a Volley error. A success carries the cache entry that
 * Volley's HttpHeaderParser derives from the reply headers.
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
import net.pellato.android.duxue.entity.response.CheckStudentHomeworkResponse;

/**
 * 检查学生作业
 */
public class CheckStudentHomeworkRequest extends InterfaceRequest<CheckStudentHomeworkResponse> {

    private static final String TAG = CheckStudentHomeworkRequest.class.getSimpleName();

    /**
     * The id is packed by RequestUtil.homeworkOnlyParams. ClassesCheckStudentHomeworkRequest posts
     * to the same path but builds its parameters with homeworkIdParams and caches differently.
     */
    public CheckStudentHomeworkRequest(int student_homework_id, ResponseListener<CheckStudentHomeworkResponse> listener) {
        super(Method.POST, "classes/check_student_homework.honggu", RequestUtil.homeworkOnlyParams(student_homework_id), listener);
    }

    @Override
    protected Response<CheckStudentHomeworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly, so its checked exception is handled by the outer catch as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            CheckStudentHomeworkResponse resultResponse = null;
            // An empty body leaves resultResponse null, and the else branch reports a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<CheckStudentHomeworkResponse> jsonUtil = new JsonUtil<CheckStudentHomeworkResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, CheckStudentHomeworkResponse.class.getName());
            }
            if (resultResponse != null) {

                // checkError's CustomError, when present, is returned in place of the parsed
                // object.
                CustomError customError = checkError(resultResponse);
                if (customError != null) {
                    return Response.error(customError);
                }

                // Caching follows the server headers through parseCacheHeaders rather than a
                // forced entry.
                return Response.success(resultResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The bytes are logged with the platform default charset because the UTF-8 decode
            // failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
