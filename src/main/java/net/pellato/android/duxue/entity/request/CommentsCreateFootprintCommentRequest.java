/*
 * Posts a reply under a footprint from a footprint id, a parent id and the text, and maps the JSON
 * answer to a CommentsCreateFootprintCommentResponse. Parsing decodes the UTF-8 body, builds the
 * object with JsonUtil and checks it with the inherited checkError. Failures are reported as a
 * ParseError or a CustomError. Unlike the ForceCacheHttpHeaderParser requests, this one builds its
 * cache entry with Volley's HttpHeaderParser.parseCacheHeaders, so caching follows the server's
 * response headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.CommentsCreateFootprintCommentResponse;

/**
 * 创建式回复
 */
public class CommentsCreateFootprintCommentRequest extends InterfaceRequest<CommentsCreateFootprintCommentResponse> {
    private static final String TAG = CommentsCreateFootprintCommentRequest.class.getSimpleName();

    /**
     * The parameters come from relateReplyParams, while the article comment request uses
     * relateReplyDetailParams.
     */
    public CommentsCreateFootprintCommentRequest(int footprintId, int parentId, String content, ResponseListener<CommentsCreateFootprintCommentResponse> listener) {
        super(Request.Method.POST,
                "comments/create_footprint_comment.honggu",
                RequestUtil.relateReplyParams(footprintId, parentId, content),
                listener);
    }

    @Override
    protected Response<CommentsCreateFootprintCommentResponse> parseNetworkResponse(NetworkResponse response) {
        Response<CommentsCreateFootprintCommentResponse> result;
        try {
            // Decoding by charset name is what makes the UnsupportedEncodingException handler
            // below necessary.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            CommentsCreateFootprintCommentResponse responseObj = null;
            // Null or empty text skips JsonUtil entirely and leads to the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                responseObj = new JsonUtil<CommentsCreateFootprintCommentResponse>()
                        .fromJson(jsonString, CommentsCreateFootprintCommentResponse.class.getName());
            }
            if (responseObj == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                // A parsed object can still be a failure; a non-null result from checkError is
                // delivered as the error.
                CustomError customError = checkError(responseObj);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // parseCacheHeaders reads the server's caching headers, such as Cache-Control,
                    // Expires and ETag, so freshness is set by the server and not by a fixed
                    // value.
                    result = Response.success(responseObj, HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Logs the bytes with the default charset, then fails the request with the encoding
            // exception as cause.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
