/*
 * Posts the logout call and maps the JSON reply to a UsersCreateUserPlatformResponse, a response
 * type shared with another request. Its parameters come from RequestUtil.accessBare2Params, which
 * takes no arguments here. parseNetworkResponse decodes the body as UTF-8, parses it with
 * JsonUtil, and turns a failure from checkError into a Volley error. A good reply succeeds with
 * the cache entry that HttpHeaderParser builds from the response headers.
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
import net.pellato.android.duxue.entity.response.UsersCreateUserPlatformResponse;

/**
 * 登出
 * 
 */
public class UsersUserLogoutRequest extends InterfaceRequest<UsersCreateUserPlatformResponse> {

	private static final String TAG = UsersUserLogoutRequest.class
			.getSimpleName();

	public UsersUserLogoutRequest(
			ResponseListener<UsersCreateUserPlatformResponse> responseListener) {
		// No caller data goes into the body; only the parameters built by accessBare2Params are
		// sent.
		super(Method.POST, "users/user_loginout.honggu",
				RequestUtil.accessBare2Params(), responseListener);
	}

	@Override
	protected Response<UsersCreateUserPlatformResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<UsersCreateUserPlatformResponse> req;
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.d(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersCreateUserPlatformResponse resultResponse = null;
			// An empty reply skips parsing and ends as a ParseError.
			if (!TextUtils.isEmpty(jsonString))
				resultResponse = (UsersCreateUserPlatformResponse) new JsonUtil<UsersCreateUserPlatformResponse>()
						.fromJson(jsonString,
								UsersCreateUserPlatformResponse.class.getName());
			if (resultResponse != null) {
				// An error reported in the JSON is returned as is and overrides the HTTP status.
				CustomError error = checkError(resultResponse);
				if (error != null) {
					return Response.error(error);
				} else {
					// Cache metadata comes from the headers, so nothing forces this reply into the
					// cache.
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
			// The raw bytes are logged with the default charset because UTF-8 decoding failed.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
