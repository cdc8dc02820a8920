/*
 * Asks the server to create a picture verification code by posting to
 * users/create_picture_verify_code.honggu. parseNetworkResponse decodes the reply as UTF-8 and
 * parses it into UsersCreatePictureVerifyCodeResponse with JsonUtil. InterfaceRequest.checkError
 * then decides whether the listener gets an error or the entry with cache headers taken from the
 * server's response.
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
import net.pellato.android.duxue.entity.response.UsersCreatePictureVerifyCodeResponse;

public class UsersCreatePictureVerifyCodeRequest extends InterfaceRequest<UsersCreatePictureVerifyCodeResponse> {

	private static final String logTag = UsersCreatePictureVerifyCodeRequest.class.getSimpleName();


	public UsersCreatePictureVerifyCodeRequest( ResponseListener<UsersCreatePictureVerifyCodeResponse> listener) {
		// This uses the InterfaceRequest constructor that takes an extra boolean and passes false;
		// the caller supplies no parameters, so only what RequestUtil.deviceTokenParams builds is
		// sent.
		super(Request.Method.POST, "users/create_picture_verify_code.honggu", RequestUtil.deviceTokenParams(), false, listener);
	}

	@Override
	protected Response<UsersCreatePictureVerifyCodeResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			UsersCreatePictureVerifyCodeResponse entry = null;
			// With an empty body no parse is attempted; entry stays null and a ParseError follows.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<UsersCreatePictureVerifyCodeResponse> util = new JsonUtil<UsersCreatePictureVerifyCodeResponse>();
				entry = util.fromJson(jsonString,UsersCreatePictureVerifyCodeResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				// Any CustomError that checkError finds in the parsed entry is returned in place
				// of it.
				if (error != null) {
					return Response.error(error);
				} else {
					// HttpHeaderParser.parseCacheHeaders builds the cache entry from the server's
					// headers.
					return Response.success(entry, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// For this warning the body is decoded with the platform default charset, since no
			// charset is passed.
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
