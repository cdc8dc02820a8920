/*
 * POSTs a school student id with a number of days and turns the reply into an
 * AddSchoolStudentTransferCardResponse. The body is decoded as UTF-8 and mapped through JsonUtil.
 * The inherited checkError may convert it into a Volley error. A success carries the cache entry
 * that Volley's HttpHeaderParser derives from the reply headers.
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
import net.pellato.android.duxue.entity.response.AddSchoolStudentTransferCardResponse;

public class ClassesAddSchoolStudentTransferCardRequest extends InterfaceRequest<AddSchoolStudentTransferCardResponse> {

    private static final String TAG = ClassesAddSchoolStudentTransferCardRequest.class.getSimpleName();

    /**
     * The student id arrives as a String here, while the today variant takes an int. Both values
     * go unchanged into RequestUtil.transferCardParams, and nothing here checks that
     * continue_card_days is positive.
     */
    public ClassesAddSchoolStudentTransferCardRequest(String school_student_id, int continue_card_days, ResponseListener<AddSchoolStudentTransferCardResponse> listener) {
        super(Method.POST, "classes/add_school_student_transfer_card.honggu", RequestUtil.transferCardParams(school_student_id, continue_card_days), listener);
    }

    @Override
    protected Response<AddSchoolStudentTransferCardResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly, so its checked exception is handled by the outer catch as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            AddSchoolStudentTransferCardResponse resultResponse = null;
            // An empty body leaves resultResponse null, which the else branch reports as a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<AddSchoolStudentTransferCardResponse> jsonUtil = new JsonUtil<AddSchoolStudentTransferCardResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, AddSchoolStudentTransferCardResponse.class.getName());
            }
            if (resultResponse != null) {

                // A non-null CustomError from checkError is returned before any success, so error
                // replies reach the listener as errors.
                CustomError customError = checkError(resultResponse);
                if (customError != null) {
                    return Response.error(customError);
                }

                // Caching follows the server headers through parseCacheHeaders.
                return Response.success(resultResponse, HttpHeaderParser.parseCacheHeaders(response));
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
