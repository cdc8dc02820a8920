/*
 * Requests one page of a class's message list over GET and parses the UTF-8 reply into a
 * ClassesShowClassMessagesResponse. Volley runs the parsing on a worker thread. The result is a
 * ParseError for an empty or unmappable body, or the inherited checkError's CustomError for a
 * flagged reply. Otherwise it is a success carrying a cache entry from
 * ForceCacheHttpHeaderParser.buildForceCacheEntry.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassMessagesResponse;

public class ClassesShowClassMessagesListRequest extends InterfaceRequest<ClassesShowClassMessagesResponse> {
	private static final String TAG = ClassesShowClassMessagesListRequest.class.getSimpleName();

	/**
	 * 获取班级消息列表
	 */
	public ClassesShowClassMessagesListRequest(int classId, int page, int pageSize,
			ResponseListener<ClassesShowClassMessagesResponse> listener) {
		// classId, page and pageSize are sent only through the query from
		// RequestUtil.classPageFilterParams.
		super(Method.GET, "classes/show_class_message_list.honggu",
				RequestUtil.classPageFilterParams(classId, page, pageSize), listener);
	}

	@Override
	protected Response<ClassesShowClassMessagesResponse> parseNetworkResponse(NetworkResponse response) {
		Response<ClassesShowClassMessagesResponse> result;
		try {
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ClassesShowClassMessagesResponse entity = null;
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ClassesShowClassMessagesResponse> jsonUtil = new JsonUtil<ClassesShowClassMessagesResponse>();
				entity = jsonUtil.fromJson(jsonString, ClassesShowClassMessagesResponse.class.getName());
			}

			// A null entity here means the body was empty or fromJson yielded nothing.
			if (entity != null) {
				CustomError error = checkError(entity);
				if (error != null) {
					result = Response.error(error);
				} else {
					// Only this branch attaches a cache entry, so error replies are never cached.
					result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
				}
			} else {
				result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// Logging decodes the body with the platform default charset, since the UTF-8 decode
			// is what failed.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			result = Response.error(new ParseError(e));
		}
		return result;
	}
}
