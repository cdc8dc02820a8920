/*
 * Sends a GET to app/show_school_citys.honggu with the map from RequestUtil.schoolLevelParams and
 * decodes the body as an AppShowSchoolCitiesResponse. The constructor takes no input besides the
 * listener. Parsing follows the shared sequence of UTF-8 decode, JsonUtil mapping and checkError,
 * then success with a ForceCacheHttpHeaderParser entry.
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
import net.pellato.android.duxue.entity.response.AppShowSchoolCitiesResponse;

/**
 * @description 获取有校园的城市的接口
 */
public class AppShowSchoolCitiesRequest extends InterfaceRequest<AppShowSchoolCitiesResponse> {

    private static final String TAG = AppShowSchoolCitiesRequest.class.getSimpleName();

    public AppShowSchoolCitiesRequest(ResponseListener<AppShowSchoolCitiesResponse> responseListener) {
        // The false argument picks the five-argument InterfaceRequest constructor, as in the
        // school-list and class requests.
        super(Method.GET, "app/show_school_citys.honggu", RequestUtil.schoolLevelParams(), false, responseListener);
    }

    @Override
    protected Response<AppShowSchoolCitiesResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowSchoolCitiesResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowSchoolCitiesResponse response = null;
            // An empty body is never passed to JsonUtil; response stays null and becomes a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowSchoolCitiesResponse> jsonUtil = new JsonUtil<AppShowSchoolCitiesResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowSchoolCitiesResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            else {
                CustomError customError = checkError(response);
                // checkError is consulted only for a mapped object; a non-null result returns at
                // once without a cache entry.
                if (customError != null) {
                    return Response.error(customError);
                }

                // 100L is passed unchanged to ForceCacheHttpHeaderParser; the entry it returns
                // goes with the success in place of header-derived cache data.
                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // The catch is needed because String(byte[], String) declares this checked exception.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
