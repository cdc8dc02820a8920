/*
 * Posts an edit of one student footprint entry and maps the JSON reply to a
 * UsersUpdateStudentFootprintResponse. The constructor rearranges its arguments into
 * RequestUtil.messageEditParams. parseNetworkResponse decodes the body as UTF-8 and parses it with
 * JsonUtil. A failure found by checkError becomes a Volley error. A good reply becomes a success
 * whose cache entry comes from HttpHeaderParser, so it follows the server's caching headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersUpdateStudentFootprintResponse;

/**
 * 学生动态更新
 *
 */
public class UsersUpdateStudentFootprintRequest extends InterfaceRequest<UsersUpdateStudentFootprintResponse> {

	private static final String TAG = UsersUpdateStudentFootprintRequest.class
			.getSimpleName();

	/**
	 * Posts an edit of one student footprint. The argument order differs from messageEditParams:
	 * commentCount moves from second place to fourth, so check the order when adding parameters.
	 */
	public UsersUpdateStudentFootprintRequest(int studentFootprintId,
			int commentCount,
			String comment, String detail, String recordType,
			ResponseListener<UsersUpdateStudentFootprintResponse> responseListener) {
		// The footprint id, comment, detail, comment count and record type are passed to
		// messageEditParams in that order, and the listener goes straight to the superclass.
		super(Method.POST, "users/update_student_footprint.honggu", RequestUtil
				.messageEditParams(studentFootprintId, comment, detail, commentCount,
                        recordType), responseListener);
	}

	@Override
	protected Response<UsersUpdateStudentFootprintResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<UsersUpdateStudentFootprintResponse> req;
		try {
			String jsonString = new String(response.data, "UTF-8");
			// Logged at info level, where the leave and password requests use debug.
			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersUpdateStudentFootprintResponse resultResponse = null;
			// An empty body skips parsing and falls to the ParseError branch.
			if (!TextUtils.isEmpty(jsonString))
				resultResponse = (UsersUpdateStudentFootprintResponse) new JsonUtil<UsersUpdateStudentFootprintResponse>()
						.fromJson(jsonString,
								UsersUpdateStudentFootprintResponse.class.getName());
			if (resultResponse != null) {
				// A server-reported error is returned before any success is built, so no cache
				// entry is made for it.
				CustomError error = checkError(resultResponse);
				if (error != null) {
					return Response.error(error);
				} else {
					// The cache entry is derived only from the response headers, with no forced
					// expiry.
					req = Response.success(resultResponse,
							HttpHeaderParser.parseCacheHeaders(response));
					return req;
				}

			} else {
				// if can not convert the json object .
				req = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
				// Also reached when JsonUtil returns null for a non-empty body that it cannot map.
				return req;
			}

		} catch (UnsupportedEncodingException e) {
			// Logs the raw bytes with the default charset after UTF-8 decoding failed.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}

	}

}
