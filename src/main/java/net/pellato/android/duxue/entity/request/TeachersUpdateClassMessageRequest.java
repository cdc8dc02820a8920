/*
 * Posts a teacher's edit of an existing class post, with the endpoint fixed by the constructor
 * used. The four-text-argument form targets teachers/update_class_message.honggu through
 * RequestUtil.messageAttachEditParams. The form that also takes start time, end time and address
 * targets teachers/update_class_activity.honggu through RequestUtil.updateAltParams. Both forms
 * read the reply as TeachersCreateClassMessageResponse and share one parseNetworkResponse, which
 * decodes the body as UTF-8, parses it with JsonUtil and runs it through checkError before
 * returning it.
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
import net.pellato.android.duxue.entity.response.TeachersCreateClassMessageResponse;

public class TeachersUpdateClassMessageRequest extends InterfaceRequest<TeachersCreateClassMessageResponse> {

	private static final String logTag = TeachersUpdateClassMessageRequest.class.getSimpleName();

	/**
	 * The listener is taken as a raw ResponseListener, so the compiler does not tie its type to
	 * TeachersCreateClassMessageResponse.
	 */
	public TeachersUpdateClassMessageRequest(int id, String type, String title, String content,
												  ResponseListener listener) {
		super(Request.Method.POST, "teachers/update_class_message.honggu", RequestUtil.messageAttachEditParams(id, type, title, content), listener);
	}

	/**
	 * Supplying the three time and place arguments switches the request to the activity endpoint;
	 * this form never reaches the plain message endpoint.
	 */
	public TeachersUpdateClassMessageRequest(int id, String type, String title, String content, String startTime, String endTime, String address,
												  ResponseListener listener) {
		super(Request.Method.POST, "teachers/update_class_activity.honggu", RequestUtil.updateAltParams(id, type, title, content, startTime, endTime, address), listener);
	}

	@Override
	protected Response<TeachersCreateClassMessageResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			TeachersCreateClassMessageResponse entry = null;
			// An empty body leaves entry null, which leads to the ParseError branch below rather
			// than to checkError.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<TeachersCreateClassMessageResponse> util = new JsonUtil<TeachersCreateClassMessageResponse>();
				entry = util.fromJson(jsonString,TeachersCreateClassMessageResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				// checkError inspects the parsed entry, and any CustomError it returns replaces
				// the success result.
				if (error != null) {
					return Response.error(error);
				} else {
					// The cache entry comes from the server's own headers through
					// HttpHeaderParser.parseCacheHeaders.
					return Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The logged body is decoded with the platform default charset, since new
			// String(byte[]) is given no charset.
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
