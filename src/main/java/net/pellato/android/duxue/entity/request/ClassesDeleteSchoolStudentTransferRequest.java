/*
 * Posts a single id to the delete_school_student_transfer endpoint and reads the reply as a
 * ResultResponse. The constructor turns the id into parameters with RequestUtil.transferParams and
 * passes them, with the listener, to InterfaceRequest. parseNetworkResponse decodes UTF-8, maps
 * the body with JsonUtil and runs the inherited checkError. On success it stores the reply through
 * ForceCacheHttpHeaderParser with the value 100L, not through the server's headers. Empty or
 * unmappable bodies and business errors become error responses.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ClassesDeleteSchoolStudentTransferRequest extends InterfaceRequest<ResultResponse> {
    private final static String TAG = ClassesDeleteSchoolStudentTransferRequest.class.getSimpleName();

    public ClassesDeleteSchoolStudentTransferRequest(int id,
                                                     ResponseListener<ResultResponse> listener) {
        // Only the id is sent. transferParams builds the whole parameter map from it.
        super(Request.Method.POST,
                "classes/delete_school_student_transfer.honggu",
                RequestUtil.transferParams(id),
                listener
        );
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result = null;

        try {
            String jsonString =
                    new String(response.data,
                            "UTF-8");

            // This class logs at info level, where the transfer-card delete logs at debug.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse resultResponse = null;

            // An empty body skips parsing, so resultResponse stays null and reaches the ParseError
            // branch.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
                resultResponse =
                        jsonUtil.fromJson(jsonString, ResultResponse.class.getName());
            }

            // A non-null object can still carry a business error, so it goes through checkError
            // first.
            if (resultResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(resultResponse);

                // A CustomError from checkError becomes the error response in place of the parsed
                // object.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {
                    // The cache entry comes from ForceCacheHttpHeaderParser with 100L, so the
                    // server's cache headers do not decide it, unlike the transfer-card delete.
                    result = Response.success(resultResponse,
                            ForceCacheHttpHeaderParser.buildForceCacheEntry(response,
                                    100L));
                }
            } else {

                // Reached for an empty body or a null result from JsonUtil.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The decoding exception is wrapped in a ParseError and returned, not thrown.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
