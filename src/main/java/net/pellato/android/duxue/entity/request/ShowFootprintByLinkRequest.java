/*
 * Fetches footprint data with a GET to a URL supplied by the caller and parses the reply into a
 * ShowFootprintByLinkResponse. The constructor passes the URL and the token parameters to
 * InterfaceRequest. Volley then calls parseNetworkResponse, which decodes UTF-8, maps the JSON and
 * runs checkError. The result is a success carrying a forced cache entry, a CustomError, or a
 * ParseError.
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
import net.pellato.android.duxue.entity.response.ShowFootprintByLinkResponse;

public class ShowFootprintByLinkRequest extends InterfaceRequest<ShowFootprintByLinkResponse> {

    private static final String TAG = ShowFootprintByLinkRequest.class.getSimpleName();

    /**
     * No path is built here; footPrintUrl goes to the superclass as given, together with
     * RequestUtil.tokenBareParams().
     */
    public ShowFootprintByLinkRequest(String footPrintUrl, ResponseListener<ShowFootprintByLinkResponse> listener) {


        super(Method.GET, footPrintUrl, RequestUtil.tokenBareParams(), listener);
    }

    @Override
    protected Response<ShowFootprintByLinkResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ShowFootprintByLinkResponse> result;

        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            JsonUtil<ShowFootprintByLinkResponse> jsonUtil = new JsonUtil<ShowFootprintByLinkResponse>();
            ShowFootprintByLinkResponse respondData = null;

            // An empty body skips parsing, leaving respondData null, so it is reported as a
            // ParseError rather than as an empty success.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        ShowFootprintByLinkResponse.class.getName());
            }

            if (respondData != null) {
                // checkError inspects the parsed object; when it returns a CustomError, that error
                // is delivered instead of the data even though the JSON was valid.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The cache entry is made by ForceCacheHttpHeaderParser.buildForceCacheEntry
                    // from this response and 100, independent of any Cache-Control the server
                    // sent.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));
                }
            } else {
                // Reached when the body was empty or fromJson gave null; the Throwable message is
                // the only detail the listener receives.
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is mandatory on Java platforms, so this is not expected; the fallback log uses
            // the default charset, which may garble non-ASCII text.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }

}
