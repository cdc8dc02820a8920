/*
 * Posts one content string to app/create_idea.honggu and decodes the reply as an
 * AppCreateIdeaResponse. parseNetworkResponse runs a fixed sequence: UTF-8 decode, JSON mapping
 * through JsonUtil, the inherited checkError test, then success with a cache entry from
 * ForceCacheHttpHeaderParser. Each failure along that path becomes a Volley error.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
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
import net.pellato.android.duxue.entity.response.AppCreateIdeaResponse;

/**
 * @description 用户创建想法
 */
public class AppCreateIdeaRequest extends InterfaceRequest<AppCreateIdeaResponse> {

    private static final String TAG = AppCreateIdeaRequest.class.getSimpleName();

    public AppCreateIdeaRequest(String content,
                                ResponseListener<AppCreateIdeaResponse> responseListener) {

        super(Method.POST, "app/create_idea.honggu", RequestUtil.contentParams(content), responseListener);
    }

    @Override
    protected Response<AppCreateIdeaResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppCreateIdeaResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppCreateIdeaResponse response = null;
            // An empty body skips mapping, so response stays null and the result is the ParseError
            // below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppCreateIdeaResponse> jsonUtil = new JsonUtil<AppCreateIdeaResponse>();
                response = jsonUtil.fromJson(jsonString, AppCreateIdeaResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            else {
                // checkError sees only a mapped object; a non-null CustomError returns at once,
                // before any cache entry is built.
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }

                // The 100L argument is passed through unchanged; this entry, not one read from the
                // response headers, goes with the success result.
                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // The catch is needed because String(byte[], String) declares this checked exception;
            // the logged copy uses the platform default charset, not UTF-8.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
