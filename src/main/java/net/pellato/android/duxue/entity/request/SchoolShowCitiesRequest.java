/*
 * Fetches the city list with a GET to school/show_cities.honggu, sending only the token
 * parameters, and parses the reply into a SchoolShowCitiesResponse. The reply goes through UTF-8
 * decoding, JSON parsing and checkError, then is stored with a forced cache entry built with 100L
 * on success.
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
import net.pellato.android.duxue.entity.response.SchoolShowCitiesResponse;

public class SchoolShowCitiesRequest extends InterfaceRequest<SchoolShowCitiesResponse> {

    private final static String TAG = SchoolShowCitiesRequest.class.getSimpleName();

    public SchoolShowCitiesRequest(ResponseListener<SchoolShowCitiesResponse> listener) {
        // Unlike the other requests shown, the base constructor also receives false, between the
        // parameters and the listener.
        super(Method.GET, "school/show_cities.honggu",
                RequestUtil.onlyTokenParams(),
                false,
                listener);
    }

    @Override
    protected Response<SchoolShowCitiesResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            JsonUtil<SchoolShowCitiesResponse> jsonUtil = new JsonUtil<>();
            SchoolShowCitiesResponse responseBeanData = null;
            // Empty text is not handed to JsonUtil; the null bean then yields the ParseError
            // below.
            if (!TextUtils.isEmpty(jsonString)) {
                responseBeanData = (SchoolShowCitiesResponse) jsonUtil.fromJson(jsonString, SchoolShowCitiesResponse.class.getName());
            }
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    // A non-null CustomError from checkError replaces the data, so the listener
                    // sees an error even though a body arrived.
                    result = Response.error(customError);
                } else {
                    result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }

            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Logs the raw bytes with the default charset before wrapping the exception in a
            // ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
