/*
 * Loads one page of an article list from a URL the caller supplies, sending the page number and
 * page size, and parses the reply into a ShowArticlesListResponse. Successful replies are stored
 * through ForceCacheHttpHeaderParser.buildForceCacheEntry with 100L. Empty or unparsable bodies
 * and server errors from checkError are reported as errors. The cache key is left to the base
 * class.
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
import net.pellato.android.duxue.entity.response.ShowArticlesListResponse;

public class ShowArticlesListRequest extends InterfaceRequest<ShowArticlesListResponse> {

    private final static String TAG = ShowArticlesListRequest.class.getSimpleName();

    public ShowArticlesListRequest(String url, int page, int pageSize, ResponseListener<ShowArticlesListResponse> listener) {
        // The url is passed straight through, so the endpoint depends entirely on the caller; page
        // and pageSize are passed as given to RequestUtil.rawPagingParams.
        super(Method.GET, url,
                RequestUtil.rawPagingParams(page, pageSize),
                listener);
    }

    @Override
    protected Response<ShowArticlesListResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            JsonUtil<ShowArticlesListResponse> jsonUtil = new JsonUtil<>();
            ShowArticlesListResponse responseBeanData = null;
            if (!TextUtils.isEmpty(jsonString)) {
                responseBeanData = (ShowArticlesListResponse) jsonUtil.fromJson(jsonString, ShowArticlesListResponse.class.getName());
            }
            // Only a parsed bean reaches checkError; everything else becomes the ParseError below.
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Error replies are never cached; only this branch attaches a cache entry.
                    result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }

            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // When the charset name is rejected, the bytes are logged with the default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
