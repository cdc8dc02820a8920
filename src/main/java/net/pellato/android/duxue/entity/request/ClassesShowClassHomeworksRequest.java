/*
 * Requests a class's homework list over GET and parses the UTF-8 reply into a
 * ClassesShowClassHomeworksResponse. Volley runs parseNetworkResponse on a worker thread, and the
 * listener receives its result. An empty or unmappable body becomes a ParseError, and a reply
 * flagged by the inherited checkError becomes that CustomError. Any other entity succeeds with a
 * cache entry from ForceCacheHttpHeaderParser.buildForceCacheEntry.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksResponse;

public class ClassesShowClassHomeworksRequest extends InterfaceRequest<ClassesShowClassHomeworksResponse> {
	private static final String TAG = ClassesShowClassHomeworksRequest.class.getSimpleName();

	/**
	 * classId and updateTime reach the server only through the query built by
	 * RequestUtil.publicTimeParams; the request keeps neither as a field.
	 */
	public ClassesShowClassHomeworksRequest(String classId, long updateTime,
			ResponseListener<ClassesShowClassHomeworksResponse> listener) {
		super(Method.GET, "classes/show_class_homeworks.honggu",
				RequestUtil.publicTimeParams(classId, updateTime), listener);
	}

	@Override
	protected Response<ClassesShowClassHomeworksResponse> parseNetworkResponse(NetworkResponse response) {
		Response<ClassesShowClassHomeworksResponse> result;
		try {
			// Naming the charset is what makes UnsupportedEncodingException possible; the catch
			// below logs the body decoded with the platform default charset instead.
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ClassesShowClassHomeworksResponse entity = null;
			// An empty body leaves entity null, so it ends as a ParseError without reaching
			// checkError.
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ClassesShowClassHomeworksResponse> jsonUtil = new JsonUtil<ClassesShowClassHomeworksResponse>();
				entity = jsonUtil.fromJson(jsonString, ClassesShowClassHomeworksResponse.class.getName());
			}

			if (entity != null) {
				CustomError error = checkError(entity);
				if (error != null) {
					result = Response.error(error);
				} else {
					// Only this branch supplies a cache entry; the error results carry none, so
					// Volley caches nothing for them.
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
