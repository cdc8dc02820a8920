/*
 * Submits a student health log entry, given as a single detail string, with a POST and maps the
 * reply to UsersInsertStudentHealthLogResponse. Volley calls parseNetworkResponse off the main
 * thread. That method decodes, logs, maps and checks the reply, and returns a Response carrying
 * either the object or an error.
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
import net.pellato.android.duxue.entity.response.UsersInsertStudentHealthLogResponse;

public class UsersInsertStudentHealthLogRequest extends InterfaceRequest<UsersInsertStudentHealthLogResponse> {

	private static final String TAG = UsersInsertStudentHealthLogRequest.class.getSimpleName();

	public UsersInsertStudentHealthLogRequest(String detail, ResponseListener<UsersInsertStudentHealthLogResponse> responseListener) {
		super(Request.Method.POST, "users/insert_student_healthlog.honggu", RequestUtil.detailParams(detail), responseListener);
	}

	@Override
	protected Response<UsersInsertStudentHealthLogResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersInsertStudentHealthLogResponse usersBodyResponse = null;
			// Trace: a body of "" leaves usersBodyResponse null and leads to the ParseError below;
			// a non-empty JSON body is mapped and then checked.
			if (!TextUtils.isEmpty(jsonString)) {
				usersBodyResponse = new JsonUtil<UsersInsertStudentHealthLogResponse>().fromJson(jsonString, UsersInsertStudentHealthLogResponse.class.getName());
			}
			if (null != usersBodyResponse) {
				// The request succeeds only when checkError returns null.
				CustomError error = checkError(usersBodyResponse);
				if (null != error) {
					return Response.error(error);
				} else {
					// The result and the header-derived cache entry are returned together, so
					// Volley can both deliver the result and cache the reply.
					return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			// A decode failure is reported as a ParseError with the original exception attached.
			return Response.error(new ParseError(e));
		}
	}

}
