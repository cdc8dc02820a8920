/*
 * Sends a new mail to a user by POSTing toUserId, title and content, and maps the reply to a
 * CreateSchoolStudentMailResponse. Parsing decodes the body as UTF-8, maps it with JsonUtil and
 * runs the inherited checkError. On success it attaches a cache entry built from the reply's HTTP
 * headers.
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
import net.pellato.android.duxue.entity.response.CreateSchoolStudentMailResponse;

public class CreateSchoolStudentMailRequest extends InterfaceRequest<CreateSchoolStudentMailResponse> {
    private static final String TAG = CreateSchoolStudentMailRequest.class.getSimpleName();
    public CreateSchoolStudentMailRequest(int toUserId, String title, String content, ResponseListener<CreateSchoolStudentMailResponse> responseListener) {
        // RequestUtil.appEditParams builds the body from the recipient id, title and content, in
        // that order.
        super(Request.Method.POST, "app/create_school_student_mail.honggu", RequestUtil.appEditParams(toUserId, title, content), responseListener);
    }


    @Override
    protected Response<CreateSchoolStudentMailResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            // This stays null if the body is empty, which routes the reply to the ParseError
            // branch.
            CreateSchoolStudentMailResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<CreateSchoolStudentMailResponse> jsonUtil = new JsonUtil<>();
                result = jsonUtil.fromJson(jsonString, CreateSchoolStudentMailResponse.class.getName());
            }

            if (result != null) {
                // A non-null CustomError makes the response an error even though the JSON mapped.
                CustomError error = checkError(result);

                if (error != null) {
                    return Response.error(error);
                } else {
                    // The cache entry is derived from the reply's own headers by HttpHeaderParser.
                    return Response.success(result
                            , HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // This log falls back to the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
