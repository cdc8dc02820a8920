/*
 * Sends a POST that removes one fence, named by its id, and reports the outcome as a
 * ResultResponse. The id is the only parameter. The listener given to the constructor is kept by
 * InterfaceRequest and receives whatever parseNetworkResponse returns. Parsing goes from body text
 * to JSON object to checkError, and it stops at the first failure with a Response.error.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * Deletes a fence (range).
 */
public class YunduoDeleteStudentRangeRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = YunduoDeleteStudentRangeRequest.class.getSimpleName();

    public YunduoDeleteStudentRangeRequest(int rangeId, ResponseListener<ResultResponse> listener) {
        // Sent to the smart-shoe API domain of the access config.
        super(Method.POST, true, Constant.URL.yunduoDeleteStudentRange, RequestUtil.idOnlyParams(rangeId), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());
            }
            if (result == null) {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
            // A body that parses can still carry a failure: whenever checkError returns a
            // CustomError, that error is delivered instead of the result.
            CustomError error = checkError(result);
            if (error != null) {
                return Response.error(error);
            }
            // Only replies that pass both checks reach this point. The entry built from the raw
            // response, with the same 100L argument these requests all use, is what Volley may
            // keep in its cache for this request.
            return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
