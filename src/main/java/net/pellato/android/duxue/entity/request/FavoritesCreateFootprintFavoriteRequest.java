/*
 * Sends a POST naming a footprintId and converts the JSON reply into a
 * FavoritesCreateFootprintFavoriteResponse. The id is wrapped by RequestUtil.relateIdParams and
 * passed with the path and listener to InterfaceRequest. parseNetworkResponse decodes the body as
 * UTF-8 and converts it with JsonUtil. It then lets checkError turn the result into a CustomError,
 * and otherwise stores a forced cache entry with the success.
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
import net.pellato.android.duxue.entity.response.FavoritesCreateFootprintFavoriteResponse;

/**
 * 收藏footprint内容
 *
 */
public class FavoritesCreateFootprintFavoriteRequest extends InterfaceRequest<FavoritesCreateFootprintFavoriteResponse> {

    private static final String logTag = FavoritesCreateFootprintFavoriteRequest.class.getSimpleName();

    /**
     * footprintId is an int, and whatever value is given goes to RequestUtil.relateIdParams
     * unchanged.
     */
    public FavoritesCreateFootprintFavoriteRequest(int footprintId, ResponseListener<FavoritesCreateFootprintFavoriteResponse> listener) {
        super(Method.POST, "favorites/create_footprint_favorite.honggu", RequestUtil.relateIdParams(footprintId), listener);
    }

    @Override
    protected Response<FavoritesCreateFootprintFavoriteResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            FavoritesCreateFootprintFavoriteResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // JsonUtil receives the target class name as a String; if it returns null, the
                // method reports a ParseError instead of a success.
                validatorResponse = new JsonUtil<FavoritesCreateFootprintFavoriteResponse>().fromJson(jsonString, FavoritesCreateFootprintFavoriteResponse.class.getName());
            }
            if (validatorResponse != null) {
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                // A reply that passes checkError is delivered together with a cache entry built by
                // ForceCacheHttpHeaderParser from the response and 100L.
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
