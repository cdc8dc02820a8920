/*
 * Posts a decision on one leave entry, with the leave id and the isAgree flag packed by
 * RequestUtil.leaveStatusParams, and maps the JSON reply to a ResultResponse. parseNetworkResponse
 * decodes the body as UTF-8 and parses it with JsonUtil. checkError turns a server-reported
 * failure into a Volley error. Success keeps the cache metadata that Volley's HttpHeaderParser
 * derives from the response headers, unlike the list requests, which force a cache entry.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class UsersUpdateLeaveRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = UsersUpdateLeaveRequest.class
			.getSimpleName();

	public UsersUpdateLeaveRequest(int leaveId,
			int isAgree,
			ResponseListener<ResultResponse> responseListener) {
		super(Method.POST, "students/update_leave.honggu", RequestUtil
				.leaveStatusParams(leaveId, isAgree), responseListener);
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<ResultResponse> req;
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.d(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			ResultResponse resultResponse = null;
			// An empty body skips parsing, so the null check below returns a ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				resultResponse = (ResultResponse) new JsonUtil<ResultResponse>()
						.fromJson(jsonString,
								ResultResponse.class.getName());
			}
			if (resultResponse != null) {
				// An error reported inside the JSON wins over the HTTP success; the listener gets
				// it as a Volley error.
				CustomError error = checkError(resultResponse);
				if (error != null) {
					return Response.error(error);
				} else {
					// parseCacheHeaders builds the cache entry from standard HTTP caching headers
					// only, so whether the reply is cached depends on the server.
					req = Response.success(resultResponse,
							HttpHeaderParser.parseCacheHeaders(response));
                    return req;
				}

			} else {
				// if can not convert the json object .
				req = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
				// A body that JsonUtil cannot map reaches this branch, the same as an empty one.
				return req;
			}

		} catch (UnsupportedEncodingException e) {
			// The log uses the platform default charset because UTF-8 decoding just failed.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}

	}

}
