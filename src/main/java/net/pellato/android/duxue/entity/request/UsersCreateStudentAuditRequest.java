/*
 * Volley POST request that sends a parent's registration form and turns the reply into the new
 * audit. The form is built by a static helper before the superclass constructor runs. Volley then
 * calls parseNetworkResponse on the reply: it decodes UTF-8, parses with JsonUtil, lets checkError
 * from the base class turn an error inside a parsed body into a CustomError, and otherwise returns
 * success with a cache entry built from the response headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.Constant;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersShowAuditStudentInfoResponse;

/**
 * 家长注册：创建学生审核
 *
 * <p>
 *     参数：
 *         string  学校 app id  school_id
 *         int     班级 id      class_id
 *         string  学生姓名     student_name
 *         string  手机         mobile
 *         string  密码         password
 *     返回值 UsersShowAuditStudentInfoResponse（新的审核）
 * <p/>
 */
public class UsersCreateStudentAuditRequest extends InterfaceRequest<UsersShowAuditStudentInfoResponse> {

    private static final String TAG = UsersCreateStudentAuditRequest.class.getSimpleName();

    /**
     * The form is built by a static method because Java requires the super call to come first, so
     * instance methods cannot supply its arguments.
     */
    public UsersCreateStudentAuditRequest(String schoolId, int classId, String studentName, String mobile, String password,
                                          ResponseListener<UsersShowAuditStudentInfoResponse> l) {
        // No one is logged in while registering, so an error does not lead to the login screen.
        super(Method.POST, Constant.URL.usersCreateStudentAudit, createStudentAuditParams(schoolId, classId, studentName, mobile, password), false, l);
    }

    private static Map<String, String> createStudentAuditParams(String schoolId, int classId, String studentName, String mobile, String password) {
        // TreeMap keeps keys sorted, so the form is always sent in the order access_token,
        // class_id, come_from, mobile, password, school_id, student_name, whatever order the put
        // calls use.
        Map<String, String> params = new TreeMap<String, String>();
        // Read from the Common singleton when the request is constructed, not when it is sent, so
        // a token set later is not picked up.
        params.put("access_token", Common.getInstance().getAccessToken());
        params.put("come_from", "android");
        params.put("school_id", schoolId);
        // Sent as a decimal string; 42 becomes "42".
        params.put("class_id", String.valueOf(classId));
        params.put("student_name", studentName);
        params.put("mobile", mobile);
        params.put("password", password);
        return params;
    }

    @Override
    protected Response<UsersShowAuditStudentInfoResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 support is required of every Java platform, so the catch branch below is not
            // expected to run.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowAuditStudentInfoResponse r = null;
            // An empty body leaves r null and falls through to the ParseError branch instead of
            // reaching checkError.
            if (!TextUtils.isEmpty(jsonString)) {
                r = new JsonUtil<UsersShowAuditStudentInfoResponse>().fromJson(jsonString, UsersShowAuditStudentInfoResponse.class.getName());
            }

            if (r != null) {
                // Runs only on a parsed object: a body that is valid JSON can still carry a server
                // error, which is returned as a CustomError and not as a success.
                CustomError error = checkError(r);
                return (error != null ? Response.error(error) : Response.success(r, HttpHeaderParser.parseCacheHeaders(response)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Logs the raw bytes decoded with the platform's default charset, since UTF-8 decoding
            // is the step that failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
