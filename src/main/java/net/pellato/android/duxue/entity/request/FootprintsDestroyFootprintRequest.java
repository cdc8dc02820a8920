/*
 * POSTs a footprintId, wrapped by RequestUtil.footprintParams, to
 * footprints/destroy_footprint.honggu and reads the reply as a ResultResponse.
 * parseNetworkResponse decodes the body as UTF-8, logs it and converts it through JsonUtil. It
 * returns a CustomError when checkError produces one. On success the cache entry comes from
 * Volley's HttpHeaderParser.parseCacheHeaders, so it reflects the reply's HTTP headers.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 删除footprint
 *
 */
public class FootprintsDestroyFootprintRequest extends InterfaceRequest<ResultResponse> {

    private static final String logTag = FootprintsDestroyFootprintRequest.class.getSimpleName();

    /**
     * The int footprintId is passed through unchanged, and the method and listener go straight to
     * InterfaceRequest.
     */
    public FootprintsDestroyFootprintRequest(int footprintId, ResponseListener<ResultResponse> listener) {
        super(Method.POST, "footprints/destroy_footprint.honggu", RequestUtil.footprintParams(footprintId), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                // The class name string tells JsonUtil which type to build; a null result is
                // treated as unreadable data.
                validatorResponse = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());
            }
            if (validatorResponse != null) {
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                return Response.success(validatorResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // This branch is reached for an empty body or a null conversion; the Throwable
                // carries only a message, with no cause from JsonUtil.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
