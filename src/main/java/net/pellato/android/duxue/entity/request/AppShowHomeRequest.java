/*
 * Requests app/show_home.honggu by GET with the map from RequestUtil.tokenOnlyParams and decodes
 * the body as an AppShowAppHomeResponse, the same type AppShowAppHomeRequest uses. The body is
 * parsed twice. Gson parses it only so its version can be logged, and JsonUtil parses it again;
 * only the JsonUtil result drives the error check and the returned value.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.AppShowAppHomeResponse;

/**
 * @description 获取初始化数据接口
 */
public class AppShowHomeRequest extends InterfaceRequest<AppShowAppHomeResponse> {
    private static final String TAG = AppShowHomeRequest.class.getSimpleName();

    public AppShowHomeRequest( ResponseListener<AppShowAppHomeResponse> responseListener) {

        super(Method.GET, "app/show_home.honggu", RequestUtil.tokenOnlyParams(), responseListener);
    }

    @Override
    protected Response<AppShowAppHomeResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowAppHomeResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowAppHomeResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                Gson gson = new Gson();
                // gsonResponse feeds only the log line below; it is never checked by checkError or
                // returned.
                AppShowAppHomeResponse gsonResponse = gson.fromJson(jsonString, AppShowAppHomeResponse.class);
                // The version is logged at error level under the tag response1, whatever its
                // value.
                LogUtil.e("response1", gsonResponse.getVersion() + "");
                JsonUtil<AppShowAppHomeResponse> jsonUtil = new JsonUtil<AppShowAppHomeResponse>();
                // This second parse produces the object actually used; a null from it becomes a
                // ParseError below.
                response = jsonUtil.fromJson(jsonString, AppShowAppHomeResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                CustomError customError = checkError(response);
                if (customError != null) {
                    // A CustomError from checkError returns immediately, skipping the cache entry.
                    return Response.error(customError);
                }

                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // Only UnsupportedEncodingException is caught here; the log decodes the bytes with the
            // default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
