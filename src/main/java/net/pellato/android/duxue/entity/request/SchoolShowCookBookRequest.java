/*
 * Fetches the school cookbook with a GET using the access-token parameters and parses the reply
 * into a SchoolShowCookBookResponse. Successful replies are stored through
 * ForceCacheHttpHeaderParser.buildForceCacheEntry with 100L. getCacheKey gives every client its
 * own cache entry by appending the client id to the URL.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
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
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.SchoolShowCookBookResponse;

public class SchoolShowCookBookRequest extends InterfaceRequest<SchoolShowCookBookResponse> {

    private final static String TAG = SchoolShowCookBookRequest.class.getSimpleName();

    public SchoolShowCookBookRequest(ResponseListener<SchoolShowCookBookResponse> listener) {
        super(Method.GET, "school/show_cookbook.honggu",
                RequestUtil.accessTokenParams(),
                listener);
    }

    @Override
    protected Response<SchoolShowCookBookResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            JsonUtil<SchoolShowCookBookResponse> jsonUtil = new JsonUtil<>();
            SchoolShowCookBookResponse responseBeanData = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // A null from JsonUtil or an empty body both reach the ParseError branch.
                responseBeanData = (SchoolShowCookBookResponse) jsonUtil.fromJson(jsonString, SchoolShowCookBookResponse.class.getName());
            }
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Only replies without a CustomError are cached; error replies go to the
                    // listener and store nothing here.
                    result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }

            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    // 缓存key附加客户端id
    @Override
    public String getCacheKey() {
        // The key starts from super.getUrl(), not from super.getCacheKey() as
        // RoomRoomMembersRequest does.
        Uri urlUri = Uri.parse(super.getUrl());
        // buildUpon keeps any query the URL already carries and appends the client id after it.
        Uri.Builder builder = urlUri.buildUpon();
        // The current user is not part of this key, so two users on the same client share one
        // cached cookbook; the client id is read at each call.
        builder.appendQueryParameter("cache_key_current_client_id", AppConfig.getInstance().getClientId());
        // For a URL with no query, the result ends in ?cache_key_current_client_id= followed by
        // the encoded client id.
        return builder.toString();
    }


}
