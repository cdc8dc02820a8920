/*
 * Fetches categories from a URL the caller supplies, sending RequestUtil.defaultPagingParams, and
 * parses the reply into a ShowCategorysResponse. The reply is decoded as UTF-8, parsed by JsonUtil
 * and checked with checkError. On success it is stored through
 * ForceCacheHttpHeaderParser.buildForceCacheEntry with 100L; any other outcome reaches the
 * listener as a ParseError or CustomError.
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
import net.pellato.android.duxue.entity.response.ShowCategorysResponse;

public class ShowCategorysRequest extends InterfaceRequest<ShowCategorysResponse> {

    private final static String TAG = ShowCategorysRequest.class.getSimpleName();

    public ShowCategorysRequest(String url, ResponseListener<ShowCategorysResponse> listener) {
        // Unlike the article list, the caller cannot choose a page; the paging values come from
        // defaultPagingParams.
        super(Method.GET, url,
                RequestUtil.defaultPagingParams(),
                listener);
    }

    @Override
    protected Response<ShowCategorysResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            JsonUtil<ShowCategorysResponse> jsonUtil = new JsonUtil<>();
            ShowCategorysResponse responseBeanData = null;
            // Skipping empty text keeps JsonUtil from being called with nothing; the null bean is
            // then treated as unparsable.
            if (!TextUtils.isEmpty(jsonString)) {
                responseBeanData = (ShowCategorysResponse) jsonUtil.fromJson(jsonString, ShowCategorysResponse.class.getName());
            }
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Only this branch supplies a cache entry, so a server error reply leaves any
                    // earlier cached categories as they were.
                    result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }

            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // If "UTF-8" is reported unsupported, logging falls back to the default charset for
            // the body.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
