/*
 * Posts a class id, a student id, a leave type, a remark and a start and end time to the
 * create_proxy_student_leave endpoint, and reads the reply as a ClassesCreateStudentLeaveResponse.
 * The constructor passes the method, the path, the parameter map from
 * RequestUtil.studentLeaveParams and the listener to InterfaceRequest. Volley later calls
 * parseNetworkResponse with the reply. That method decodes the body as UTF-8, maps it with
 * JsonUtil and runs the inherited checkError. It returns either a success carrying the server's
 * HTTP cache headers or an error response, so a bad reply is reported through the response and is
 * not thrown.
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

public class ClassesCreateProxyStudentLeaveRequest extends InterfaceRequest<ClassesCreateStudentLeaveResponse> {
    private final static String TAG = ClassesCreateProxyStudentLeaveRequest.class.getSimpleName();
    public ClassesCreateProxyStudentLeaveRequest(int classId,
                                                 int studentId,
                                                 int leaveType,
                                                 String remark,
                                                 int startTime,
                                                 int endTime,
                                                 ResponseListener<ClassesCreateStudentLeaveResponse> listener) {
        // The six values reach studentLeaveParams in the order received. The path has no host, so
        // InterfaceRequest adds the rest of the address.
        super(Request.Method.POST,
                "students/create_proxy_student_leave.honggu",
                RequestUtil.studentLeaveParams(classId, studentId, leaveType, remark, startTime, endTime),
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

            // TextUtils.isEmpty treats an empty body as nothing to parse, so the object stays null
            // and reaches the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ClassesCreateStudentLeaveResponse> jsonUtil =
                        new JsonUtil<ClassesCreateStudentLeaveResponse>();
                // JsonUtil gets the target type as a class-name string, not as a Class object.
                classesCreateStudentLeaveResponse =
                        jsonUtil.fromJson(
                                jsonString,
                                ClassesCreateStudentLeaveResponse.class.getName());
            }

            // Null here covers both an empty body and a body for which JsonUtil returned null.
            if (classesCreateStudentLeaveResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(classesCreateStudentLeaveResponse);

                // A non-null CustomError from checkError overrides a parse that otherwise
                // succeeded.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {
                    // The cache entry follows the server's own HTTP cache headers, unlike the list
                    // and detail requests, which force a fixed entry.
                    result = Response.success(classesCreateStudentLeaveResponse,
                            HttpHeaderParser.parseCacheHeaders(response));

                }
            } else {

                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The raw bytes are logged with the platform default charset before the exception is
            // wrapped in a ParseError.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
