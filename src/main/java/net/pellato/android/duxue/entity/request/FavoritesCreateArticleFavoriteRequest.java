/*
 * Posts a favorite for an article and parses the UTF-8 JSON reply into a
 * FavoritesCreateArticleFavoriteResponse. An empty or unconvertible body gives a ParseError, and
 * an error found by checkError is returned as is. A valid reply is delivered with a cache entry
 * built from the raw body, with no merge with cached data and no user-scoped cache key.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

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
import net.pellato.android.duxue.entity.response.FavoritesCreateArticleFavoriteResponse;

/**
 * Being abstract, the class is only used through a subclass.
 */
public abstract class FavoritesCreateArticleFavoriteRequest extends InterfaceRequest<FavoritesCreateArticleFavoriteResponse> {

    private static final String TAG = FavoritesCreateArticleFavoriteRequest.class.getSimpleName();

    public FavoritesCreateArticleFavoriteRequest(int intendedFor, ResponseListener<FavoritesCreateArticleFavoriteResponse> listener) {
        // intendedFor is passed to RequestUtil.relateIdOnlyParams as the only parameter of the
        // POST.
        super(Request.Method.POST, "favorites/create_article_favorite.honggu", RequestUtil.relateIdOnlyParams(intendedFor), listener);
    }

    @Override
    protected Response<FavoritesCreateArticleFavoriteResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, "UTF-8");
            LogUtil.log(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            FavoritesCreateArticleFavoriteResponse result = null;

            // An empty body skips parsing, so result stays null and the method ends in ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<FavoritesCreateArticleFavoriteResponse> jsonUtil = new JsonUtil<>();
                result = (FavoritesCreateArticleFavoriteResponse) jsonUtil.fromJson(jsonString, FavoritesCreateArticleFavoriteResponse.class.getName());
            }

            if (result != null) {
                // An error payload returns here without a cache entry.
                CustomError customError = checkError(result);
                if (customError != null)
                    return Response.error(customError);

                // Unlike the exam requests, the reply is never merged into cached JSON, and the
                // entry holds response.data unchanged.
                return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
