/*
 * Fetches a class's teacher messages with a GET to
 * teachers/show_class_teacher_message_list.honggu, sending the class id and tag through
 * RequestUtil.classPageCountParams. Volley hands the reply to parseNetworkResponse, which decodes
 * the body as UTF-8, maps it onto TeachersShowTeacherMessagesResponse with JsonUtil, and then lets
 * InterfaceRequest.checkError choose between delivering an error and delivering the data with
 * cache headers taken from the server's response.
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
import net.pellato.android.duxue.entity.response.TeachersShowTeacherMessagesResponse;

public class TeachersShowTeacherMessageListRequest extends InterfaceRequest<TeachersShowTeacherMessagesResponse> {

	private static final String logTag = TeachersShowTeacherMessageListRequest.class.getSimpleName();

	public TeachersShowTeacherMessageListRequest(int classId, int tag, ResponseListener<TeachersShowTeacherMessagesResponse> listener) {
		super(Request.Method.GET, "teachers/show_class_teacher_message_list.honggu", RequestUtil.classPageCountParams(classId, tag), listener);
	}

	@Override
	protected Response<TeachersShowTeacherMessagesResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			TeachersShowTeacherMessagesResponse entry = null;
			// An empty body skips parsing, so entry stays null and the method ends in a
			// ParseError; for example a zero-byte reply decodes to "" and the listener receives
			// "can not convert respond data.".
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<TeachersShowTeacherMessagesResponse> util = new JsonUtil<TeachersShowTeacherMessagesResponse>();
				entry = util.fromJson(jsonString,TeachersShowTeacherMessagesResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				// A parsed entry can still be rejected: any CustomError that checkError returns
				// for it is delivered instead of the data.
				if (error != null) {
					return Response.error(error);
				} else {
					// HttpHeaderParser.parseCacheHeaders builds the cache entry from the server's
					// HTTP headers, so whether this result is cached depends on what the server
					// sends.
					return Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The warning decodes the body with the platform default charset, because new
			// String(byte[]) without a charset uses it.
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
