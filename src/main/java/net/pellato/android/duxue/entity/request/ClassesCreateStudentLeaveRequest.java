/*
 * Creates a leave application through one of two POST endpoints and reads the reply as a
 * ClassesCreateStudentLeaveResponse. The overload without proxyId targets create_student_leave,
 * and the overload with proxyId targets create_proxy_student_leave. Both build an eighteen-slot
 * parameter map with RequestUtil.leaveApplyParams and pass it, with the listener, to
 * InterfaceRequest. Volley then calls parseNetworkResponse. It decodes the body as UTF-8, maps it
 * with JsonUtil and applies the inherited checkError. It returns a success with the server's cache
 * headers, or an error response for an empty or unmappable body or a business error.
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
import net.pellato.android.duxue.entity.response.ClassesCreateStudentLeaveResponse;

public class ClassesCreateStudentLeaveRequest extends InterfaceRequest<ClassesCreateStudentLeaveResponse> {
    private final static String TAG = ClassesCreateStudentLeaveRequest.class.getSimpleName();

    public ClassesCreateStudentLeaveRequest(String userId,
                                            String studentId,
                                            String classId,
                                            String gradeId,
                                            String schoolId,
                                            int leaveType,
                                            String remark,
                                            int startTime,
                                            int endTime,
                                            String parentPhone,
                                            int classArrangedStartTime,
                                            int classArrangedEndTime,
                                            int estimateLeaveTime,
                                            String leaveLetterUrl,
                                            String parentName,
                                            String classArrangeName,
                                            String teacherName,
                                            ResponseListener<ClassesCreateStudentLeaveResponse> listener) {
        // A null fills the leading argument of leaveApplyParams for the non-proxy
        // endpoint. The remaining values follow in the order received.
        super(Request.Method.POST,
                "students/create_student_leave.honggu",
                RequestUtil.leaveApplyParams(null,userId, studentId, classId, gradeId, schoolId, leaveType, remark, startTime,
                        endTime, parentPhone, classArrangedStartTime, classArrangedEndTime, estimateLeaveTime, leaveLetterUrl, parentName, classArrangeName, teacherName),
                listener
        );
    }

    /**
     * This overload is chosen when a proxyId is supplied. It has one more String parameter,
     * between schoolId and leaveType, so Java picks between the two overloads by argument count:
     * 19 arguments here, 18 in the other.
     */
    public ClassesCreateStudentLeaveRequest(String userId,
                                            String studentId,
                                            String classId,
                                            String gradeId,
                                            String schoolId,
                                            String proxyId,
                                            int leaveType,
                                            String remark,
                                            int startTime,
                                            int endTime,
                                            String parentPhone,
                                            int classArrangedStartTime,
                                            int classArrangedEndTime,
                                            int estimateLeaveTime,
                                            String leaveLetterUrl,
                                            String parentName,
                                            String classArrangeName,
                                            String teacherName,
                                            ResponseListener<ClassesCreateStudentLeaveResponse> listener) {
        // Here userId leads and proxyId fills the sixth slot of leaveApplyParams. So userId
        // through schoolId each sit one slot earlier than in the other overload, where null leads.
        // For example, schoolId is the sixth argument there and the fifth here.
        super(Request.Method.POST,
                "students/create_proxy_student_leave.honggu",
                RequestUtil.leaveApplyParams(userId, studentId, classId, gradeId, schoolId,proxyId, leaveType, remark, startTime,
                        endTime, parentPhone, classArrangedStartTime, classArrangedEndTime, estimateLeaveTime, leaveLetterUrl, parentName, classArrangeName, teacherName),
                listener
        );
    }

    @Override
    protected Response<ClassesCreateStudentLeaveResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesCreateStudentLeaveResponse> result = null;

        try {
            String jsonString =
                    new String(response.data,
                            "UTF-8");

            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesCreateStudentLeaveResponse classesCreateStudentLeaveResponse = null;

            // An empty decoded string skips parsing entirely, which leaves the response null.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ClassesCreateStudentLeaveResponse> jsonUtil =
                        new JsonUtil<ClassesCreateStudentLeaveResponse>();
                // JsonUtil receives the class name as a string. If it returns null, the same
                // ParseError path as an empty body follows.
                classesCreateStudentLeaveResponse =
                        jsonUtil.fromJson(
                                jsonString,
                                ClassesCreateStudentLeaveResponse.class.getName());
            }

            // Only a parsed object reaches the business-error check. Anything else becomes a
            // ParseError.
            if (classesCreateStudentLeaveResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(classesCreateStudentLeaveResponse);

                // checkError comes from InterfaceRequest. Its non-null result turns the parsed
                // reply into an error response.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {
                    // The cache entry is built from the server's HTTP cache headers, not forced.
                    result = Response.success(classesCreateStudentLeaveResponse,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // The ParseError wraps a plain Throwable whose message is the only detail the
                // error carries.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The decoding failure is returned as a ParseError, so the method always yields a
            // Response and never throws.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
