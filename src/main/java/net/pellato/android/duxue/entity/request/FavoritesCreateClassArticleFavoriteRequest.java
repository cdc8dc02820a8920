/*
 * Sends a POST carrying a classArticleId and converts the server's JSON reply into a
 * FavoritesCreateClassArticleFavoriteResponse. The constructor hands the method, the path, the
 * parameters from RequestUtil.relateOnlyParams and the listener to InterfaceRequest. Volley then
 * passes the raw reply to parseNetworkResponse. Parsing goes decode, log, JSON conversion,
 * checkError, then success with a forced cache entry. Each failure it handles becomes a Volley
 * error result rather than a thrown exception.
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
import net.pellato.android.duxue.entity.response.FavoritesCreateClassArticleFavoriteResponse;

/**
 * 收藏班级圈内容
 *
 */
public abstract class FavoritesCreateClassArticleFavoriteRequest extends InterfaceRequest<FavoritesCreateClassArticleFavoriteResponse> {

    private static final String logTag = FavoritesCreateClassArticleFavoriteRequest.class.getSimpleName();

    /**
     * The class is abstract, so a caller has to supply a subclass, such as an anonymous one, to
     * build this request; the id is not checked here.
     */
    public FavoritesCreateClassArticleFavoriteRequest(int classArticleId, ResponseListener<FavoritesCreateClassArticleFavoriteResponse> listener) {
        super(Method.POST, "favorites/create_class_article_favorite.honggu", RequestUtil.relateOnlyParams(classArticleId), listener);
    }

    @Override
    protected Response<FavoritesCreateClassArticleFavoriteResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            FavoritesCreateClassArticleFavoriteResponse validatorResponse = null;
            // TextUtils.isEmpty is true for a zero-length body, so an empty reply skips conversion
            // and falls through to the ParseError branch below.
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<FavoritesCreateClassArticleFavoriteResponse>().fromJson(jsonString, FavoritesCreateClassArticleFavoriteResponse.class.getName());
            }
            if (validatorResponse != null) {
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                // The forced entry is built by ForceCacheHttpHeaderParser from the response and
                // the value 100L, not from the reply's own cache headers.
                return Response.success(validatorResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
