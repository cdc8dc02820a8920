/*
 * Fetches one page of a city's schools by GET from app/show_city_schools_bypage.honggu and decodes
 * the body as an AppShowCitySchoolsResponse. The city id, page and page size are packed by
 * RequestUtil.areaPageParams. It maps to the same response type as the by-name search, but its
 * success result carries a ForceCacheHttpHeaderParser entry instead of header-derived cache data.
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
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;

/**
 * @description 获取学校数据
 */
public class AppShowCitySchoolsRequest extends InterfaceRequest<AppShowCitySchoolsResponse> {

    private static final String TAG = AppShowCitySchoolsRequest.class.getSimpleName();

    public AppShowCitySchoolsRequest(int cityId, int page, int pageSize,
                                     ResponseListener<AppShowCitySchoolsResponse> responseListener) {

        // page and pageSize are passed on without any check here; the false argument selects the
        // same five-argument constructor the by-name search uses.
        super(Method.GET, "app/show_city_schools_bypage.honggu", RequestUtil.areaPageParams(cityId, page, pageSize),
                false, responseListener);
    }

    @Override
    protected Response<AppShowCitySchoolsResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowCitySchoolsResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowCitySchoolsResponse response = null;
            // Only a non-empty body is mapped; an empty one leaves response null and yields a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowCitySchoolsResponse> jsonUtil = new JsonUtil<AppShowCitySchoolsResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowCitySchoolsResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            else {
                CustomError customError = checkError(response);
                // An error reported by checkError returns before the cache entry is built.
                if (customError != null) {
                    return Response.error(customError);
                }

                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // This branch runs only if decoding as UTF-8 throws; the log line decodes the bytes
            // with the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
