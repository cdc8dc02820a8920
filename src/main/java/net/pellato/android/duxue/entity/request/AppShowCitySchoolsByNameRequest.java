/*
 * Searches a city's schools by name with a POST to app/show_city_schools_byname.honggu and decodes
 * the reply as an AppShowCitySchoolsResponse. It sends the city id, name, page and page size
 * through RequestUtil.areaSchoolSearchParams. Unlike the other requests here, a successful result
 * carries Volley's header-derived cache entry rather than one from ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.AppShowCitySchoolsResponse;

/**
 * 根据学校名称搜索学校
 */
public class AppShowCitySchoolsByNameRequest extends InterfaceRequest<AppShowCitySchoolsResponse> {

    private static final String TAG = AppShowCitySchoolsByNameRequest.class.getSimpleName();

    public AppShowCitySchoolsByNameRequest(int cityId, String name, int page, int pageSize,
                                           ResponseListener<AppShowCitySchoolsResponse> responseListener) {

        // The extra false argument selects the five-argument InterfaceRequest constructor, the
        // same form used by AppShowCitySchoolsRequest, AppShowSchoolCitiesRequest and
        // AppShowSchoolClassesRequest.
        super(Method.POST, "app/show_city_schools_byname.honggu", RequestUtil.areaSchoolSearchParams(cityId, name, page, pageSize),
                false, responseListener);
    }

    @Override
    protected Response<AppShowCitySchoolsResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowCitySchoolsResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowCitySchoolsResponse response = null;
            // An empty body skips JSON mapping and ends as a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowCitySchoolsResponse> jsonUtil = new JsonUtil<AppShowCitySchoolsResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowCitySchoolsResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }

                // parseCacheHeaders builds the entry from the response's cache headers, such as
                // Cache-Control, Expires and ETag, so how long this result is cached depends on
                // what the server sends.
                result = Response.success(response, HttpHeaderParser.parseCacheHeaders(networkResponse));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
