/*
 * Requests a school introduction detail from a given URL with the auth parameters and parses the
 * reply into a ShowSchoolIntroduceDetailResponse. Unlike most of its neighbours, the constructor
 * uses the superclass form that takes no HTTP method. The choice of method is left to
 * InterfaceRequest. Parsing follows the same chain: UTF-8 decode, JsonUtil mapping, checkError,
 * then a forced cache entry or an error.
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
import net.pellato.android.duxue.entity.response.ShowSchoolIntroduceDetailResponse;

public class ShowSchoolIntroduceDetailRequest extends InterfaceRequest<ShowSchoolIntroduceDetailResponse> {
    private static final String TAG = ShowSchoolIntroduceDetailRequest.class.getSimpleName();

    /**
     * Only the URL and RequestUtil.authParams() are supplied; the HTTP method is whatever this
     * InterfaceRequest constructor chooses.
     */
    public ShowSchoolIntroduceDetailRequest(String url, ResponseListener<ShowSchoolIntroduceDetailResponse> listener) {

        super(url, RequestUtil.authParams(), listener);

    }

    @Override
    protected Response<ShowSchoolIntroduceDetailResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ShowSchoolIntroduceDetailResponse> result;

        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.info(TAG, "jsonString: " + jsonString);
            JsonUtil<ShowSchoolIntroduceDetailResponse> jsonUtil = new JsonUtil<ShowSchoolIntroduceDetailResponse>();
            ShowSchoolIntroduceDetailResponse respondData = null;

            // A zero-length body is not parsed, so respondData remains null and becomes a
            // ParseError below.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        ShowSchoolIntroduceDetailResponse.class.getName());
            }

            if (respondData != null) {
                // Valid JSON may still carry an error; checkError returning a CustomError turns
                // the reply into a failed Response.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The entry is forced into the cache via ForceCacheHttpHeaderParser with 100,
                    // whatever the server's caching headers say.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));
                }
            } else {
                // Covers both an empty body and a body JsonUtil could not map to
                // ShowSchoolIntroduceDetailResponse.
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is guaranteed on Java platforms, so this branch is not expected; the logged
            // text is decoded with the default charset.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }
}
