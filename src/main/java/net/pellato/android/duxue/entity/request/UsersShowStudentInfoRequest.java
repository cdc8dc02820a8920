package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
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
import net.pellato.android.duxue.entity.response.UsersShowStudentInfoResponse;

/**
 * Loads one student's info by student id.
 */
public class UsersShowStudentInfoRequest extends InterfaceRequest<UsersShowStudentInfoResponse> {

    private static final String TAG = UsersShowStudentInfoRequest.class.getSimpleName();

    public UsersShowStudentInfoRequest(final int studentId, final ResponseListener<UsersShowStudentInfoResponse> listener) {
        // RequestUtil.studentParams turns the id into the GET parameters.
        super(Request.Method.GET, "users/show_student_info.honggu", RequestUtil.studentParams(studentId), listener);
    }

    @Override
    protected Response<UsersShowStudentInfoResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowStudentInfoResponse> result;
        try {
            // Charset names are case-insensitive, so "utf-8" decodes exactly like "UTF-8".
            String jsonString = new String(response.data, "utf-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowStudentInfoResponse entity = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowStudentInfoResponse> jsonUtil = new JsonUtil<UsersShowStudentInfoResponse>();
                entity = jsonUtil.fromJson(jsonString, UsersShowStudentInfoResponse.class.getName());
            }
            if (entity != null) {
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The entry is forced through ForceCacheHttpHeaderParser with 100L.
                    Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                Throwable throwable = new Throwable("can not convert respond data.");
                result = Response.error(new ParseError(throwable));
            }
        } catch (UnsupportedEncodingException e) {
            // The default-charset decode is used only so the body can be logged.
            String errorMessage = new String(response.data);
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + errorMessage);
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
