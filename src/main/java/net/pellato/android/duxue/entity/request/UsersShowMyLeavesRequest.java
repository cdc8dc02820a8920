/*
 * Builds a GET on the students/show_my_leaves path for the current user's leave records and parses
 * the reply into a UsersShowMyLeavesResponse. Its only parameters are the ones
 * RequestUtil.accessOnlyParams supplies. Parsing decodes UTF-8, converts with JsonUtil and screens
 * with checkError. A success takes its cache entry from the reply's HTTP headers.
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
import net.pellato.android.duxue.entity.response.UsersShowMyLeavesResponse;

/**
 * 用户的请假记录
 *
 * <p>
 *     返回值 UsersShowMyLeavesResponse
 * <p/>
 */
public class UsersShowMyLeavesRequest extends InterfaceRequest<UsersShowMyLeavesResponse> {

    private static final String TAG = UsersShowMyLeavesRequest.class.getSimpleName();

    public UsersShowMyLeavesRequest(ResponseListener<UsersShowMyLeavesResponse> l) {
        // The constructor takes no caller data beyond the listener, so every instance sends the
        // same parameter set.
        super(Method.GET, "students/show_my_leaves.honggu", RequestUtil.accessOnlyParams(), l);
    }

    @Override
    protected Response<UsersShowMyLeavesResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowMyLeavesResponse r = null;

            // An empty body leaves r null, which leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowMyLeavesResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, UsersShowMyLeavesResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // A non-null CustomError wins over the parsed object. parseCacheHeaders may return
                // null, and then the success is not cached.
                return (error != null ? Response.error(error) : Response.success(r, HttpHeaderParser.parseCacheHeaders(response)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // The charset-named String constructor requires this catch, and its failure reaches
            // the listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }


}
