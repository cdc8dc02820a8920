/*
 * Deletes a student mail by POSTing its mailId and maps the reply to the generic ResultResponse.
 * The body is logged with Logger.json, mapped with JsonUtil and checked by checkError. On success
 * the cache entry comes from ForceCacheHttpHeaderParser.buildForceCacheEntry rather than from
 * HttpHeaderParser.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

public class DeleteSchoolStudentMailRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = DeleteSchoolStudentMailRequest.class.getSimpleName();

    public DeleteSchoolStudentMailRequest(int mailId, ResponseListener<ResultResponse> responseListener) {
        // The only body field is the mail id, built by RequestUtil.mailIdParams.
        super(Request.Method.POST, "app/delete_school_student_mail.honggu", RequestUtil.mailIdParams(mailId), responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            Logger.json(jsonString);
            // This stays null for an empty body and then leads to the ParseError branch.
            ResultResponse result = null;

            if(!TextUtils.isEmpty(jsonString)){
                JsonUtil<ResultResponse> jsonUtil = new JsonUtil<>();
                result = jsonUtil.fromJson(jsonString, ResultResponse.class.getName());
            }

            if(result != null){
                // A CustomError returned here is sent as the error instead of the mapped
                // ResultResponse.
                CustomError error = checkError(result);

                if(error != null){
                    return Response.error(error);
                } else {
                    // ForceCacheHttpHeaderParser builds the entry from this response with the
                    // value 100, in place of the reply's cache headers.
                    return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The body is decoded with the platform default charset for this log.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
