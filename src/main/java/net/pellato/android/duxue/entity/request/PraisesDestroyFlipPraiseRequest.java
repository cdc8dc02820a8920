/*
 * Withdraws a praise by calling "praises/destroy_flip_praise.honggu" and parses the reply into a
 * ResultResponse. The parameters come from RequestUtil.relatedIdParams, built from the given
 * praiseId. On reply, the body is decoded as UTF-8 and mapped to JSON through JsonUtil. The parsed
 * object is then checked with the inherited checkError before the method chooses an error or a
 * success.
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
public class PraisesDestroyFlipPraiseRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = PraisesDestroyFlipPraiseRequest.class.getSimpleName();

    public PraisesDestroyFlipPraiseRequest(int praiseId, ResponseListener<ResultResponse> responseListener) {
        super(1, "praises/destroy_flip_praise.honggu",
                RequestUtil.relatedIdParams(praiseId), responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse data = null;
            // With an empty or null body, nothing is parsed: data stays null and the request ends
            // in a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (ResultResponse) new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // A non-null CustomError here turns a well-formed reply into a failure result.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The success result carries a cache entry that parseCacheHeaders derives from
                    // the response headers.
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Reached both for an empty body and for JSON that JsonUtil could not map, since
                // both leave data null.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The default-charset decode only feeds the warning message. The result is still a
            // ParseError wrapping the exception.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
