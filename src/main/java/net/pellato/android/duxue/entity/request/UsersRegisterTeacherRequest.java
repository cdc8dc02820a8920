/*
 * Posts a teacher registration made from phone, password, real name, synopsis and province id, and
 * parses the reply as an OauthAccessTokenResponse. parseNetworkResponse decodes UTF-8, converts
 * with JsonUtil, screens with checkError and wraps the result in a Volley Response. Its log lines
 * leave the body text out.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.OauthAccessTokenResponse;

public class UsersRegisterTeacherRequest extends InterfaceRequest<OauthAccessTokenResponse> {

    private static final String TAG = UsersRegisterTeacherRequest.class.getSimpleName();

    public UsersRegisterTeacherRequest(String phone, String password, String realName, String synopsis, String privinceId, ResponseListener<OauthAccessTokenResponse> l) {
        // The five strings reach RequestUtil.registerParams unchanged and in constructor order.
        // The parameter spelled privinceId is passed through as it stands.
        super(Method.POST, "users/register_teacher.honggu", RequestUtil.registerParams(phone, password, realName, synopsis, privinceId), l);
    }

    @Override
    protected Response<OauthAccessTokenResponse> parseNetworkResponse(NetworkResponse response) {

        try {
            String jsonString = new String(response.data, "utf-8");
            // the body carries an access token, so only its length is logged
            LogUtil.info(TAG, "parseNetworkResponse: jsonString length: " + jsonString.length());

            OauthAccessTokenResponse r = null;

            // r stays null for an empty body and whenever fromJson returns null, and both cases
            // end in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<OauthAccessTokenResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, OauthAccessTokenResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // A non-null CustomError makes the reply an error. A success is cached through
                // buildForceCacheEntry with 100L rather than through the reply's own cache
                // headers.
                return (error != null ? Response.error(error) : Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            // This warning carries no body text, in keeping with the length-only logging above.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException");

            // The checked exception comes from the charset-named String constructor and is
            // reported as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
