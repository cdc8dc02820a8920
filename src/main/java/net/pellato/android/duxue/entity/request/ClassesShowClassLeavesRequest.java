/*
 * Requests one page of a class's leave notices over GET and parses the UTF-8 reply into a
 * ClassesShowClassLeavesResponse. An empty or unmappable body gives a ParseError, and a reply
 * flagged by the inherited checkError gives that CustomError. Successes are cached with Volley's
 * HttpHeaderParser.parseCacheHeaders, so freshness follows the server's own cache headers rather
 * than a forced entry.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassLeavesResponse;

public class ClassesShowClassLeavesRequest extends InterfaceRequest<ClassesShowClassLeavesResponse> {
	private static final String TAG = ClassesShowClassLeavesRequest.class.getSimpleName();

	/**
	 * 获取班级请假通知
	 */
	public ClassesShowClassLeavesRequest(int page, int pageSize, int classId, int type,
			ResponseListener<ClassesShowClassLeavesResponse> listener) {
		// page, pageSize, classId and type reach the server only through the query built by
		// RequestUtil.classStatusPageParams; the request stores none of them.
		super(Method.GET, "students/show_class_leaves.honggu",
				RequestUtil.classStatusPageParams(page, pageSize, classId, type), listener);
	}

	@Override
	protected Response<ClassesShowClassLeavesResponse> parseNetworkResponse(NetworkResponse response) {
		Response<ClassesShowClassLeavesResponse> result;
		try {
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.d(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ClassesShowClassLeavesResponse entity = null;
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ClassesShowClassLeavesResponse> jsonUtil = new JsonUtil<ClassesShowClassLeavesResponse>();
				entity = jsonUtil.fromJson(jsonString, ClassesShowClassLeavesResponse.class.getName());
			}

			if (entity != null) {
				CustomError error = checkError(entity);
				if (error != null) {
					result = Response.error(error);
				} else {
					// parseCacheHeaders returns null when the reply says no-cache or no-store, and
					// Volley then stores nothing for this request.
					result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				// Reached for an empty body, or whenever fromJson yields null for text it cannot
				// map.
				result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			result = Response.error(new ParseError(e));
		}
		return result;
	}

}
