/*
 * Issues a GET on the favorites/show_favorites.honggu path and converts the JSON reply into a
 * FavoritesShowFavoritesResponse. No item id is involved: the parameters come solely from
 * RequestUtil.plainAccessParams and are passed with the path and listener to InterfaceRequest.
 * parseNetworkResponse decodes the body as UTF-8, maps it through JsonUtil and lets checkError
 * reject it. Otherwise it attaches a forced cache entry to the success.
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
import net.pellato.android.duxue.entity.response.FavoritesShowFavoritesResponse;

/**
 * 收藏夹列表
 *
 */
public class FavoritesShowFavoritesRequest extends InterfaceRequest<FavoritesShowFavoritesResponse> {

    private static final String logTag = FavoritesShowFavoritesRequest.class.getSimpleName();

    /**
     * Only a listener is taken, so the request carries nothing caller-specific beyond what
     * plainAccessParams supplies.
     */
    public FavoritesShowFavoritesRequest(ResponseListener<FavoritesShowFavoritesResponse> listener) {
        super(Method.GET, "favorites/show_favorites.honggu", RequestUtil.plainAccessParams(), listener);
    }

    @Override
    protected Response<FavoritesShowFavoritesResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            FavoritesShowFavoritesResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<FavoritesShowFavoritesResponse>().fromJson(jsonString, FavoritesShowFavoritesResponse.class.getName());
            }
            if (validatorResponse != null) {
                // checkError inspects the converted object; a non-null result short-circuits
                // success, and no cache entry is built.
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                // The cache entry comes from ForceCacheHttpHeaderParser with 100L, not from the
                // reply's HTTP cache headers.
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
