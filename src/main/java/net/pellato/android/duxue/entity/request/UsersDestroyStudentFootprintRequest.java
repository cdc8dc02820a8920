/*
 * Deletes a student footprint entry by id through a POST and reads back a generic ResultResponse
 * rather than a type made for this endpoint. The reply goes through the same sequence as the other
 * requests: UTF-8 decode, debug log, JSON mapping, server error check, then success or error.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class UsersDestroyStudentFootprintRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = UsersDestroyStudentFootprintRequest.class.getSimpleName();

	public UsersDestroyStudentFootprintRequest(int id, ResponseListener<ResultResponse> responseListener) {
		// RequestUtil.idParams builds the parameters from the single int id.
		super(Request.Method.POST, "users/destroy_student_footprint.honggu", RequestUtil.idParams(id), responseListener);
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {

		try {

			String jsonString = new String(response.data, "UTF-8");

			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ResultResponse usersBodyResponse = null;

			if (!TextUtils.isEmpty(jsonString)) {

				// ResultResponse is shared with other requests such as the login-name and SMS code
				// checks, so changing that class affects all of them.
				usersBodyResponse = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());

			}

			if (null != usersBodyResponse) {

				CustomError error = checkError(usersBodyResponse);

				if (null != error) {
					return Response.error(error);
				} else {
					// Success carries the header-derived cache entry, as most of the sibling
					// requests do.
					return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
				}

			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}

		} catch (UnsupportedEncodingException e) {

			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			// The exception itself becomes the ParseError cause, unlike the empty-reply branch,
			// which wraps a message-only Throwable.
			return Response.error(new ParseError(e));

		}

	}

}
