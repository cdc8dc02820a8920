/*
 * Sends a praise for a record to "praises/create_flip_praise.honggu" and turns the reply into a
 * ResultResponse. The constructor gives InterfaceRequest the value 1, the endpoint, the listener
 * and the parameters that RequestUtil.relateRecordParams builds from the record id.
 * parseNetworkResponse decodes the body as UTF-8 and maps it with JsonUtil. It then returns a
 * Volley error or a Volley success, depending on the inherited checkError.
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
 * 点赞record接口
 */
public class PraisesCreateFlipPraiseRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = PraisesCreateFlipPraiseRequest.class.getSimpleName();

    public PraisesCreateFlipPraiseRequest(int recordId, ResponseListener<ResultResponse> responseListener) {
        super(1, "praises/create_flip_praise.honggu",
                RequestUtil.relateRecordParams(recordId), responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse data = null;
            // An empty or null body leaves data null. The request then ends as a ParseError rather
            // than as a success with no payload.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (ResultResponse) new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // checkError inspects the parsed ResultResponse. Any non-null CustomError turns
                // the reply into a failure, even when the JSON was well formed.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Also covers JsonUtil returning null for JSON that could not be mapped onto
                // ResultResponse.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Here the body is decoded again with the platform default charset, because the UTF-8
            // decode is the step that threw.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        // result is assigned on every branch, and that is what lets this return compile. Any new
        // branch must assign it too.
        return result;
    }
}
