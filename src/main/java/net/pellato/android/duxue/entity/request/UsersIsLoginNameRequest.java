/*
 * Checks a login name together with a password through a GET and reads a generic ResultResponse.
 * The constructor uses the five-argument InterfaceRequest constructor with false, as the
 * user-platform and SMS code requests do. Parsing follows the shared pattern: decode, log, map,
 * checkError, then success or error.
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

public class UsersIsLoginNameRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = UsersIsLoginNameRequest.class.getSimpleName();

    public UsersIsLoginNameRequest(String loginName, String password, ResponseListener<ResultResponse> responseListener) {
        // RequestUtil.mobileVerifyParams packs the login name and password, so the parameter names
        // it produces are the ones this endpoint receives.
        super(Request.Method.GET, "users/is_login_name.honggu", RequestUtil.mobileVerifyParams(loginName, password), false, responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // The full reply text is handed to LogUtil.debug before any parsing.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse usersBodyResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                usersBodyResponse = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());
            }
            if (null != usersBodyResponse) {
                // A parsed ResultResponse can still be turned into a CustomError here, so a
                // failure the server reports reaches the caller as an error rather than a success.
                CustomError error = checkError(usersBodyResponse);
                if (null != error) {
                    return Response.error(error);
                } else {
                    return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The exception is kept as the ParseError cause, so the caller can see the decode
            // failure.
            return Response.error(new ParseError(e));
        }
    }

}
