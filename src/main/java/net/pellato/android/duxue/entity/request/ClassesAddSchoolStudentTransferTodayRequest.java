/*
 * POSTs a school student id to the transfer-today endpoint and turns the reply into a
 * ResultResponse. The body is decoded as UTF-8 and mapped through JsonUtil. The inherited
 * checkError may convert it into a Volley error. Unlike the other POST requests shown, a success
 * here is stored with a cache entry forced through ForceCacheHttpHeaderParser with 100L.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class ClassesAddSchoolStudentTransferTodayRequest extends InterfaceRequest<ResultResponse> {

    private static final String TAG = ClassesAddSchoolStudentTransferTodayRequest.class.getSimpleName();

    /**
     * The int student id is packed by RequestUtil.transferParams; the card variant takes the id as
     * a String instead.
     */
    public ClassesAddSchoolStudentTransferTodayRequest(int school_student_id, ResponseListener<ResultResponse> listener) {
        super(Method.POST, "classes/add_school_student_transfer_today.honggu", RequestUtil.transferParams(school_student_id), listener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly, so its checked exception is handled by the outer catch as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ResultResponse resultResponse = null;
            // An empty body leaves resultResponse null, which the else branch reports as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<ResultResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, ResultResponse.class.getName());
            }
            if (resultResponse != null) {

                // A non-null CustomError is returned before caching, so an error reply is not
                // stored as a success.
                CustomError customError = checkError(resultResponse);
                if (customError != null) {
                    return Response.error(customError);
                }

                // The cache entry is forced with 100L rather than taken from the reply headers.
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
