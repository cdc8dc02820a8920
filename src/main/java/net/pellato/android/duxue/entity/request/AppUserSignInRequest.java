/*
 * Signs in by POSTing a mobile number and password and turns the reply into an
 * OauthAccessTokenResponse. The body is decoded as UTF-8 and mapped through JsonUtil. The
 * inherited checkError may then convert it into a Volley error. A success carries the cache entry
 * that Volley's HttpHeaderParser derives from the reply headers, not a forced one.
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
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;

/**
 * 登入
 */
public class AppUserSignInRequest extends InterfaceRequest<OauthAccessTokenResponse> {

    private static final String TAG = AppUserSignInRequest.class.getSimpleName();

    /**
     * The mobile number and password are packed by RequestUtil.schoolLoginParams and sent with
     * POST.
     */
    public AppUserSignInRequest(String mobile, String password, ResponseListener<OauthAccessTokenResponse> listener) {
        super(Method.POST, "app/user_signin.honggu", RequestUtil.schoolLoginParams(mobile, password), listener);
    }

    @Override
    protected Response<OauthAccessTokenResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly, so its checked exception is handled by the outer catch as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            OauthAccessTokenResponse resultResponse = null;
            // An empty body leaves resultResponse null, and the else branch reports a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<OauthAccessTokenResponse> jsonUtil = new JsonUtil<OauthAccessTokenResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, OauthAccessTokenResponse.class.getName());
            }
            if (resultResponse != null) {

                // A non-null CustomError is returned in place of the token object, so the listener
                // sees an error and not a success.
                CustomError customError = checkError(resultResponse);
                if(customError != null){
                    return Response.error(customError);
                }

                // HttpHeaderParser.parseCacheHeaders bases caching on the server's headers alone,
                // so this reply is only cached if those headers allow it.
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
