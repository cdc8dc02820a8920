/*
 * Requests a page of footprints/public_timeline.honggu with a GET and converts the reply into a
 * FootprintsPublicTimeLineResponse. page, count and eventId are combined by
 * RequestUtil.classPagedParams and passed with the listener to InterfaceRequest.
 * parseNetworkResponse decodes the body as UTF-8, logs it and maps it with JsonUtil. It returns
 * any CustomError from checkError, and otherwise succeeds with a forced cache entry.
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
import net.pellato.android.duxue.entity.response.FootprintsPublicTimeLineResponse;

/**
 * 公开TimeLine
 *
 */
public class FootprintsPublicTimeLineRequest extends InterfaceRequest<FootprintsPublicTimeLineResponse> {

    private static final String logTag = FootprintsPublicTimeLineRequest.class.getSimpleName();

    /**
     * The three ints go to RequestUtil unchecked; for example, page 1, count 20 and eventId 5 are
     * forwarded as those values.
     */
    public FootprintsPublicTimeLineRequest(int page, int count, int eventId, ResponseListener<FootprintsPublicTimeLineResponse> listener) {
        super(Method.GET, "footprints/public_timeline.honggu", RequestUtil.classPagedParams(page, count, eventId), listener);
    }

    @Override
    protected Response<FootprintsPublicTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.verbose(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            FootprintsPublicTimeLineResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<FootprintsPublicTimeLineResponse>().fromJson(jsonString, FootprintsPublicTimeLineResponse.class.getName());
            }
            if (validatorResponse != null) {
                // checkError runs only on a successfully converted object, so an empty body is
                // reported as ParseError, never as a CustomError.
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                return Response.success(validatorResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // A ParseError wrapping the encoding exception is returned after the warning, so the
            // failure still reaches Volley's error path.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
