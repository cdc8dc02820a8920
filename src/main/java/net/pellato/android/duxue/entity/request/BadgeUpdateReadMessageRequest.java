/*
 * Marks messages as read by POSTing a type, a student id and a class id, then turns the reply into
 * a ResultResponse. The body is decoded as UTF-8 and mapped through JsonUtil. The inherited
 * checkError may convert it into a Volley error. A success carries the cache entry that Volley's
 * HttpHeaderParser derives from the reply headers.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 更新消息已读状态
 */
public class BadgeUpdateReadMessageRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = BadgeUpdateReadMessageRequest.class.getSimpleName();

    /**
     * type, student_id and class_id are packed by RequestUtil.relateMessageParams; their meaning
     * and allowed values are defined there.
     */
    public BadgeUpdateReadMessageRequest(int type, int student_id, String class_id, ResponseListener<ResultResponse> listener) {
        super(Method.POST, "badge/update_read_message.honggu", RequestUtil.relateMessageParams(type, student_id, class_id), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly, so its checked exception is handled by the outer catch as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse resultResponse = null;
            // An empty body leaves resultResponse null, which the else branch reports as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, ResultResponse.class.getName());
            }
            if (resultResponse != null) {

                // checkError's CustomError, when present, replaces the success, so an error reply
                // never reaches the listener as a result.
                CustomError customError = checkError(resultResponse);
                if( customError != null){
                    return Response.error(customError);
                }

                // Caching follows the server headers through parseCacheHeaders instead of a forced
                // entry.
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
