/*
 * Loads one class's user list with a GET to users/change_user_info.honggu and stores the result
 * through ForceCacheHttpHeaderParser rather than the server's cache headers. The constructor
 * captures the class id, the numeric client id from AppConfig and the current user id from Common.
 * parseNetworkResponse writes those three values into each Contact it returns, and getCacheKey
 * appends the user and client ids to the cache key. When the server reports a positive update time
 * with is_sync 0 and cached JSON exists, the response is rebuilt from that cached JSON rather than
 * from the server's body.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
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
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.UsersChangeUserInfoResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersChangeUserInfoRequest extends InterfaceRequest<UsersChangeUserInfoResponse> {

	private static final String logTag = UsersChangeUserInfoRequest.class.getSimpleName();

	/**
	 * These three values are read once in the constructor, so a request built before a user or
	 * client change keeps the old values for both contact stamping and the cache key.
	 */
	private int classId;
	private int appId;
	private int currentUserId;


	public UsersChangeUserInfoRequest(int classId, ResponseListener<UsersChangeUserInfoResponse> listener) {
		super(Request.Method.GET, "users/change_user_info.honggu", RequestUtil.classRefreshParams(classId), listener);

		this.classId = classId;
		// Integer.parseInt throws NumberFormatException if the configured client id is not a
		// decimal integer, so the request cannot be constructed in that case.
		this.appId = Integer.parseInt(AppConfig.getInstance().getClientId());
		this.currentUserId = Common.getInstance().getCurrentUserId();
	}

	@Override
	protected Response<UsersChangeUserInfoResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			// respond data.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);

			// convert the respond data to target object.
			UsersChangeUserInfoResponse entry = null;
			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<UsersChangeUserInfoResponse> util = new JsonUtil<UsersChangeUserInfoResponse>();
				entry = util.fromJson(jsonString, UsersChangeUserInfoResponse.class.getName());
			}

			// return result.
			if (entry != null) {
				// success.
				CustomError error = checkError(entry);
				if (error != null) {
					return Response.error(error);
				} else {

					// 服务器数据未同步时，在缓存的 JSON 上写入 update_time 和 is_sync 并据此返回
					if (entry.getUpdateTime() > 0 && entry.getIsSync() == 0) {
						// This is the only branch that reads the cache; if getCachedJson returns
						// null, the server's entry falls through to the normal path below.
						// Example: a reply with update_time 5 and is_sync 0, with a cached
						// document present, yields the cached users with update_time 5 and is_sync
						// 0.
						JSONObject jo = getCachedJson();
						if (jo != null) {
							try {
								jo.put("update_time", entry.getUpdateTime());
								jo.put("is_sync", entry.getIsSync());

								// The merged JSON becomes the body of a new NetworkResponse with
								// the original status, headers and timing, so the cache entry
								// built from it stores the merged document instead of the server
								// reply.
								NetworkResponse newResponse = new NetworkResponse(response.statusCode, jo.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
								// entry is replaced by a parse of the merged cached document, so
								// the users returned come from the cache, not from the server
								// reply.
								entry = (UsersChangeUserInfoResponse) new JsonUtil<UsersChangeUserInfoResponse>().fromJson(jo.toString(), UsersChangeUserInfoResponse.class.getName());

								// 修正classId、appId、currentUserId的值
								if (entry.getUsers() != null && entry.getUsers().size() > 0) {
									for (Contact contact : entry.getUsers()) {
										contact.setClassId(classId);
										contact.setAppId(appId);
										contact.setCurrentUserId(currentUserId);
									}
								}

								// Returning here skips the stamping loop further down, which is
								// why the loop above does the same stamping for the cached entry.
								return Response.success(entry, ForceCacheHttpHeaderParser.buildForceCacheEntry(newResponse, 100L));
							} catch (JSONException e) {
								Logger.e(e, "parseNetworkResponse");
								// On a JSONException the entry is returned as it stood when the
								// exception was raised, and the cache entry is built from jo's
								// text at that moment.
								return Response.success(entry, ForceCacheHttpHeaderParser.buildForceCacheEntry(new NetworkResponse(response.statusCode, jo.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs), 100L));
							}
						}
					}

					// 修正classId、appId、currentUserId的值
					if (entry.getUsers() != null && entry.getUsers().size() > 0) {
						// Reached when the entry is in sync, or when no cached JSON was found; a
						// null or empty user list is left untouched.
						for (Contact contact : entry.getUsers()) {
							contact.setClassId(classId);
							contact.setAppId(appId);
							contact.setCurrentUserId(currentUserId);
						}
					}

					// Here buildForceCacheEntry wraps the server's own response, so the server
					// body is what gets cached.
					return Response.success(entry, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
				}
			} else {
				// error: can't transform the respond data.
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

	/**
	 * 为适应学校的多应用创建缓存key，加入userId和appId
	 */
	@Override
	public String getCacheKey() {
		// The base key from InterfaceRequest is parsed as a URI, so the extra values can be added
		// as encoded query parameters without hand-built separators.
		Uri uri = Uri.parse(super.getCacheKey());
		Uri.Builder builder = uri.buildUpon();

		// Example: with currentUserId 7 and appId 2, the key gains cache_key_current_user_id=7 and
		// cache_key_current_client_id=2, so another user or client fetching the same class reads
		// and writes a different cache entry.
		builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(this.currentUserId));
		builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(this.appId));

		// The key is logged at error level on every call, so it also appears in logs filtered to
		// errors.
		LogUtil.error(logTag, "getCacheKey(): builder.toString()" + builder.toString());
		return builder.toString();
	}
}
