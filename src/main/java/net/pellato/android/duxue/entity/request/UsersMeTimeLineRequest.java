/*
 * Loads one page of a user's timeline with a GET and maps the reply to
 * UsersPublicTimeLineResponse. It differs from its siblings in caching: a successful result comes
 * with a cache entry built by ForceCacheHttpHeaderParser, not one parsed from the server's
 * headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;

public class UsersMeTimeLineRequest extends InterfaceRequest<UsersPublicTimeLineResponse> {

	private static final String TAG = UsersMeTimeLineRequest.class.getSimpleName();

	public UsersMeTimeLineRequest(int currentPage, int pageCount, int userId, ResponseListener<UsersPublicTimeLineResponse> responseListener) {
		// RequestUtil.studentPageCountParams combines currentPage, pageCount and userId, so all
		// three shape which page comes back.
		super(Request.Method.GET, "users/me_timeline.honggu", RequestUtil.studentPageCountParams(currentPage, pageCount, userId), responseListener);
	}

	@Override
	protected Response<UsersPublicTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersPublicTimeLineResponse usersBodyResponse = null;
			if (!TextUtils.isEmpty(jsonString)) {
				// An empty body leaves the result null and yields the ParseError below instead of
				// an empty timeline.
				usersBodyResponse = new JsonUtil<UsersPublicTimeLineResponse>().fromJson(jsonString, UsersPublicTimeLineResponse.class.getName());
			}
			if (null != usersBodyResponse) {
				CustomError error = checkError(usersBodyResponse);
				if (null != error) {
					return Response.error(error);
				} else {
					// buildForceCacheEntry receives the whole reply and the value 100L, so this
					// entry does not come from HttpHeaderParser.parseCacheHeaders as it does in
					// the other requests.
					return Response.success(usersBodyResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			// A decode failure returns a ParseError, and no cache entry is produced.
			return Response.error(new ParseError(e));
		}
	}

}
