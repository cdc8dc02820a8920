/*
 * Posts a school id and an id to the delete_school_student_transfer_card endpoint and reads the
 * reply as a generic ResultResponse. The constructor builds the parameters with
 * RequestUtil.transferStudentParams and hands them, with the listener, to InterfaceRequest. When
 * Volley calls parseNetworkResponse, the body is decoded as UTF-8 and mapped with JsonUtil. The
 * result is a success with HTTP-header cache data only when the inherited checkError reports
 * nothing. Empty or unmappable bodies become ParseError responses.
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

public class ClassesDeleteSchoolStudentTransferCardRequest extends InterfaceRequest<ResultResponse> {
    private final static String TAG = ClassesDeleteSchoolStudentTransferCardRequest.class.getSimpleName();

    public ClassesDeleteSchoolStudentTransferCardRequest(int schoolId,
                                                         int id,
                                                         ResponseListener<ResultResponse> listener) {
        // The two ints pass to transferStudentParams as schoolId, then id. Swapping them at a call
        // site would go unnoticed by the compiler, since both are int.
        super(Request.Method.POST,
                "classes/delete_school_student_transfer_card.honggu",
                RequestUtil.transferStudentParams(schoolId, id),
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

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse resultResponse = null;

            // An empty body is not handed to JsonUtil, which leaves resultResponse null.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
                resultResponse =
                        jsonUtil.fromJson(jsonString, ResultResponse.class.getName());
            }

            // Null covers both an empty body and a null result from JsonUtil.
            if (resultResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(resultResponse);

                // A business error reported by checkError takes precedence over the successful
                // parse.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {
                    // Caching here follows the server's HTTP headers through HttpHeaderParser.
                    result = Response.success(resultResponse,
                            HttpHeaderParser.parseCacheHeaders(response));

                }
            } else {

                // The message text is the only detail this ParseError carries.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // Decoding errors end as a ParseError response instead of escaping the method.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
