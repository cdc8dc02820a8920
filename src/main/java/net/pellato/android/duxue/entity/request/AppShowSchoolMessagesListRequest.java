/*
 * Sends a GET for one page of school messages and turns the reply into an
 * AppShowSchoolMessagesListResponse. The body is decoded as UTF-8 and mapped through JsonUtil. The
 * inherited checkError can then turn it into a Volley error. Otherwise the parsed object is
 * returned with a cache entry built by ForceCacheHttpHeaderParser, passing 100L.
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
import net.pellato.android.duxue.entity.response.AppShowSchoolMessagesListResponse;

/**
 * 查看学校通知列表
 */
public class AppShowSchoolMessagesListRequest extends InterfaceRequest<AppShowSchoolMessagesListResponse> {

    private static final String TAG = AppShowSchoolMessagesListRequest.class.getSimpleName();

    /**
     * currentPage and showCount go unchanged into RequestUtil.pageParams. Their numbering and
     * allowed ranges are decided there, not here.
     */
    public AppShowSchoolMessagesListRequest(int currentPage, int showCount, ResponseListener<AppShowSchoolMessagesListResponse> listener) {
        super(Method.GET, "app/show_school_message_list.honggu", RequestUtil.pageParams(currentPage, showCount), listener);
    }

    @Override
    protected Response<AppShowSchoolMessagesListResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly; the checked exception it declares is handled by the outer
            // catch as a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowSchoolMessagesListResponse resultResponse = null;
            // An empty body leaves resultResponse null, which the else branch reports as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowSchoolMessagesListResponse> jsonUtil = new JsonUtil<AppShowSchoolMessagesListResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, AppShowSchoolMessagesListResponse.class.getName());
            }
            if (resultResponse != null) {

                // A non-null CustomError from checkError wins over the parsed list, so an error
                // reply is never cached as a success.
                CustomError customError = checkError(resultResponse);
                if (customError != null) {
                    return Response.error(customError);
                }

                // Unlike the detail request, no merging with cached JSON happens here: the network
                // body itself goes into the cache entry.
                return Response.success(resultResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The bytes are logged with the platform default charset because the UTF-8 decode
            // failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
