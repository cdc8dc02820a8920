/*
 * Posts a new status for a school teacher audit record to
 * users/update_school_teacher_audit.honggu, with id, status and type packed by
 * RequestUtil.auditStatusParams. parseNetworkResponse decodes the reply as UTF-8 and parses it
 * into CreateSchoolTeacherAuditResponse with JsonUtil. It then lets InterfaceRequest.checkError
 * decide whether the listener receives an error or the parsed entry.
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

public class UpdateSchoolTeacherAuditRequest extends InterfaceRequest<CreateSchoolTeacherAuditResponse> {

	private static final String logTag = UpdateSchoolTeacherAuditRequest.class.getSimpleName();

	/**
	 * Unlike the student audit call, this one also sends a type string, passed unchanged to
	 * auditStatusParams with id and status.
	 */
	public UpdateSchoolTeacherAuditRequest(int id, int status, String type,ResponseListener<CreateSchoolTeacherAuditResponse> listener) {
		super(Request.Method.POST, "users/update_school_teacher_audit.honggu", RequestUtil.auditStatusParams(id, status, type), listener);
	}

	@Override
	protected Response<CreateSchoolTeacherAuditResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			CreateSchoolTeacherAuditResponse entry = null;
			// An empty body means no parse is attempted, so entry remains null and a ParseError
			// follows.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<CreateSchoolTeacherAuditResponse> util = new JsonUtil<CreateSchoolTeacherAuditResponse>();
				entry = util.fromJson(jsonString,CreateSchoolTeacherAuditResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				// Any CustomError from checkError is returned instead of the parsed entry.
				if (error != null) {
					return Response.error(error);
				} else {
					// Cache behaviour follows the server's headers, as read by
					// HttpHeaderParser.parseCacheHeaders.
					return Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The body is decoded with the platform default charset for this warning, since new
			// String(byte[]) takes no charset.
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
