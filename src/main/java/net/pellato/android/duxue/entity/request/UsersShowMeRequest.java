/*
 * Fetches the signed-in user's own profile as a Contact, using either
 * RequestUtil.updateTimeOnlyParams or, through the second constructor, a given access token. After
 * the UTF-8 decode, JsonUtil conversion and checkError screen, parseNetworkResponse may swap in
 * previously cached profile JSON. This happens when the server reports a positive update time with
 * is_sync 0 and getCachedJson returns an object. The server's update_time and is_sync are written
 * into that cached JSON, which then becomes both the delivered Contact and the new cache body. In
 * every other success case the fresh reply is delivered and cached.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.bean.Contact;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料
 *
 * <p>
 *     返回值 Contact
 * <p/>
 */
public class UsersShowMeRequest extends InterfaceRequest<Contact> {

    private static final String TAG = UsersShowMeRequest.class.getSimpleName();
    /**
     * Set only by the second constructor. It keeps its default of 0 when the first constructor is
     * used.
     */
    private int type;

    public UsersShowMeRequest(ResponseListener<Contact> l){
        super(Method.GET, "users/show_me.honggu", RequestUtil.updateTimeOnlyParams(), l);
    }

    public UsersShowMeRequest(int type, String accessToken, ResponseListener<Contact> l) {

        // The given accessToken goes through RequestUtil.accessStringUpdateParams in place of the
        // first constructor's parameters.
        super(Method.GET, "users/show_me.honggu", RequestUtil.accessStringUpdateParams(accessToken), l);

        this.type = type;
    }


    @Override
    protected Response<Contact> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            Contact r = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<Contact> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, Contact.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // An error reply returns at once, before any cached JSON is read or changed.
                if(error != null)
                    return Response.error(error);

                //对返回的json 进行处理：未同步时把更新时间写入缓存的 json
                if(r.getUpdateTime() > 0 && r.getIsSync() == 0) {
                    // Worked case: the server sends update_time 1500 with is_sync 0, and the
                    // cached JSON holds 1200. The cached JSON is set to 1500 and 0, and the
                    // listener gets the Contact parsed from it. If getCachedJson returns null,
                    // control drops to the plain success below.
                    JSONObject jsonObject = getCachedJson();
                    if(jsonObject != null) {
                        try {
                            jsonObject.put("update_time", r.getUpdateTime());
                            jsonObject.put("is_sync", r.getIsSync());


                            // The new NetworkResponse keeps the original status, headers,
                            // notModified flag and timing, but its body is the merged JSON. The
                            // cache therefore stores that body rather than the server's.
                            NetworkResponse cachedResponse = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            JsonUtil<Contact> mJsonUtil = new JsonUtil<>();
                            // r is reparsed from the merged JSON so the delivered object matches
                            // what is cached.
                            r = mJsonUtil.fromJson(jsonObject.toString(), Contact.class.getName());

                            return Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(cachedResponse, 100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");

                            // If put throws, r is still the Contact from the fresh reply. The
                            // cache body is then the cached JSON as left by any put that
                            // succeeded.
                            NetworkResponse cachedResponse = new NetworkResponse(response.statusCode, jsonObject.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            return (Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(cachedResponse, 100L)));

                        }
                    }

                }

                // Reached when is_sync is not 0, when the update time is 0 or less, or when there
                // is no cached JSON. The fresh reply is delivered and cached with 100L as passed.
                return (Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L)));
            } else {
                // An empty body or a null result from fromJson ends here.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // A charset failure, including one from the getBytes calls above, lands in this catch
            // and becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }

}
