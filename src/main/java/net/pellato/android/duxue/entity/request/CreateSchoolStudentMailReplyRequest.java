/*
 * POSTs a reply to a student mail with mailId, toUserId, mailReceiverId and content, and maps the
 * answer to a CreateSchoolStudentMailReplyResponse. The body is logged with Logger.json before
 * mapping. After checkError passes, the success cache entry comes from
 * ForceCacheHttpHeaderParser.buildForceCacheEntry rather than from HttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.CreateSchoolStudentMailReplyResponse;

public class CreateSchoolStudentMailReplyRequest extends InterfaceRequest<CreateSchoolStudentMailReplyResponse> {
    private static final String TAG = CreateSchoolStudentMailReplyRequest.class.getSimpleName();

    public CreateSchoolStudentMailReplyRequest(int mailId, int toUserId, int mailReceiverId, String content, ResponseListener<CreateSchoolStudentMailReplyResponse> responseListener) {
        // RequestUtil.appRelateParams turns the three ids and the content into the POST body, in
        // the order given.
        super(Request.Method.POST, "app/create_school_student_mail_reply.honggu", RequestUtil.appRelateParams(mailId, toUserId, mailReceiverId, content), responseListener);
    }

    @Override
    protected Response<CreateSchoolStudentMailReplyResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // This call only logs; the parse below uses jsonString as decoded.
            Logger.json(jsonString);
            CreateSchoolStudentMailReplyResponse result = null;

            // With an empty body, result stays null and the reply ends as a ParseError.
            if(!TextUtils.isEmpty(jsonString)){
                JsonUtil<CreateSchoolStudentMailReplyResponse> jsonUtil = new JsonUtil<>();
                result = jsonUtil.fromJson(jsonString, CreateSchoolStudentMailReplyResponse.class.getName());
            }

            if(result != null){
                // If checkError returns an error, it replaces the parsed object as the outcome.
                CustomError error = checkError(result);

                if(error != null){
                    return Response.error(error);
                } else {
                    // The cache entry is built by ForceCacheHttpHeaderParser from this response
                    // and the value 100, not from the reply's cache headers via HttpHeaderParser.
                    return Response.success(result, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The fallback log decodes the body with the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
