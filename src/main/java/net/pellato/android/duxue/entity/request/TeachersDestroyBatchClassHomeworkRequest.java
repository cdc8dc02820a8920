/*
 * Deletes several homework entries at once: the constructor POSTs an id string to
 * teachers/destroy_batch_class_homework.honggu through parameters from
 * RequestUtil.homeworkIdsParams. The JSON reply is parsed into a ResultResponse. The reply passes
 * through three gates in order: a non-empty body, a successful conversion and a clean checkError.
 * Only then is success returned, with cache metadata from Volley's HttpHeaderParser; failing any
 * gate yields a ParseError or the CustomError.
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
 * 教师批量删除作业请求
 */
public class TeachersDestroyBatchClassHomeworkRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = TeachersDestroyBatchClassHomeworkRequest.class.getSimpleName();

    /**
     * ids is a single string handed unchanged to RequestUtil.homeworkIdsParams; any format it must
     * follow is set by that helper.
     */
    public TeachersDestroyBatchClassHomeworkRequest(String ids, ResponseListener<ResultResponse> listener) {
        super(Request.Method.POST, "teachers/destroy_batch_class_homework.honggu", RequestUtil.homeworkIdsParams(ids),
                listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(
                    response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse result = null;
            // An empty body leaves result null, so the request fails with the "can not convert
            // respond data." ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                result = new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (result != null) {
                // checkError inspects the converted reply; when it returns an error, that error
                // replaces the success response.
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
            // The default-charset decode here is only for the log line; the listener gets the
            // exception inside a ParseError.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
