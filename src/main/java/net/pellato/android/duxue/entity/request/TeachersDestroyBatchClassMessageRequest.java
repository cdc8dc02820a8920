/*
 * Deletes several class notices and activities in one POST to
 * teachers/destroy_batch_class_message.honggu and parses the JSON reply into a ResultResponse. The
 * constructor builds the form parameters from an id string via RequestUtil.messageIdsParams.
 * Volley then calls parseNetworkResponse, which decodes the body as UTF-8 and converts it. The
 * result is success only if the body is non-empty, it converts, and checkError finds nothing.
 */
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
 * 教师批量删除通知和活动
 */
public class TeachersDestroyBatchClassMessageRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = TeachersDestroyBatchClassMessageRequest.class.getSimpleName();

    /**
     * ids goes unchanged into RequestUtil.messageIdsParams; no splitting or validation happens in
     * this class.
     */
    public TeachersDestroyBatchClassMessageRequest(String ids, ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST, "teachers/destroy_batch_class_message.honggu", RequestUtil.messageIdsParams(ids),
                listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            // With an empty body, conversion is skipped and the null result leads to a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (result != null) {
                // Running the check before Response.success keeps flagged replies off the
                // listener's success path.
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
            // The raw body is logged using the default charset, and the encoding exception is then
            // wrapped as a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
