/*
 * Sends a teacher phrase to the server with a POST and turns the JSON reply into a
 * UsersCreateTeacherPhraseResponse. The constructor hands the method, the endpoint and the
 * parameters from RequestUtil.phraseParams to InterfaceRequest. Volley later passes the raw reply
 * to parseNetworkResponse, which decodes and maps it, then returns either the object or an error.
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
import net.pellato.android.duxue.entity.response.UsersCreateTeacherPhraseResponse;

public class UsersCreateTeacherPhraseRequest extends InterfaceRequest<UsersCreateTeacherPhraseResponse> {

	private static final String TAG = UsersCreateTeacherPhraseRequest.class.getSimpleName();

	public UsersCreateTeacherPhraseRequest(String phrase, ResponseListener<UsersCreateTeacherPhraseResponse> responseListener) {
		super(Request.Method.POST, "users/create_teacher_phrase.honggu", RequestUtil.phraseParams(phrase), responseListener);
	}

	@Override
	protected Response<UsersCreateTeacherPhraseResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever charset the reply headers declare.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersCreateTeacherPhraseResponse usersBodyResponse = null;
			// An empty body skips parsing, leaves the result null and so ends in the ParseError
			// branch below.
			if (!TextUtils.isEmpty(jsonString)) {
				usersBodyResponse = new JsonUtil<UsersCreateTeacherPhraseResponse>().fromJson(jsonString, UsersCreateTeacherPhraseResponse.class.getName());
			}
			if (null != usersBodyResponse) {
				// A reply can parse cleanly and still report a failure; the inherited checkError
				// decides that, and a non-null result is returned instead of success.
				CustomError error = checkError(usersBodyResponse);
				if (null != error) {
					return Response.error(error);
				} else {
					// The cache entry is parsed from the reply's HTTP headers, so caching follows
					// what the server sends.
					return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

}
