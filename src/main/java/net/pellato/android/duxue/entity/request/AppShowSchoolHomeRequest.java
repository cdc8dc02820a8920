/*
 * Fetches data from an endpoint string chosen by the caller, sending the map from
 * RequestUtil.defaultPagingParams, and decodes the body as an AppShowSchoolHomeResponse. Parsing
 * follows the shared path of UTF-8 decode, JsonUtil mapping and checkError, then a success
 * carrying a ForceCacheHttpHeaderParser entry.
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
import net.pellato.android.duxue.entity.response.AppShowSchoolHomeResponse;

/**
 * @description 获取学校首页数据的接口
 */
public class AppShowSchoolHomeRequest extends InterfaceRequest<AppShowSchoolHomeResponse> {

    private static final String TAG = AppShowSchoolHomeRequest.class.getSimpleName();

    public AppShowSchoolHomeRequest(String api, ResponseListener<AppShowSchoolHomeResponse> responseListener) {

        // The api string reaches the three-argument InterfaceRequest constructor unchanged.
        // AppShowArticleRequest, by contrast, strips a leading slash and wraps the path with
        // RequestUtil.withBaseUrl first, so here the caller must supply the string in whatever
        // form that constructor takes. The paging parameters take no arguments, so the caller has
        // no say in them.
        super(api, RequestUtil.defaultPagingParams(), responseListener);
    }

    @Override
    protected Response<AppShowSchoolHomeResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowSchoolHomeResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowSchoolHomeResponse response = null;
            // An empty body leaves response null and produces a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowSchoolHomeResponse> jsonUtil = new JsonUtil<AppShowSchoolHomeResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowSchoolHomeResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            else {
                CustomError customError = checkError(response);
                if (customError != null) {
                    // A non-null CustomError returns before any cache entry is built.
                    return Response.error(customError);
                }

                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // The catch is needed because String(byte[], String) declares this checked exception;
            // the log uses the default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
