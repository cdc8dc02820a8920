/*
 * Posts one health card item for a student and maps the JSON reply to a
 * UsersUpdateStudentHealthCardResponse. The item fields and the total go through
 * RequestUtil.studentMedicalParams. parseNetworkResponse decodes the body as UTF-8, parses it with
 * JsonUtil, and turns a failure from checkError into a Volley error. A good reply becomes a
 * success whose cache entry HttpHeaderParser takes from the response headers.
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
import net.pellato.android.duxue.entity.response.UsersUpdateStudentHealthCardResponse;

public class UsersUpdateStudentHealthCardRequest extends
		InterfaceRequest<UsersUpdateStudentHealthCardResponse> {

	private static final String TAG = UsersUpdateStudentHealthCardRequest.class.getSimpleName();

	public UsersUpdateStudentHealthCardRequest(int studentId,
			String item,
			int itemIndex, String itemName, String itemResult, String itemUnit,
			String itemState, int total,
			ResponseListener<UsersUpdateStudentHealthCardResponse> responseListener) {
		// Arguments are forwarded in constructor order; since several are Strings, a reordering
		// here would compile but send values under the wrong parameters.
		super(Method.POST, "users/update_student_healthcard.honggu",
				RequestUtil.studentMedicalParams(
						studentId, item, itemIndex, itemName,
						itemResult, itemUnit, itemState, total),
				responseListener);
	}

	@Override
	protected Response<UsersUpdateStudentHealthCardResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<UsersUpdateStudentHealthCardResponse> req;
		try {
			String jsonString = new String(response.data, "UTF-8");
			// Info-level log of the full reply body.
			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersUpdateStudentHealthCardResponse resultResponse = null;
			// An empty body leaves the result null, which yields a ParseError.
			if (!TextUtils.isEmpty(jsonString))
				resultResponse = (UsersUpdateStudentHealthCardResponse) new JsonUtil<UsersUpdateStudentHealthCardResponse>()
						.fromJson(jsonString,
								UsersUpdateStudentHealthCardResponse.class.getName());
			if (resultResponse != null) {
				// A non-null CustomError ends parsing early and reaches the listener as an error.
				CustomError error = checkError(resultResponse);
				if (error != null) {
					return Response.error(error);
				} else {
					// Uses header-based cache metadata, so caching depends on what the server
					// sends.
					req = Response.success(resultResponse,
							HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// if can not convert the json object .
				req = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
			return req;
		} catch (UnsupportedEncodingException e) {
			// Logs the raw body with the platform default charset because UTF-8 decoding failed.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
