/*
 * Submits an appeal with a POST from a habit id, a remark and a picture value, and maps the reply
 * to a CreateAppealResponse. The body is decoded as UTF-8 and logged at info level rather than
 * debug. It is then mapped with JsonUtil and checked with the inherited checkError. A good reply
 * is cached through Volley's HttpHeaderParser.parseCacheHeaders, so freshness follows the server's
 * headers.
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
import net.pellato.android.duxue.entity.response.CreateAppealResponse;

public class CreateAppealRequest extends InterfaceRequest<CreateAppealResponse> {
    private static final String TAG = CreateAppealRequest.class.getSimpleName();

    /**
     * RequestUtil.auditDetailParams builds the parameters from all three values; remark and pic
     * are passed on without checks.
     */
    public CreateAppealRequest(int habitId, String remark, String pic, ResponseListener<CreateAppealResponse> listener) {
        super(Request.Method.POST,
                "users/create_appeal.honggu",
                RequestUtil.auditDetailParams(habitId, remark, pic),
                listener);
    }

    @Override
    protected Response<CreateAppealResponse> parseNetworkResponse(NetworkResponse response) {
        Response<CreateAppealResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // Unlike the comment requests, the whole reply is logged at info level.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            CreateAppealResponse responseObj = null;
            // Nothing is mapped from empty text, which keeps responseObj null.
            if (!TextUtils.isEmpty(jsonString)) {
                responseObj = new JsonUtil<CreateAppealResponse>().fromJson(jsonString, CreateAppealResponse.class.getName());
            }
            // A null object becomes a ParseError with a fixed message.
            if (responseObj == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                // A non-null CustomError from the base class turns a parsed reply into a failure.
                CustomError customError = checkError(responseObj);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The cache entry comes from the server's response headers, not from a forced
                    // value.
                    result = Response.success(responseObj, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // On a decode failure the bytes are logged with the default charset and the request
            // fails with a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
