/*
 * Sends a mobile number and an SMS verification code by POST to sign in, and parses the reply into
 * a SiginVerifyResponse for the listener. The constructor builds the parameters with
 * RequestUtil.schoolMobileParams. parseNetworkResponse decodes the UTF-8 reply and routes an empty
 * or unparsable body to a ParseError and a checkError result to the error side. On success it
 * takes its cache entry from the reply's HTTP headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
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
import net.pellato.android.duxue.entity.response.SiginVerifyResponse;

public class UsersSigninSmsVerifyCodeRequest extends InterfaceRequest<SiginVerifyResponse> {

    private static final String TAG = UsersSigninSmsVerifyCodeRequest.class.getSimpleName();

    public UsersSigninSmsVerifyCodeRequest(final String mobile, final String verifyCode, final ResponseListener<SiginVerifyResponse> listener) {
        // Uses POST, unlike the GET lookups shown here. mobile and verifyCode go to
        // schoolMobileParams as given, with no checks in this class.
        super(Request.Method.POST, "users/signin_sms_verify_code.honggu", RequestUtil.schoolMobileParams(mobile, verifyCode), listener);
    }

    @Override
    protected Response<SiginVerifyResponse> parseNetworkResponse(NetworkResponse response) {
        Response<SiginVerifyResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            SiginVerifyResponse entity = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<SiginVerifyResponse> jsonUtil = new JsonUtil<SiginVerifyResponse>();
                entity = jsonUtil.fromJson(jsonString, SiginVerifyResponse.class.getName());
            }
            if (entity != null) {
                // A sign-in reply that parses but that checkError flags is returned as the Volley
                // error, so the listener's success path never sees it.
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // HttpHeaderParser.parseCacheHeaders follows the server's cache headers and
                    // returns null when they forbid storing, instead of the forced entry the
                    // lookups use.
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                Throwable throwable = new Throwable("can not convert respond data.");
                result = Response.error(new ParseError(throwable));
            }
        } catch (UnsupportedEncodingException e) {
            String errorMessage = new String(response.data);
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + errorMessage);
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
