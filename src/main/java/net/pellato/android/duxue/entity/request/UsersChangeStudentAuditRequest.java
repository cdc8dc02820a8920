/*
 * Posts a student audit change to users/change_student_audit.honggu, with status, student id and
 * teacher id packed by RequestUtil.auditParams. The reply is decoded as UTF-8 and parsed into
 * UsersChangeStudentAuditResponse with JsonUtil. InterfaceRequest.checkError then decides whether
 * the listener gets an error or the parsed entry with cache headers taken from the response.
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
import net.pellato.android.duxue.entity.response.UsersChangeStudentAuditResponse;

public class UsersChangeStudentAuditRequest extends InterfaceRequest<UsersChangeStudentAuditResponse> {

	private static final String logTag = UsersChangeStudentAuditRequest.class.getSimpleName();

	/**
	 * All three arguments are plain ints, so callers must keep the order status, studentId,
	 * teacherId; the compiler cannot catch swapped ids.
	 */
	public UsersChangeStudentAuditRequest(int status,int studentId,int teacherId,ResponseListener<UsersChangeStudentAuditResponse> listener) {
		super(Request.Method.POST, "users/change_student_audit.honggu", RequestUtil.auditParams(status, studentId, teacherId), listener);
	}

	@Override
	protected Response<UsersChangeStudentAuditResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			UsersChangeStudentAuditResponse entry = null;
			// An empty body leaves entry null, and the method returns a ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<UsersChangeStudentAuditResponse> util = new JsonUtil<UsersChangeStudentAuditResponse>();
				entry = util.fromJson(jsonString,UsersChangeStudentAuditResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				// A non-null CustomError from checkError takes the place of the parsed entry.
				if (error != null) {
					return Response.error(error);
				} else {
					// HttpHeaderParser.parseCacheHeaders derives the cache entry from the server's
					// HTTP headers.
					return Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// For this warning the body is decoded with the platform default charset, because no
			// charset is given.
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
