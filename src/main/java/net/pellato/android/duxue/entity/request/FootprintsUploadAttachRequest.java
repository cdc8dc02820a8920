/*
 * Builds a POST to footprints/upload_attach.honggu whose form fields come from
 * RequestUtil.footprintEditParams, and turns the reply into a ResultResponse. The class is
 * abstract and declares no abstract members, so callers create it as a subclass, typically an
 * anonymous one. The reply body is decoded as UTF-8 JSON and checked with the inherited
 * checkError. A non-zero server error code becomes a CustomError, which
 * InterfaceRequest.deliverError then turns into a token refresh, a forced logout, a login redirect
 * or a plain error callback.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public abstract class FootprintsUploadAttachRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = FootprintsUploadAttachRequest.class.getSimpleName();

    public FootprintsUploadAttachRequest(int footprint_id, String logo_url,
            String caption, int width, int height,
            int logo_font, int logo_left,
            ResponseListener<ResultResponse> listener) {
        super(Method.POST, "footprints/upload_attach.honggu",
                RequestUtil.footprintEditParams(footprint_id,  logo_url, caption,  width, height, logo_font, logo_left),
                listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        // Exactly one Response is stored here on every path, so the single return at the end
        // always hands Volley a success or an error and never null.
        Response<ResultResponse> response1;

        try {
            String jsonString = new String(response.data, CHARSET_NAME);
            LogUtil.info(TAG,  "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse parsed = null;
            // An empty body leaves parsed null, which falls through to the generic ParseError
            // below instead of reaching the JSON converter.
            if (!TextUtils.isEmpty(jsonString)) {
                parsed = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());

            }
            if (null != parsed) {
                // A reply that parsed but carries a non-zero error code is routed as a
                // CustomError, so deliverError can act on the code instead of the listener seeing
                // a success.
                CustomError customError = checkError(parsed);
                if (null != customError) {
                    response1 = Response.error(customError);
                } else {
                    // The success is stored with an entry from ForceCacheHttpHeaderParser, so the
                    // cache entry is made by that helper rather than taken from the server's own
                    // cache headers.
                    response1 = Response.success(parsed, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100));
                }
            } else {
                response1 = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged with the platform default charset, because decoding them as
            // UTF-8 is exactly what failed.
            Log.w(TAG,  "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            response1 = Response.error(new ParseError(e));
        }
        return response1;
    }
}
