/*
 * Sends a POST that identifies a favorite by its String favoriteSid and reads the reply as a
 * generic ResultResponse. RequestUtil.favoriteSidParams builds the parameters, which are passed
 * with the path and listener to InterfaceRequest. The parse path is decode, log, convert and
 * checkError. A clean result then succeeds with Volley's header-derived cache entry from
 * HttpHeaderParser.parseCacheHeaders.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 删除收藏
 *
 */
public class FavoritesDestroyFavoritesRequest extends InterfaceRequest<ResultResponse> {

    private static final String logTag = FavoritesDestroyFavoritesRequest.class.getSimpleName();

    /**
     * Unlike the favorite-creating requests, the key here is a String rather than an int, and it
     * is passed to RequestUtil as given.
     */
    public FavoritesDestroyFavoritesRequest(String favoriteSid, ResponseListener<ResultResponse> listener) {
        super(Method.POST, "favorites/destroy_favorites.honggu", RequestUtil.favoriteSidParams(favoriteSid), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.verbose(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            // This stays null when the body is empty or the conversion yields nothing, and both
            // cases end in the same ParseError.
            ResultResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());
            }
            if (validatorResponse != null) {
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                // Success uses parseCacheHeaders, so caching follows the server's HTTP headers
                // rather than the forced entry other requests build.
                return Response.success(validatorResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
