/*
 * Requests app/show_app_home.honggu by GET with the map from RequestUtil.accessBareParams and
 * decodes the body as an AppShowAppHomeResponse. Parsing follows the shared path: UTF-8 decode,
 * JsonUtil mapping, checkError, then success with a forced cache entry. Before mapping, it logs
 * the body in three slices.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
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
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;

/**
 * @description 初始化数据接口
 */
public class AppShowAppHomeRequest extends InterfaceRequest<AppShowAppHomeResponse> {
    private static final String TAG = AppShowAppHomeRequest.class.getSimpleName();

    public AppShowAppHomeRequest(ResponseListener<AppShowAppHomeResponse> responseListener) {

        super(Method.GET, "app/show_app_home.honggu", RequestUtil.accessBareParams(), responseListener);
    }

    @Override
    protected Response<AppShowAppHomeResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowAppHomeResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // long payload is logged in three parts
            int length = jsonString.length() / 3;
            // The slices are [0, n), [n, 2n) and [2n, end) with n = length / 3. For a 10-character
            // body n is 3, which gives 3, 3 and 4 characters, so the last slice takes the
            // remainder. An empty body gives three empty slices and no exception.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString.substring(0, length));
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString.substring(length, length * 2));
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString.substring(length * 2, jsonString.length()));
            AppShowAppHomeResponse response = null;
            // An empty body still reaches this point after logging and leaves response null, which
            // becomes a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowAppHomeResponse> jsonUtil = new JsonUtil<AppShowAppHomeResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowAppHomeResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                CustomError customError = checkError(response);
                if (customError != null) {
                    // A non-null CustomError from checkError skips the cache entry and returns
                    // straight away.
                    return Response.error(customError);
                }

                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // This branch runs only if the UTF-8 decode throws; the logged copy is decoded with
            // the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
