/*
 * Fetches city data by GET from app/show_citys.honggu, sending the caller's version string through
 * RequestUtil.areaNumParams, and decodes the body as an AppShowCitysResponse. parseNetworkResponse
 * follows the shared sequence: UTF-8 decode, JsonUtil mapping, the inherited checkError test, then
 * success with an entry from ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.AppShowCitysResponse;

/**
 * 获取基础数据
 */
public class AppShowCitysRequest extends InterfaceRequest<AppShowCitysResponse> {
    private static final String TAG = AppShowCitysRequest.class.getSimpleName();

    public AppShowCitysRequest(String version, ResponseListener<AppShowCitysResponse> responseListener) {
        // The version string is the only caller input; it reaches the server solely through the
        // map built by RequestUtil.areaNumParams.
        super(Method.GET, "app/show_citys.honggu", RequestUtil.areaNumParams(version), responseListener);
    }

    @Override
    protected Response<AppShowCitysResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowCitysResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            // The whole body is logged at info level before mapping, including bodies that later
            // fail to parse.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowCitysResponse response = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowCitysResponse> jsonUtil = new JsonUtil<AppShowCitysResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowCitysResponse.class.getName());
            }

            // Null here means the body was empty or JsonUtil returned null; either way the caller
            // gets a ParseError.
            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            else {
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }

                // The 100L argument is handed over unchanged; this entry, not one parsed from
                // response headers, is attached to the success.
                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
