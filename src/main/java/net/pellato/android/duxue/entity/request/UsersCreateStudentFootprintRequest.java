/*
 * Posts a student footprint entry to users/create_student_footprint.honggu, with type, id, content
 * and attachment packed by RequestUtil.studentNoteParams. parseNetworkResponse decodes the reply
 * as UTF-8 and parses it into UsersCreateStudentFootprintResponse with JsonUtil.
 * InterfaceRequest.checkError then decides whether the listener receives an error or the entry
 * with cache headers derived from the response.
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
import net.pellato.android.duxue.entity.response.UsersCreateStudentFootprintResponse;

public class UsersCreateStudentFootprintRequest extends InterfaceRequest<UsersCreateStudentFootprintResponse> {

	private static final String logTag = UsersCreateStudentFootprintRequest.class.getSimpleName();

	/**
	 * type and id are adjacent ints, so callers must keep that order; the compiler cannot catch
	 * swapped values, and attachment is passed on as a plain string.
	 */
	public UsersCreateStudentFootprintRequest(int type,int id,String content,String attachment,ResponseListener<UsersCreateStudentFootprintResponse> listener) {
		super(Request.Method.POST, "users/create_student_footprint.honggu", RequestUtil.studentNoteParams(type, id, content, attachment), listener);
	}

	@Override
	protected Response<UsersCreateStudentFootprintResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			UsersCreateStudentFootprintResponse entry = null;
			// An empty body leaves entry null, and the listener gets "can not convert respond
			// data.".
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<UsersCreateStudentFootprintResponse> util = new JsonUtil<UsersCreateStudentFootprintResponse>();
				entry = util.fromJson(jsonString,UsersCreateStudentFootprintResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				// Even after a successful parse, a non-null CustomError from checkError is
				// delivered instead of the entry.
				if (error != null) {
					return Response.error(error);
				} else {
					// Whether this result is cached depends on the server's headers, as read by
					// HttpHeaderParser.parseCacheHeaders.
					return Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The body is decoded with the platform default charset for this warning, because new
			// String(byte[]) takes no charset.
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
