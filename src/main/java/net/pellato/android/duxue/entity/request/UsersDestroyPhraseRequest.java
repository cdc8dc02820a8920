/*
 * Asks the server to delete a phrase identified by an integer id, using POST, and maps the JSON
 * reply to UsersDestroyPhraseResponse. Construction fixes the endpoint and the id parameters.
 * Volley then passes the reply to parseNetworkResponse, whose result is either a parsed object or
 * an error.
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
import net.pellato.android.duxue.entity.response.UsersDestroyPhraseResponse;

public class UsersDestroyPhraseRequest extends InterfaceRequest<UsersDestroyPhraseResponse> {

	private static final String TAG = UsersDestroyPhraseRequest.class.getSimpleName();

	public UsersDestroyPhraseRequest(int id, ResponseListener<UsersDestroyPhraseResponse> responseListener) {
		// The id goes through RequestUtil.phraseIdParams, not the idParams helper used by the
		// footprint deletion request.
		super(Request.Method.POST, "users/destroy_phrase.honggu", RequestUtil.phraseIdParams(id), responseListener);
	}

	@Override
	protected Response<UsersDestroyPhraseResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// Example: a reply with zero body bytes yields an empty string here, which skips
			// parsing and returns the "can not convert respond data." ParseError.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersDestroyPhraseResponse usersBodyResponse = null;
			if (!TextUtils.isEmpty(jsonString)) {
				usersBodyResponse = new JsonUtil<UsersDestroyPhraseResponse>().fromJson(jsonString, UsersDestroyPhraseResponse.class.getName());
			}
			if (null != usersBodyResponse) {
				// Error checking runs only after a successful parse, because checkError needs the
				// mapped object.
				CustomError error = checkError(usersBodyResponse);
				if (null != error) {
					return Response.error(error);
				} else {
					return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// ParseError wraps a Throwable that has a message, so error handlers can read a
				// cause text rather than finding no cause.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

}
