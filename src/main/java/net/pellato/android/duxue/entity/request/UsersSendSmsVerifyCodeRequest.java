/*
 * Posts a phone number to ask for an SMS verification code and parses the reply as a
 * ResultResponse. It is the only class in these files whose constructor passes an extra false to
 * InterfaceRequest. The reply goes through UTF-8 decoding, JsonUtil conversion and the checkError
 * screen. A success takes its cache entry from the reply's HTTP headers.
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
 * 发送短信
 *
 * <p>
 *     参数：
 *         string  手机号    phone
 *     返回值 ResultResponse
 * <p/>
 */
public class UsersSendSmsVerifyCodeRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = UsersSendSmsVerifyCodeRequest.class.getSimpleName();

    public UsersSendSmsVerifyCodeRequest(String phone, ResponseListener<ResultResponse> l) {
        // The phone goes through RequestUtil.mobileDeviceParams. The extra false before the
        // listener selects the five-argument InterfaceRequest constructor instead of the
        // four-argument one the other classes use.
        super(Method.POST, "users/send_sms_verify_code.honggu", RequestUtil.mobileDeviceParams(phone), false, l);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse r = null;

            // An empty body is never handed to JsonUtil, so r stays null and the ParseError branch
            // runs.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, ResultResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // If the headers forbid caching, parseCacheHeaders yields null and the success is
                // delivered without a cache entry.
                return (error != null ? Response.error(error) : Response.success(r, HttpHeaderParser.parseCacheHeaders(response)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // The checked exception required by the charset-named String constructor is turned
            // into a ParseError here.
            return Response.error(new ParseError(e));
        }
    }

}
