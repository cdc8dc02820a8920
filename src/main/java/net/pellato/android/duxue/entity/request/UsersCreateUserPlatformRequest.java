/*
 * Registers a platform value for a user id with a POST and maps the JSON reply to
 * UsersCreateUserPlatformResponse. Unlike the phrase requests, the constructor passes an extra
 * false argument through the five-argument InterfaceRequest constructor. Parsing then follows the
 * same sequence: decode, map, check, deliver.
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
import net.pellato.android.duxue.entity.response.UsersCreateUserPlatformResponse;

public class UsersCreateUserPlatformRequest extends InterfaceRequest<UsersCreateUserPlatformResponse> {

	private static final String TAG = UsersCreateUserPlatformRequest.class.getSimpleName();

	public UsersCreateUserPlatformRequest(String userId, String platform, ResponseListener<UsersCreateUserPlatformResponse> responseListener) {
		// Parameters come from RequestUtil.platformParams; the false flag is interpreted by
		// InterfaceRequest.
		super(Request.Method.POST, "users/create_user_platform.honggu", RequestUtil.platformParams(userId, platform), false, responseListener);
	}

	@Override
	protected Response<UsersCreateUserPlatformResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersCreateUserPlatformResponse usersBodyResponse = null;
			if (!TextUtils.isEmpty(jsonString)) {
				// JsonUtil receives the class name as a string, taken through getName, so renaming
				// or moving the response class keeps this call in step.
				usersBodyResponse = new JsonUtil<UsersCreateUserPlatformResponse>().fromJson(jsonString, UsersCreateUserPlatformResponse.class.getName());
			}
			// A null here means either an empty body or text that JsonUtil could not map; both
			// cases report the same ParseError.
			if (null != usersBodyResponse) {
				CustomError error = checkError(usersBodyResponse);
				if (null != error) {
					return Response.error(error);
				} else {
					return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// This exception comes from the UTF-8 decode above; before the error is returned, the
			// body is logged using the default charset.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

}
