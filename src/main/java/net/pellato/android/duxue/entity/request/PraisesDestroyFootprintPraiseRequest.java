/*
 * Withdraws a footprint praise by calling "praises/destroy_footprint_praise.honggu" and parses the
 * reply into a ResultResponse. Its only request input is relatedRecordId, which
 * RequestUtil.relatedRecordParams turns into the parameters. parseNetworkResponse maps the raw
 * bytes to a Volley Response in three ways. An empty or unmappable body becomes a ParseError. A
 * failure flagged by checkError becomes a CustomError. Anything else becomes a success.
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
 * 取消点赞接口
 */
public class PraisesDestroyFootprintPraiseRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = PraisesDestroyFootprintPraiseRequest.class.getSimpleName();

    public PraisesDestroyFootprintPraiseRequest(int relatedRecordId, ResponseListener<ResultResponse> responseListener) {
        // The id goes to relatedRecordParams unchanged. Nothing here checks it, so any int value
        // reaches the helper, including 0 and negatives.
        super(1, "praises/destroy_footprint_praise.honggu", RequestUtil.relatedRecordParams(relatedRecordId), responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse data = null;
            // Skipping the parse on an empty body keeps data null, which selects the ParseError
            // branch.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (ResultResponse) new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // Errors reported inside a parsed body surface as the CustomError that checkError
                // returns.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Only this branch attaches cache headers; the error results carry none.
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The raw body is logged with the default charset because the UTF-8 decode just
            // failed.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
