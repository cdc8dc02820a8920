/*
 * Builds a GET for one user's profile by user id and parses the JSON reply into a Contact. The
 * reply is decoded as UTF-8, converted by JsonUtil and screened by checkError. A success is cached
 * through ForceCacheHttpHeaderParser. No cached JSON is read or merged here.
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
import net.pellato.android.duxue.entity.bean.Contact;

/**
 * 获取指定用户信息
 *
 * <p>
 *     参数：
 *     返回值  Contact
 * <p/>
 */
public class UsersShowRequest extends InterfaceRequest<Contact> {

    private static final String TAG = UsersShowRequest.class.getSimpleName();

    public UsersShowRequest(String userId,ResponseListener<Contact> l) {
        // userId is a String and goes to RequestUtil.userIdParams unchanged.
        super(Method.GET, "users/show.honggu", RequestUtil.userIdParams(userId), l);
    }

    @Override
    protected Response<Contact> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            Contact r = null;

            // An empty body skips JsonUtil, so r stays null and the ParseError branch runs.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<Contact> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, Contact.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // A non-null CustomError makes the reply an error. A success is cached with
                // buildForceCacheEntry and 100L as passed, ignoring the server's cache headers.
                return (error != null ? Response.error(error) : Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // The checked exception from the charset-named String constructor is reported as a
            // ParseError.
            return Response.error(new ParseError(e));
        }
    }

}
