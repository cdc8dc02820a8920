/*
 * Sends a GET to a caller-supplied class-flip URL and turns the reply into a
 * TeachersShowClassFlipResponse. The constructor hands the URL and token parameters to
 * InterfaceRequest. Volley later calls parseNetworkResponse off the main thread. That method
 * decodes the bytes as UTF-8 and maps the JSON with JsonUtil. It then asks checkError whether the
 * parsed body reports a failure, and returns either a success carrying a forced cache entry or a
 * Volley error.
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
import net.pellato.android.duxue.entity.response.TeachersShowClassFlipResponse;

public class ShowClassFlipsByIdRequest extends InterfaceRequest<TeachersShowClassFlipResponse> {

    private static final String TAG = ShowClassFlipsByIdRequest.class.getSimpleName();

    /**
     * The URL is passed through unchanged; the only parameters attached are those from
     * RequestUtil.tokenBareParams().
     */
    public ShowClassFlipsByIdRequest(String classflipUrl, ResponseListener<TeachersShowClassFlipResponse> listener) {


        super(Method.GET, classflipUrl, RequestUtil.tokenBareParams(), listener);
    }

    @Override
    protected Response<TeachersShowClassFlipResponse> parseNetworkResponse(NetworkResponse response) {
        Response<TeachersShowClassFlipResponse> result;

        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            JsonUtil<TeachersShowClassFlipResponse> jsonUtil = new JsonUtil<TeachersShowClassFlipResponse>();
            TeachersShowClassFlipResponse respondData = null;

            // TextUtils.isEmpty is true for a zero-length body, so respondData stays null and ends
            // in the ParseError branch; a null result from fromJson lands there too.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        TeachersShowClassFlipResponse.class.getName());
            }

            if (respondData != null) {
                // A body can parse yet still describe a failure; a non-null CustomError from
                // checkError is returned as the error in place of the data.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser with the argument 100,
                    // not from the server's cache headers alone.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));
                }
            } else {
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run; if it
            // does, the bytes are logged decoded with the platform default charset.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }

}
