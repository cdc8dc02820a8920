/*
 * Loads comments for one article with a GET and maps the UTF-8 JSON reply to a
 * CommentsShowArticleCommentsResponse. The article id, maxId and sinceId are turned into query
 * parameters by RequestUtil.relateListParams. parseNetworkResponse decodes, logs and maps the
 * body, then lets the inherited checkError reject it. A good reply is returned with a
 * ForceCacheHttpHeaderParser entry built with 100, so later requests can be served from Volley's
 * cache.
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
import net.pellato.android.duxue.entity.response.CommentsShowArticleCommentsResponse;

public class CommentsShowArticleCommentsRequest extends InterfaceRequest<CommentsShowArticleCommentsResponse> {
    private static final String TAG = CommentsShowArticleCommentsRequest.class.getSimpleName();

    /**
     * maxId and sinceId are passed on as given; no check on their values or order happens here.
     */
    public CommentsShowArticleCommentsRequest(int articleId, int maxId, int sinceId, ResponseListener<CommentsShowArticleCommentsResponse> listener) {
        super(Request.Method.GET,
                "comments/show_article_comments.honggu",
                RequestUtil.relateListParams(articleId, maxId, sinceId),
                listener);
    }

    @Override
    protected Response<CommentsShowArticleCommentsResponse> parseNetworkResponse(NetworkResponse response) {
        Response<CommentsShowArticleCommentsResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // The full body is logged at debug level, which for a long comment list can be a large
            // entry.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            CommentsShowArticleCommentsResponse responseObj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // The target type is named by string for JsonUtil.fromJson.
                responseObj = new JsonUtil<CommentsShowArticleCommentsResponse>().fromJson(jsonString, CommentsShowArticleCommentsResponse.class.getName());
            }
            if (responseObj == null) {
                // Covers both an empty body and a null from fromJson; the listener cannot tell
                // these apart.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                CustomError customError = checkError(responseObj);
                // A reply that parsed can still be rejected by the inherited checkError.
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The list is cached through ForceCacheHttpHeaderParser rather than by the
                    // server's headers.
                    result = Response.success(responseObj, ForceCacheHttpHeaderParser.buildForceCacheEntry(response,100));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the default charset before the ParseError is returned.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
