/*
 * Fetches an upload token from the server with a GET, parameterised by a file extension, and maps
 * the JSON reply to UsersGetFlipUploadTokenResponse. The caller gets the token object only after
 * checkError accepts it. Empty or unmappable replies become ParseErrors.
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
import net.pellato.android.duxue.entity.response.UsersGetFlipUploadTokenResponse;

public class UsersGetFlipUploadTokenRequest extends InterfaceRequest<UsersGetFlipUploadTokenResponse> {

	private static final String TAG = UsersGetFlipUploadTokenRequest.class.getSimpleName();

	public UsersGetFlipUploadTokenRequest(String ext, ResponseListener<UsersGetFlipUploadTokenResponse> responseListener) {
		// Uses GET, unlike the create and destroy requests; RequestUtil.extParams turns the ext
		// value into parameters.
		super(Request.Method.GET, "users/get_flipupload_token.honggu", RequestUtil.extParams(ext), responseListener);
	}

	@Override
	protected Response<UsersGetFlipUploadTokenResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// The full reply text is handed to LogUtil.debug before it is parsed.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersGetFlipUploadTokenResponse usersBodyResponse = null;
			if (!TextUtils.isEmpty(jsonString)) {
				usersBodyResponse = new JsonUtil<UsersGetFlipUploadTokenResponse>().fromJson(jsonString, UsersGetFlipUploadTokenResponse.class.getName());
			}
			if (null != usersBodyResponse) {
				CustomError error = checkError(usersBodyResponse);
				if (null != error) {
					return Response.error(error);
				} else {
					// HttpHeaderParser.parseCacheHeaders reads caching headers such as
					// Cache-Control and ETag from the reply, so how long a cached token lasts
					// follows the server's headers.
					return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			// Returning a ParseError that carries the exception lets error handlers tell a decode
			// failure apart from a CustomError produced by checkError.
			return Response.error(new ParseError(e));
		}
	}

}
