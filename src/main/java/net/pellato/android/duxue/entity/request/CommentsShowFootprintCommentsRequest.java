/*
 * Loads comments under one footprint with a GET and maps the UTF-8 JSON reply to a
 * CommentsShowFootprintCommentsResponse. The footprint id, maxId and sinceId become parameters
 * through RequestUtil.relatePagingParams. The reply is decoded, logged and mapped with JsonUtil,
 * then checked with the inherited checkError. It ends either as an error or as a success carrying
 * a ForceCacheHttpHeaderParser entry built with 100.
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
import net.pellato.android.duxue.entity.response.CommentsShowFootprintCommentsResponse;

/**
 * 显示回复
 */
public class CommentsShowFootprintCommentsRequest extends InterfaceRequest<CommentsShowFootprintCommentsResponse> {
    private static final String TAG = CommentsShowFootprintCommentsRequest.class.getSimpleName();

    /**
     * The article list request uses relateListParams for the same three kinds of value, while this
     * one uses relatePagingParams.
     */
    public CommentsShowFootprintCommentsRequest(int footprintId, int maxId, int sinceId, ResponseListener<CommentsShowFootprintCommentsResponse> listener) {
        super(Request.Method.GET,
                "comments/show_footprint_comments.honggu",
                RequestUtil.relatePagingParams(footprintId, maxId, sinceId),
                listener);
    }

    @Override
    protected Response<CommentsShowFootprintCommentsResponse> parseNetworkResponse(NetworkResponse response) {
        Response<CommentsShowFootprintCommentsResponse> result;
        try {
            // The charset is named as a string, which requires the UnsupportedEncodingException
            // handler at the end.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            CommentsShowFootprintCommentsResponse responseObj = null;
            // An empty body leaves responseObj null and ends in the ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                responseObj = new JsonUtil<CommentsShowFootprintCommentsResponse>()
                        .fromJson(jsonString, CommentsShowFootprintCommentsResponse.class.getName());
            }
            // The error message is fixed text; the raw body appears only in the debug log above.
            if (responseObj == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                // checkError runs only on a mapped object and can still turn it into a failure.
                CustomError customError = checkError(responseObj);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Same forced cache entry as the article comment list.
                    result = Response.success(responseObj, ForceCacheHttpHeaderParser.buildForceCacheEntry(response,100));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // The decode failure is logged and wrapped, so the listener gets a ParseError and
            // never a thrown exception.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
