/*
 * Requests one page of footprints/home_timeline.honggu with a GET and converts the reply into a
 * FootprintsHomeTimeLineResponse. page and count go through RequestUtil.pagingParams and then,
 * with the listener, to InterfaceRequest. parseNetworkResponse decodes, logs, converts with
 * JsonUtil and consults checkError. A clean result succeeds with the cache entry HttpHeaderParser
 * derives from the reply headers.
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
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;

/**
 * 首页TimeLine
 *
 */
public class FootprintsHomeTimeLineRequest extends InterfaceRequest<FootprintsHomeTimeLineResponse> {

    private static final String logTag = FootprintsHomeTimeLineRequest.class.getSimpleName();

    /**
     * page and count are not validated here, so zero or negative values reach the parameters as
     * given; for example, page 2 with count 20 is forwarded as exactly those two numbers.
     */
    public FootprintsHomeTimeLineRequest(int page, int count, ResponseListener<FootprintsHomeTimeLineResponse> listener) {
        super(Method.GET, "footprints/home_timeline.honggu", RequestUtil.pagingParams(page, count), listener);
    }

    @Override
    protected Response<FootprintsHomeTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            FootprintsHomeTimeLineResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<FootprintsHomeTimeLineResponse>().fromJson(jsonString, FootprintsHomeTimeLineResponse.class.getName());
            }
            if (validatorResponse != null) {
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                // Header-derived caching means a reply with no cache headers yields an entry that
                // is already expired, so a repeat call goes back to the network.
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
