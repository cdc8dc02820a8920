/*
 * Fetches one class message's detail over GET and parses it into a
 * ClassesShowClassMessageDetailResponse, adjusting what gets cached. When the reply carries a
 * positive update_time with is_sync 0, the JSON returned by getCachedJson is reused with only
 * those two fields refreshed. That merged JSON is both delivered and cached. Otherwise the network
 * entity is cached as received, under a key that getCacheKey extends with the current user and
 * client id.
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
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassesShowClassMessageDetailRequest extends InterfaceRequest<ClassesShowClassMessageDetailResponse> {
	private static final String TAG = ClassesShowClassMessageDetailRequest.class.getSimpleName();

	public ClassesShowClassMessageDetailRequest(int messageId,
			ResponseListener<ClassesShowClassMessageDetailResponse> listener) {
		super(Method.GET, "classes/show_class_message_detail.honggu",
				RequestUtil.idClassUpdateParams(messageId), listener);
	}

	@Override
	protected Response<ClassesShowClassMessageDetailResponse> parseNetworkResponse(NetworkResponse response) {
		Response<ClassesShowClassMessageDetailResponse> result;
		try {
			String jsonString = new String(response.data, "UTF-8");

			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);

			ClassesShowClassMessageDetailResponse entity = null;
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<ClassesShowClassMessageDetailResponse> jsonUtil = new JsonUtil<ClassesShowClassMessageDetailResponse>();
				entity = jsonUtil.fromJson(jsonString, ClassesShowClassMessageDetailResponse.class.getName());
			}

			if (entity != null) {
				CustomError error = checkError(entity);
				if (error != null) {
					result = Response.error(error);
				} else {
					// Example: update_time 1500 with is_sync 0 takes the merge path; is_sync 1, or
					// update_time 0, skips it and caches the body as received.
					if (entity.getUpdateTime() > 0 && entity.getIsSync() == 0) {
						// 未同步时用缓存数据覆盖最后更新时间
						JSONObject responseJSON = getCachedJson();
						// With nothing cached there is nothing to merge into, so the network
						// entity is cached exactly as in the else branch.
						if (responseJSON == null) {
							result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
						} else {
							try {
								// Only these two keys change; every other field keeps its cached
								// value rather than the one the server just sent.
								responseJSON.put("update_time", entity.getUpdateTime());
								responseJSON.put("is_sync", entity.getIsSync());
								// The substitute response keeps the real status code, headers,
								// notModified flag and network time but swaps in the merged body.
								// If getBytes throws UnsupportedEncodingException, the outer catch
								// turns it into a ParseError.
								NetworkResponse cachedResponse = new NetworkResponse(response.statusCode,
										responseJSON.toString().getBytes("utf-8"), response.headers, response.notModified,
										response.networkTimeMs);

								// Reparsing makes the delivered entity match the bytes being
								// cached.
								JsonUtil<ClassesShowClassMessageDetailResponse> jsonUtil = new JsonUtil<ClassesShowClassMessageDetailResponse>();
								entity = jsonUtil.fromJson(responseJSON.toString(),
										ClassesShowClassMessageDetailResponse.class.getName());

								result = Response.success(entity, ForceCacheHttpHeaderParser.buildForceCacheEntry(cachedResponse, 100L));
							} catch (JSONException e) {
								// After a failed put, the listener still gets the network-parsed
								// entity, while the cache entry holds responseJSON as the puts
								// left it.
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
	 * Appends the current user id and client id to the inherited key, so one user's or client's
	 * entry is not served to another. For example, "base?a=1" becomes
	 * "base?a=1&cache_key_current_user_id=42&cache_key_current_client_id=7".
	 */
	@Override
	public String getCacheKey() {
		// Integer.parseInt throws NumberFormatException when the configured client id is not a
		// decimal integer.
		int clientId = Integer.parseInt(AppConfig.getInstance().getClientId());
		int currentUserId = Common.getInstance().getCurrentUserId();
		Uri uri = Uri.parse(super.getCacheKey());
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
		builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(clientId));
		return builder.toString();
	}

}
