/*
 * Sends a GET for one class's homework over a time range and turns the reply into a
 * CheckClassHomeworkResponse. The body is decoded as UTF-8 and mapped through JsonUtil. The
 * inherited checkError may then turn it into a Volley error. Successes are stored with a cache
 * entry built by ForceCacheHttpHeaderParser with 100L.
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
import net.pellato.android.duxue.entity.response.CheckClassHomeworkResponse;

/**
 * 查看班级作业
 */
public class CheckClassHomeworkRequest extends InterfaceRequest<CheckClassHomeworkResponse> {

    private static final String TAG = CheckClassHomeworkRequest.class.getSimpleName();

    /**
     * class_id, start_time and end_time go unchanged into RequestUtil.classTimeRangeParams.
     * Nothing here checks that start_time comes before end_time.
     */
    public CheckClassHomeworkRequest(String class_id, int start_time, int end_time, ResponseListener<CheckClassHomeworkResponse> listener) {
        super(Method.GET, "classes/check_class_homework.honggu", RequestUtil.classTimeRangeParams(class_id, start_time, end_time), listener);
    }

    @Override
    protected Response<CheckClassHomeworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly, so its checked exception is handled by the outer catch as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            CheckClassHomeworkResponse resultResponse = null;
            // An empty body leaves resultResponse null, which the else branch reports as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<CheckClassHomeworkResponse> jsonUtil = new JsonUtil<CheckClassHomeworkResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, CheckClassHomeworkResponse.class.getName());
            }
            if (resultResponse != null) {

                // A non-null CustomError is returned before caching, so error replies never enter
                // the cache as successes.
                CustomError customError = checkError(resultResponse);
                if(customError != null){
                    return Response.error(customError);
                }

                // The cache entry is forced through ForceCacheHttpHeaderParser with 100L rather
                // than taken from the reply headers.
                return Response.success(resultResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The bytes are logged with the platform default charset because the UTF-8 decode
            // failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
