/*
 * Builds a GET for a school's class audit information by school id and parses the JSON reply into
 * a UsersShowSchoolClassAuditResponse. The raw bytes are decoded as UTF-8, converted by JsonUtil
 * and screened by checkError. Only a reply that passes all three steps is delivered as a success,
 * with a cache entry from ForceCacheHttpHeaderParser rather than the server's own headers.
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
import net.pellato.android.duxue.entity.response.UsersShowSchoolClassAuditResponse;

/**
 * 获取学校班级审核信息
 *
 * <p>
 *     参数：
 *         string  学校ID  schoolId
 *     返回值 UsersShowSchoolClassAuditResponse
 * <p/>
 */
public class UsersShowSchoolClassAuditRequest extends InterfaceRequest<UsersShowSchoolClassAuditResponse> {

    private static final String TAG = UsersShowSchoolClassAuditRequest.class.getSimpleName();

    public UsersShowSchoolClassAuditRequest(String schoolId, ResponseListener<UsersShowSchoolClassAuditResponse> l) {
        // schoolId is passed as a String to RequestUtil.schoolIdOnlyParams, and no other parameter
        // is added in this class.
        super(Method.GET, "users/show_school_class_audit.honggu", RequestUtil.schoolIdOnlyParams(schoolId), l);
    }

    @Override
    protected Response<UsersShowSchoolClassAuditResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // The full body is logged through LogUtil.info here, where most of these classes use
            // LogUtil.debug.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowSchoolClassAuditResponse r = null;

            // An empty body leaves r null, and that leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowSchoolClassAuditResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, UsersShowSchoolClassAuditResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // A non-null CustomError turns the reply into an error. Otherwise
                // buildForceCacheEntry with 100L supplies the cache entry.
                return (error != null ? Response.error(error) : Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // This catch exists because the charset-named String constructor declares the
            // exception, and the failure becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }


}
