/*
 * Requests the user list for one class message and type over GET and parses the UTF-8 reply into a
 * ClassesShowClassMessageUserListResponse. An empty or unmappable body becomes a ParseError, and a
 * reply flagged by the inherited checkError becomes that CustomError. Any other entity is
 * delivered with a cache entry from ForceCacheHttpHeaderParser.buildForceCacheEntry.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageUserListResponse;

public class ClassesShowClassMessageUserListRequest extends InterfaceRequest<ClassesShowClassMessageUserListResponse> {
	private static final String TAG = ClassesShowClassMessageUserListRequest.class.getSimpleName();

	public ClassesShowClassMessageUserListRequest(int messageId, int type,
			ResponseListener<ClassesShowClassMessageUserListResponse> listener) {
		// messageId and type reach the server only through the query from
		// RequestUtil.showClassMessageUserListParams.
		super(Method.GET, "classes/show_class_message_user_list.honggu",
				RequestUtil.showClassMessageUserListParams(messageId, type), listener);
	}

	@Override
	protected Response<ClassesShowClassMessageUserListResponse> parseNetworkResponse(NetworkResponse response) {
		Response<ClassesShowClassMessageUserListResponse> result;
		try {
			// A charset failure here is caught below and logged with the body decoded in the
			// platform default charset.
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ClassesShowClassMessageUserListResponse entity = null;
			// Skipping the parse on an empty string leaves entity null, which is then reported as
			// a ParseError.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ClassesShowClassMessageUserListResponse> jsonUtil = new JsonUtil<ClassesShowClassMessageUserListResponse>();
				entity = jsonUtil.fromJson(jsonString, ClassesShowClassMessageUserListResponse.class.getName());
			}

			if (entity != null) {
				// A parsed reply can still be a server-side failure; checking after parsing lets
				// the listener tell it apart from a malformed body.
				CustomError error = checkError(entity);
				if (error != null) {
					result = Response.error(error);
				} else {
					result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
				}
			} else {
				result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
