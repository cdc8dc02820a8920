/*
 * Sends a class message to the users of a class by POSTing message and class ids to
 * teachers/send_class_user_message.honggu. The reply is parsed into a
 * CreateClassActivityRegisterResponse. The constructor builds parameters with
 * RequestUtil.messageClassParams. parseNetworkResponse decodes the body as UTF-8, converts it with
 * JsonUtil and runs checkError. It returns success with Volley's header-derived cache entry, the
 * CustomError, or a ParseError when the body is empty or cannot be converted.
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
import net.pellato.android.duxue.entity.response.CreateClassActivityRegisterResponse;

public class TeachersSendClassUserMessageRequest extends InterfaceRequest<CreateClassActivityRegisterResponse> {
    private static final String TAG = TeachersSendClassUserMessageRequest.class.getSimpleName();

    /**
     * The constructor takes classId before messageId, but passes messageId first to
     * RequestUtil.messageClassParams, so callers and the helper each follow their own order.
     */
    public TeachersSendClassUserMessageRequest(int classId, int messageId, ResponseListener<CreateClassActivityRegisterResponse> listener) {
        super(Request.Method.POST, "teachers/send_class_user_message.honggu",
                RequestUtil.messageClassParams(messageId, classId)
                , listener);
    }

    @Override
    protected Response<CreateClassActivityRegisterResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            CreateClassActivityRegisterResponse result = null;
            // Conversion is attempted only for a non-empty body; otherwise result stays null and a
            // ParseError follows.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<CreateClassActivityRegisterResponse>().fromJson(jsonString,
                        CreateClassActivityRegisterResponse.class.getName());
            }
            if (result != null) {
                // A reply that converts but fails checkError is returned as that error, ahead of
                // any success response.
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
            // Default-charset decoding is used only for the warning log; the encoding exception is
            // returned inside a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
