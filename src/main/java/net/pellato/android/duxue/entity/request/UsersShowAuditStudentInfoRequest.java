/*
 * Builds a GET that looks up a student's audit information by mobile number and parses the JSON
 * reply into a UsersShowAuditStudentInfoResponse. The raw bytes are decoded as UTF-8, converted by
 * JsonUtil and checked by checkError. Only a reply that passes all three steps is delivered as a
 * success, cached through ForceCacheHttpHeaderParser rather than the server's headers.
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
import net.pellato.android.duxue.entity.response.UsersShowAuditStudentInfoResponse;

/**
 * 获取学生审核信息接口
 *
 * <p>
 *     参数：
 *         string  手机  mobile
 *     返回值 UsersShowAuditStudentInfoResponse
 * <p/>
 */
public class UsersShowAuditStudentInfoRequest extends InterfaceRequest<UsersShowAuditStudentInfoResponse> {

    private static final String TAG = UsersShowAuditStudentInfoRequest.class.getSimpleName();
    public UsersShowAuditStudentInfoRequest(String mobile, ResponseListener<UsersShowAuditStudentInfoResponse> l) {
        // mobile is handed straight to RequestUtil.mobileParams. This class does no format or
        // emptiness check on it.
        super(Method.GET, "users/show_audit_student_info.honggu", RequestUtil.mobileParams(mobile), l);
    }

    @Override
    protected Response<UsersShowAuditStudentInfoResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowAuditStudentInfoResponse r = null;

            // An empty body skips conversion, so r stays null and the reply becomes a ParseError
            // below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowAuditStudentInfoResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, UsersShowAuditStudentInfoResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // A non-null CustomError wins over a parsed object. A success is cached with
                // buildForceCacheEntry and 100L as passed.
                return (error != null ? Response.error(error) : Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L)));
            } else {
                // Reached for an empty body or a null result from fromJson.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // The charset-named String constructor forces this catch, and the failure reaches the
            // listener as a ParseError.
            return Response.error(new ParseError(e));
        }
    }
}
