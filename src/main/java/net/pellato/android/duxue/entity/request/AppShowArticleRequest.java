/*
 * Fetches from whatever endpoint path and parameter map the caller supplies, and decodes the body
 * as an AppShowArticleResponse. Unlike the fixed-endpoint requests here, the constructor builds
 * the URL from the caller's path through RequestUtil.withBaseUrl. Parsing then follows the shared
 * sequence of UTF-8 decode, JsonUtil mapping, checkError and a forced cache entry.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.AppShowArticleResponse;

/**
 * 获取文章的接口
 */
public class AppShowArticleRequest extends InterfaceRequest<AppShowArticleResponse> {

    private static final String TAG = AppShowArticleRequest.class.getSimpleName();

    /**
     * The caller supplies both the endpoint path (a link's path, e.g. "/app/show_article.honggu")
     * and every parameter; the path is joined to the app's domain, since this three-argument
     * InterfaceRequest constructor takes a full URL.
     */
    public AppShowArticleRequest(String api, Map<String, String> params,
                                 ResponseListener<AppShowArticleResponse> responseListener) {
        // replaceFirst with "^/" removes only one leading slash, so "/app/show_article.honggu"
        // becomes "app/show_article.honggu" and "//x" becomes "/x"; a path without a leading slash
        // passes unchanged. A null api throws NullPointerException here.
        super(RequestUtil.withBaseUrl(api.replaceFirst("^/", "")), params, responseListener);
    }

    @Override
    protected Response<AppShowArticleResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowArticleResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowArticleResponse response = null;
            // An empty body leaves response null, which is reported as a ParseError rather than
            // passed to checkError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowArticleResponse> jsonUtil = new JsonUtil<AppShowArticleResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowArticleResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            else {
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }

                // The 100L argument goes to ForceCacheHttpHeaderParser as is; the resulting entry
                // is attached instead of one derived from response headers.
                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // The catch is needed because String(byte[], String) declares
            // UnsupportedEncodingException; the log decodes the bytes with the default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
