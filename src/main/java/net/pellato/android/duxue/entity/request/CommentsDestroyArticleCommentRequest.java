/*
 * Deletes one article comment by id with a POST and parses the answer into a ResultResponse.
 * parseNetworkResponse decodes the body, maps it and screens it with checkError. It then succeeds
 * with a ForceCacheHttpHeaderParser entry built with 100. Because the class is abstract, it is
 * created only through a subclass.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public abstract class CommentsDestroyArticleCommentRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = CommentsDestroyArticleCommentRequest.class.getSimpleName();

    /**
     * commentId is the only value sent. It goes through RequestUtil.commentDeleteParams, while the
     * footprint delete request uses commentIdParams.
     */
    public CommentsDestroyArticleCommentRequest(int commentId, ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST,
                "comments/destroy_article_comment.honggu",
                RequestUtil.commentDeleteParams(commentId),
                listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // The raw reply is logged at debug level before any parsing.
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse responseObj = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // JsonUtil receives the class name as a string, not a Class object.
                responseObj = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());
            }
            if (responseObj == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                // Runs only on a parsed object, so checkError never sees null.
                CustomError customError = checkError(responseObj);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // A successful delete reply is cached with the same forced entry as the read
                    // requests.
                    result = Response.success(responseObj, ForceCacheHttpHeaderParser.buildForceCacheEntry(response,100));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // On a decode failure the listener gets a ParseError wrapping the exception.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
