/*
 * Posts a password reset made of phone, verification code, new password and confirmation, and
 * turns the JSON reply into a ResultResponse. The reply is decoded as UTF-8, converted by JsonUtil
 * and screened by checkError before it counts as a success. Its cache entry comes from Volley's
 * HttpHeaderParser, so caching follows the server's own headers.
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
 * 重置密码
 *
 * <p>
 *     参数：
 *         string  手机号    phone
 *         string  验证码    verify_code
 *         string  新密码    password
 *         string  确认密码   confirm
 *     返回值 ResultResponse
 * <p/>
 */

public class UsersResetPasswordRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = UsersResetPasswordRequest.class.getSimpleName();

    public UsersResetPasswordRequest(String phone, String verify_code, String password, String confirm, ResponseListener<ResultResponse> l) {
        // All four strings reach RequestUtil.resetPasswordParams unchanged and in order. Nothing
        // in this class compares password with confirm.
        super(Method.POST, "users/reset_password.honggu", RequestUtil.resetPasswordParams(phone, verify_code, password, confirm), l);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse r = null;

            // An empty body leaves r null and falls through to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, ResultResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // parseCacheHeaders builds the entry from Cache-Control, Expires and ETag. It
                // returns null when the headers say no-cache or no-store, and Volley then stores
                // nothing.
                return (error != null ? Response.error(error) : Response.success(r, HttpHeaderParser.parseCacheHeaders(response)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // A charset failure becomes a ParseError, so the listener's error path runs instead of
            // success.
            return Response.error(new ParseError(e));
        }
    }
}
