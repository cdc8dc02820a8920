package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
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
 * 教师批量删除教室相册请求
 */
public class TeachersDestroyBatchClassFlipRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = TeachersDestroyBatchClassFlipRequest.class.getSimpleName();

    /**
     * ids arrives as one string and is forwarded unchanged to RequestUtil.flipIdsParams; this
     * class does not split or validate it.
     */
    public TeachersDestroyBatchClassFlipRequest(String ids, ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST, "teachers/destory_batch_class_flip.honggu", RequestUtil.flipIdsParams(ids),
                listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            // Skipping conversion on an empty body means result stays null and the ParseError
            // branch handles it.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (result != null) {
                // A non-null result from checkError short-circuits to an error response before any
                // success is built.
                CustomError err = checkError(result);
                if (err != null) {
                    return Response.error(err);
                }
                return Response.success(
                        result,
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Logs the body decoded with the default charset, then reports the encoding failure as
            // a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
