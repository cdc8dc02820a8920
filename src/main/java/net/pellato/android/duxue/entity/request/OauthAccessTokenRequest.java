/*
 * Requests an access token from "oauth/access_token.honggu" and turns the reply into an
 * OauthAccessTokenResponse. Both constructors call the same endpoint. They differ only in which
 * RequestUtil helper builds the parameters: loginParams() takes no input, and passwordLoginParams
 * takes a phone and a password. When the reply arrives, parseNetworkResponse decodes the body as
 * UTF-8 and maps the JSON onto the response type. The inherited checkError then decides between an
 * error result and a success that carries cache headers.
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
 * 登录接口
 */
public class OauthAccessTokenRequest extends InterfaceRequest<OauthAccessTokenResponse> {
    private static final String TAG = OauthAccessTokenRequest.class.getSimpleName();

    public OauthAccessTokenRequest(ResponseListener<OauthAccessTokenResponse> responseListener) {
        super(0, "oauth/access_token.honggu", RequestUtil.loginParams(), responseListener);
    }

    public OauthAccessTokenRequest(String phone, String password, ResponseListener<OauthAccessTokenResponse>
            responseListener) {
        super(0, "oauth/access_token.honggu", RequestUtil.passwordLoginParams(phone, password),
                responseListener);
    }

    @Override
    protected Response<OauthAccessTokenResponse> parseNetworkResponse(NetworkResponse response) {
        Response<OauthAccessTokenResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // the body carries the access token, so only its length is logged
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString length: " + jsonString.length());
            OauthAccessTokenResponse data = null;
            // TextUtils.isEmpty is true for both null and "". An empty body therefore skips
            // parsing and leaves data null, which falls through to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (OauthAccessTokenResponse) new JsonUtil<OauthAccessTokenResponse>().fromJson(jsonString,
                        OauthAccessTokenResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // A non-null CustomError from checkError means the decoded body reports a failure.
                // That error wins over success even though the JSON parsed.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // parseCacheHeaders builds the cache entry from this response's own HTTP
                    // headers.
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Reached when the body was empty or when fromJson produced null.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException");
            result = Response.error(new ParseError(e));
        }
        // Every path above, including the catch, assigns result before this return.
        return result;
    }
}
