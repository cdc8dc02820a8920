/*
 * POSTs to footprints/delete_message.honggu with the parameters from
 * RequestUtil.accessTokenSimpleParams and reads the reply as a ResultResponse. The constructor
 * receives only a listener and no id. parseNetworkResponse decodes the body and converts it with
 * JsonUtil. It returns any CustomError from checkError, and otherwise succeeds with a forced cache
 * entry.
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

/**
 * 删除footprint消息
 *
 */
public abstract class FootprintsDeleteMessageRequest extends InterfaceRequest<ResultResponse> {

    private static final String logTag = FootprintsDeleteMessageRequest.class.getSimpleName();

    /**
     * Being abstract, the class is usable only through a subclass; this constructor adds no id of
     * its own to the parameters.
     */
    public FootprintsDeleteMessageRequest(ResponseListener<ResultResponse> listener) {
        super(Method.POST, "footprints/delete_message.honggu", RequestUtil.accessTokenSimpleParams(), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse validatorResponse = null;
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());
            }
            if (validatorResponse != null) {
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                // Even for this POST, success is paired with a forced cache entry built from the
                // response and 100L.
                return Response.success(validatorResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The warning re-decodes the bytes with the platform default charset just for the log
            // line.
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
