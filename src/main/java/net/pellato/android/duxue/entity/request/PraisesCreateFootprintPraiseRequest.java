/*
 * Praises a footprint by calling "praises/create_footprint_praise.honggu" and parses the reply
 * into a PraisesCreateFootprintPraiseResponse. The constructor hands InterfaceRequest the value 1,
 * the endpoint, the listener and the parameters that RequestUtil.relateRefParams builds from the
 * footprint id. parseNetworkResponse runs four steps in a fixed order: decode, JSON mapping,
 * checkError, then building the result. Each step only runs on the output of the one before it.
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
import net.pellato.android.duxue.entity.response.PraisesCreateFootprintPraiseResponse;

/**
 * 点赞footprint接口
 */
public class PraisesCreateFootprintPraiseRequest extends InterfaceRequest<PraisesCreateFootprintPraiseResponse> {

    private static final String TAG = PraisesCreateFootprintPraiseRequest.class.getSimpleName();

    public PraisesCreateFootprintPraiseRequest(int footprintId, ResponseListener<PraisesCreateFootprintPraiseResponse> responseListener) {
        super(1, "praises/create_footprint_praise.honggu",
                RequestUtil.relateRefParams(footprintId), responseListener);
    }

    @Override
    protected Response<PraisesCreateFootprintPraiseResponse> parseNetworkResponse(NetworkResponse response) {
        Response<PraisesCreateFootprintPraiseResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            PraisesCreateFootprintPraiseResponse data = null;
            // Parsing is skipped for an empty body. data then stays null and the request fails
            // with a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (PraisesCreateFootprintPraiseResponse) new JsonUtil<PraisesCreateFootprintPraiseResponse>().fromJson(jsonString,
                        PraisesCreateFootprintPraiseResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // checkError runs only on an object that parsed. A non-null result means the
                // payload itself reported an error, so success is withheld.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // On success, the cache entry comes from HttpHeaderParser.parseCacheHeaders,
                    // meaning from this response's HTTP headers.
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Also reached when JsonUtil returns null for JSON that does not fit the response
                // class.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // When the UTF-8 decode throws, this decodes the raw body with the platform default
            // charset just for logging.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
