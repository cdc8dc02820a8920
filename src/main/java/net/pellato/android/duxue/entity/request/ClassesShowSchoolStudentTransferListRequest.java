/*
 * Fetches classes/show_school_student_transfer_list.honggu over GET and parses the reply into a
 * ClassesShowSchoolStudentTransferListResponse. A reply with a positive update_time and is_sync 0
 * is not cached as sent. Instead, the JSON from getCachedJson gets just those two fields replaced,
 * is reparsed for the listener, and is stored as the new cache body. Other successful replies are
 * cached unchanged, and getCacheKey keeps entries apart per user and client id.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.ClassesShowSchoolStudentTransferListResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesShowSchoolStudentTransferListRequest extends
		InterfaceRequest<ClassesShowSchoolStudentTransferListResponse> {
	private static final String TAG = ClassesShowSchoolStudentTransferListRequest.class.getSimpleName();

	/**
	 * 显示学生本学校转班列表
	 * 
	 * @param listener
	 */
	public ClassesShowSchoolStudentTransferListRequest(ResponseListener<ClassesShowSchoolStudentTransferListResponse> listener) {
		// The request takes no ids of its own; whatever updateTimeBareParams builds is the whole
		// query.
		super(Method.GET, "classes/show_school_student_transfer_list.honggu",
				RequestUtil.updateTimeBareParams(), listener);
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
					// Example: a reply with update_time 1500 and is_sync 0 is merged into the
					// cached copy, while is_sync 1 or update_time 0 caches the reply as sent.
					if (entity.getUpdateTime() > 0 && entity.getIsSync() == 0) {
						// 未同步时用缓存数据覆盖最后更新时间
						JSONObject responseJSON = getCachedJson();
						// No previous cache means nothing to merge, so the fresh entity is cached
						// just as in the else branch.
						if (responseJSON == null) {
							result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
						} else {
							try {
								// Every other cached field is kept; only update_time and is_sync
								// take the new reply's values.
								responseJSON.put("update_time", entity.getUpdateTime());
								responseJSON.put("is_sync", entity.getIsSync());
								// The substitute response copies status, headers, notModified and
								// network time from the real one, so the cache entry carries the
								// merged body with the real reply's metadata.
								NetworkResponse cachedResponse = new NetworkResponse(response.statusCode,
										responseJSON.toString().getBytes("utf-8"), response.headers, response.notModified,
										response.networkTimeMs);

								// Reparsing keeps the listener's entity and the cached bytes
								// identical in content.
								JsonUtil<ClassesShowSchoolStudentTransferListResponse> jsonUtil = new JsonUtil<ClassesShowSchoolStudentTransferListResponse>();
								entity = jsonUtil.fromJson(responseJSON.toString(),
										ClassesShowSchoolStudentTransferListResponse.class.getName());

								result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(cachedResponse, 100L));
							} catch (JSONException e) {
								// If a put fails, the network-parsed entity is still delivered and
								// the cache stores responseJSON as it stands after the puts.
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

	/**
	 * Adds the current user and client id as query parameters so cached entries differ per account
	 * and client. For example, "base?a=1" becomes
	 * "base?a=1&cache_key_current_user_id=42&cache_key_current_client_id=7".
	 */
	@Override
	public String getCacheKey() {
		// Throws NumberFormatException when the client id from AppConfig is not a decimal integer.
		int clientId = Integer.parseInt(AppConfig.getInstance().getClientId());
		int currentUserId = Common.getInstance().getCurrentUserId();
		Uri uri = Uri.parse(super.getCacheKey());
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
		builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(clientId));
		return builder.toString();
	}

}
