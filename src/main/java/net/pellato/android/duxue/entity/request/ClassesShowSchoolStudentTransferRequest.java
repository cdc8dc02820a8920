/*
 * Fetches one student's school transfer data over GET by student id and parses it into
 * ClassesShowSchoolStudentTransferListResponse, the same type the list request uses. When the
 * reply has a positive update_time and is_sync 0, the previously cached JSON is kept with only
 * those two fields refreshed. It is then reparsed for the listener and stored as the cache body.
 * Other successful replies are cached as received. Empty or unmappable bodies end as a ParseError,
 * and replies flagged by checkError end as a CustomError.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolStudentTransferListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesShowSchoolStudentTransferRequest extends
		InterfaceRequest<ClassesShowSchoolStudentTransferListResponse> {
	private static final String TAG = ClassesShowSchoolStudentTransferRequest.class.getSimpleName();

	/**
	 * 获取本学校转班列表
	 * 
	 * @param studentId
	 *            学生ID
	 * @param listener
	 */
	public ClassesShowSchoolStudentTransferRequest(int studentId,
			ResponseListener<ClassesShowSchoolStudentTransferListResponse> listener) {
		// studentId reaches the server only through RequestUtil.studentUpdateAltParams.
		// getCacheKey is not overridden here, so the key is the inherited one, with no user or
		// client id appended.
		super(Method.GET, "classes/show_school_student_transfer.honggu",
				RequestUtil.studentUpdateAltParams(studentId), listener);
	}

	@Override
	protected Response<ClassesShowSchoolStudentTransferListResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<ClassesShowSchoolStudentTransferListResponse> result;
		try {
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ClassesShowSchoolStudentTransferListResponse entity = null;
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ClassesShowSchoolStudentTransferListResponse> jsonUtil = new JsonUtil<ClassesShowSchoolStudentTransferListResponse>();
				entity = jsonUtil.fromJson(jsonString, ClassesShowSchoolStudentTransferListResponse.class.getName());
			}

			if (entity != null) {
				CustomError error = checkError(entity);
				if (error != null) {
					result = Response.error(error);
				} else {
					// Example: update_time 1500 with is_sync 0 goes through the merge; update_time
					// 0 or is_sync 1 caches the reply unchanged.
					if (entity.getUpdateTime() > 0 && entity.getIsSync() == 0) {
						// 未同步时用缓存数据覆盖最后更新时间
						JSONObject responseJSON = getCachedJson();
						// With no cached JSON to merge into, the fresh entity is cached as in the
						// else branch.
						if (responseJSON == null) {
							result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
						} else {
							try {
								responseJSON.put("update_time", entity.getUpdateTime());
								responseJSON.put("is_sync", entity.getIsSync());
								// The merged body replaces the network body in the cache entry,
								// while status, headers, notModified and network time are copied
								// from the real response. A charset failure in getBytes falls to
								// the outer catch as a ParseError.
								NetworkResponse cachedResponse = new NetworkResponse(response.statusCode,
										responseJSON.toString().getBytes("utf-8"), response.headers, response.notModified,
										response.networkTimeMs);

								// The listener receives the reparsed merged data, matching what is
								// cached.
								JsonUtil<ClassesShowSchoolStudentTransferListResponse> jsonUtil = new JsonUtil<ClassesShowSchoolStudentTransferListResponse>();
								entity = jsonUtil.fromJson(responseJSON.toString(),
										ClassesShowSchoolStudentTransferListResponse.class.getName());

								result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(cachedResponse, 100L));
							} catch (JSONException e) {
								// On a failed put, the entity parsed from the network is
								// delivered, and the cache takes responseJSON as the puts left it.
								Logger.e(e, "parseNetworkResponse");
								NetworkResponse cachedResponse = new NetworkResponse(response.statusCode,
										responseJSON.toString().getBytes("utf-8"), response.headers, response.notModified,
										response.networkTimeMs);
								result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(cachedResponse, 100L));
							}
						}
					} else {
						result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
					}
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
