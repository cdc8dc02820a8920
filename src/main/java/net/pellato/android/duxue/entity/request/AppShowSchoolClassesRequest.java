/*
 * Sends a GET to app/show_school_classes.honggu with the school id packed by
 * RequestUtil.schoolIdParams and decodes the body as an AppShowSchoolClassesResponse. Parsing
 * takes the shared path: UTF-8 decode, JsonUtil mapping, the inherited checkError test, and a
 * success carrying a ForceCacheHttpHeaderParser entry. Empty bodies, null mappings and checkError
 * failures come back as Volley errors.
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
import net.pellato.android.duxue.entity.response.AppShowSchoolClassesResponse;

/**
 * @description 获取班级的接口
 */
public class AppShowSchoolClassesRequest extends InterfaceRequest<AppShowSchoolClassesResponse> {

    private static final String TAG = AppShowSchoolClassesRequest.class.getSimpleName();

    public AppShowSchoolClassesRequest(String schoolId, ResponseListener<AppShowSchoolClassesResponse> responseListener) {
        // schoolId is a String passed to RequestUtil as given, with no check here; the false
        // argument selects the same constructor as the other school requests.
        super(Method.GET, "app/show_school_classes.honggu", RequestUtil.schoolIdParams(schoolId), false, responseListener);
    }

    @Override
    protected Response<AppShowSchoolClassesResponse> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<AppShowSchoolClassesResponse> result;

        try {
            String jsonString = new String(networkResponse.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AppShowSchoolClassesResponse response = null;
            // With an empty body, mapping is skipped and the null response turns into a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AppShowSchoolClassesResponse> jsonUtil = new JsonUtil<AppShowSchoolClassesResponse>();
                response = jsonUtil.fromJson(jsonString, AppShowSchoolClassesResponse.class.getName());
            }

            if (response == null) {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            } else {
                CustomError customError = checkError(response);
                if (customError != null) {
                    return Response.error(customError);
                }

                // This line is reached only when checkError returned null; 100L is passed on
                // unchanged, and this entry is used instead of header-derived cache data.
                Cache.Entry forceCacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L);

                result = Response.success(response, forceCacheEntry);
            }
        } catch (UnsupportedEncodingException e) {
            // The fallback log decodes the bytes with the platform default charset rather than
            // UTF-8.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(networkResponse.data));
            result = Response.error(new ParseError(e));
        }

        return result;
    }
}
