/*
 * Sends a POST with a flipId and turns the JSON reply into a FavoritesCreateFlipFavoriteResponse.
 * The parameters come from RequestUtil.relateItemParams and are handed with the path and listener
 * to InterfaceRequest. Volley calls parseNetworkResponse once the reply arrives. Unlike the
 * forced-cache requests, success here carries a cache entry derived by Volley's HttpHeaderParser
 * from the reply's HTTP headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.FavoritesCreateFlipFavoriteResponse;

/**
 * 收藏flip内容
 *
 */
public class FavoritesCreateFlipFavoriteRequest extends InterfaceRequest<FavoritesCreateFlipFavoriteResponse> {

    private static final String logTag = FavoritesCreateFlipFavoriteRequest.class.getSimpleName();

    public FavoritesCreateFlipFavoriteRequest(int flipId, ResponseListener<FavoritesCreateFlipFavoriteResponse> listener) {
        super(Method.POST, "favorites/create_flip_favorite.honggu", RequestUtil.relateItemParams(flipId), listener);
    }

    @Override
    protected Response<FavoritesCreateFlipFavoriteResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            // The whole decoded body goes to LogUtil.verbose before any parsing, so even replies
            // that later fail to convert are logged.
            LogUtil.verbose(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            FavoritesCreateFlipFavoriteResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<FavoritesCreateFlipFavoriteResponse>().fromJson(jsonString, FavoritesCreateFlipFavoriteResponse.class.getName());
            }
            if (validatorResponse != null) {
                // A non-null CustomError from checkError wins over the parsed object and is
                // returned as the Volley error, even though the JSON converted.
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                return Response.success(validatorResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // This fallback decodes with the platform default charset only to make the body
            // readable in the warning; the request still fails with ParseError.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
