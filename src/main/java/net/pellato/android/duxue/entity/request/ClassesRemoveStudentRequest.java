/*
 * Posts a class id and a student id to the classes/remove_student endpoint and reads the reply as
 * a ResultResponse. The constructor builds the parameters with RequestUtil.studentClassParams and
 * passes them, with the listener, to InterfaceRequest. parseNetworkResponse decodes the body as
 * UTF-8, maps it with JsonUtil and asks the inherited checkError for a business error. It then
 * returns an error response or a success cached by the server's HTTP headers. An empty or
 * unmappable body becomes a ParseError.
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

public class ClassesRemoveStudentRequest extends InterfaceRequest<ResultResponse> {
    private final static String TAG = ClassesRemoveStudentRequest.class.getSimpleName();

    public ClassesRemoveStudentRequest(String classId,
                                       String studentId,
                                       ResponseListener<ResultResponse> listener) {
        // Both ids are Strings and go to studentClassParams as classId, then studentId. The
        // compiler cannot catch them being swapped.
        super(Request.Method.POST,
                "classes/remove_student.honggu",
                RequestUtil.studentClassParams(classId, studentId),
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

            // TextUtils.isEmpty treats an empty body as nothing to parse.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
                // The target type is named by its class-name string for JsonUtil.
                resultResponse =
                        jsonUtil.fromJson(
                                jsonString,
                                ResultResponse.class.getName());
            }

            // Only a parsed object is checked for business errors. A null one falls to ParseError.
            if (resultResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(resultResponse);

                // checkError decides between error and success for a parsed reply.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {
                    // Caching follows the server's HTTP cache headers via HttpHeaderParser.
                    result = Response.success(resultResponse,
                            HttpHeaderParser.parseCacheHeaders(response));

                }
            } else {

                // Covers both an empty body and a null result from JsonUtil.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The decoding failure is returned as a ParseError response.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
