/*
 * Posts a new status for a school student audit record to
 * users/update_school_student_audit.honggu, with the id and status packed by
 * RequestUtil.statusParams. The reply is read as CreateSchoolTeacherAuditResponse, the same type
 * the teacher audit request uses. parseNetworkResponse decodes it as UTF-8, parses it with
 * JsonUtil and passes it through InterfaceRequest.checkError to produce a Volley success or error.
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
import net.pellato.android.duxue.entity.response.CreateSchoolTeacherAuditResponse;

public class UpdateSchoolStudentAuditRequest extends InterfaceRequest<CreateSchoolTeacherAuditResponse> {

	private static final String logTag = UpdateSchoolStudentAuditRequest.class.getSimpleName();

	/**
	 * Neither id nor status is range-checked here, so any int value reaches statusParams.
	 */
	public UpdateSchoolStudentAuditRequest(int id, int status,ResponseListener<CreateSchoolTeacherAuditResponse> listener) {
		super(Request.Method.POST, "users/update_school_student_audit.honggu", RequestUtil.statusParams(id,status), listener);
	}

	@Override
	protected Response<CreateSchoolTeacherAuditResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			CreateSchoolTeacherAuditResponse entry = null;
			// An empty body is not parsed; entry stays null and the caller gets a ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<CreateSchoolTeacherAuditResponse> util = new JsonUtil<CreateSchoolTeacherAuditResponse>();
				entry = util.fromJson(jsonString,CreateSchoolTeacherAuditResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				// A reply that parses can still fail: a non-null CustomError from checkError is
				// delivered instead of the entry.
				if (error != null) {
					return Response.error(error);
				} else {
					// The cache entry is derived from the server's HTTP headers by
					// HttpHeaderParser.parseCacheHeaders.
					return Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The warning decodes the body with the platform default charset, because no charset
			// is passed.
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
