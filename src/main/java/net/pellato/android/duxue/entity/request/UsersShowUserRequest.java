/*
 * Looks up one user by uuid with a GET request and parses the reply straight into a Contact bean,
 * not into a response class like the other requests shown here. parseNetworkResponse decodes the
 * UTF-8 body and parses it with JsonUtil. A checkError result or an unparsable body goes to the
 * error side, and a success is cached through ForceCacheHttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;

public class UsersShowUserRequest extends InterfaceRequest<Contact> {

    private static final String TAG = UsersShowUserRequest.class.getSimpleName();

    public UsersShowUserRequest(final String uuid, final ResponseListener<Contact> listener) {
        // RequestUtil.uuidParams turns the uuid into the query parameters; this constructor does
        // not check it for null or empty.
        super(Request.Method.GET, "users/show_user.honggu", RequestUtil.uuidParams(uuid), listener);
    }

    @Override
    protected Response<Contact> parseNetworkResponse(NetworkResponse response) {
        Response<Contact> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            Contact entity = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<Contact> jsonUtil = new JsonUtil<Contact>();
                entity = jsonUtil.fromJson(jsonString, Contact.class.getName());
            }
            if (entity != null) {
                // Even a Contact that parsed can be rejected by checkError, in which case the
                // listener's error path runs and nothing is cached.
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                // An empty body and a null result from JsonUtil both end here as a ParseError.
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
