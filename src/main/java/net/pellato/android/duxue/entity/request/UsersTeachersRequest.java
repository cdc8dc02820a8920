/*
 * Fetches the teacher list for a class and group and turns the JSON reply into a
 * UsersTeachersResponse whose Contact entries carry type 1, the class id, the client id and the
 * current user id. The reply is decoded as UTF-8 and mapped with JsonUtil. A server-reported
 * failure found by checkError becomes a Volley error. Otherwise success is returned with a forced
 * cache entry. A positive update_time with is_sync 0 makes the method reuse getCachedJson(),
 * writing the new update_time and is_sync into it before parsing and caching that merged JSON.
 * getCacheKey adds the user and client ids so each account has separate cache entries.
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
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.UsersTeachersResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersTeachersRequest extends InterfaceRequest<UsersTeachersResponse> {

	private static final String TAG = UsersTeachersRequest.class
			.getSimpleName();
	/**
	 * Stored for stamping contacts; groupId is only used to build the request parameters and is
	 * not kept.
	 */
	private int classId;
	private int appId;
	private int currentUserId;
	

	public UsersTeachersRequest(int classId, int groupId,
			ResponseListener<UsersTeachersResponse> responseListener) {
		super(Method.GET, "users/teachers.honggu", RequestUtil
				.classGroupUpdateParams(classId, groupId), responseListener);
		this.classId = classId;
		// Integer.parseInt fails with NumberFormatException if the client id from AppConfig is not
		// a number, which aborts construction.
		appId = Integer.parseInt(AppConfig.getInstance().getClientId());
		// Captured once, so the id used for stamping and for the cache key is the one current when
		// the request was built.
		currentUserId = Common.getInstance().getCurrentUserId();

	}

	@Override
	protected Response<UsersTeachersResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<UsersTeachersResponse> req;
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.d(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersTeachersResponse usersTeacherResponse = null;
			// An empty body leaves the response null, which leads to the ParseError branch rather
			// than a success.
			if (!TextUtils.isEmpty(jsonString))
				usersTeacherResponse = (UsersTeachersResponse) new JsonUtil<UsersTeachersResponse>()
						.fromJson(jsonString,
								UsersTeachersResponse.class.getName());
			if (usersTeacherResponse != null) {
				// A non-null CustomError is returned at once, so neither the cache nor the
				// contacts are touched for that reply.
				CustomError error = checkError(usersTeacherResponse);
				if (error != null) {
					return Response.error(error);
				} else {
					// Reuse the cached list, refreshing its update_time and is_sync
					if (usersTeacherResponse.getUpdateTime() > 0
							&& usersTeacherResponse.getIsSync() == 0) {
						// A null cached object sends control to the normal path below, which
						// stamps and caches the reply unchanged.
						JSONObject jsonObject = getCachedJson();
						if (jsonObject != null) {
							try {
								// Both keys are overwritten in place; a cached update_time of 100
								// and a reply with 250 and is_sync 0 leave the cached JSON at 250
								// and 0 with its old teacher list.
								jsonObject.put("update_time",
										usersTeacherResponse.getUpdateTime());
								jsonObject.put("is_sync",
										usersTeacherResponse.getIsSync());
								// Same status, headers and timing as the network reply, but the
								// merged JSON as its body, so that body is what the forced cache
								// entry holds.
								NetworkResponse newNetworkResponse = new NetworkResponse(
										response.statusCode, jsonObject.toString()
												.getBytes("utf-8"),
										response.headers, response.notModified, response.networkTimeMs);
								// Parsing the merged JSON replaces the reply object, so the caller
								// receives the cached teacher list with the new update_time.
								usersTeacherResponse = (UsersTeachersResponse) new JsonUtil<UsersTeachersResponse>()
										.fromJson(jsonObject.toString(),
												UsersTeachersResponse.class
														.getName());
								if (usersTeacherResponse.getTeachers() != null
										&& usersTeacherResponse.getTeachers()
												.size() > 0) {
									// teacher array
									for (Contact contact : usersTeacherResponse
											.getTeachers()) {
										// Teachers are stamped with type 1, the students request
										// uses 2.
										contact.setType(1);
										contact.setClassId(classId);
										contact.setAppId(appId);
										contact.setCurrentUserId(currentUserId);
									}
								}
								req = Response
										.success(usersTeacherResponse,
												ForceCacheHttpHeaderParser
														.buildForceCacheEntry(
																newNetworkResponse,
																100L));

                                return req;
							} catch (JSONException e) {
								// A failed put leaves the reply parsed earlier in place,
								// unstamped, while the cache entry is built from the cached JSON
								// as it stands after the failure.
								Logger.e(e, "parseNetworkResponse");

								req = Response
										.success(usersTeacherResponse,
												ForceCacheHttpHeaderParser
														.buildForceCacheEntry(
																new NetworkResponse(
																		response.statusCode,
																		jsonObject
																				.toString()
																				.getBytes(
																						"utf-8"),
																		response.headers,
																		response.notModified,
																		response.networkTimeMs),
																100L));
								return req;
							}

						}

					}
					// 返回数据放缓存
					if (usersTeacherResponse.getTeachers() != null
							&& usersTeacherResponse.getTeachers().size() > 0) {
						// teacher array
						for (Contact contact : usersTeacherResponse
								.getTeachers()) {
							// Runs only when the list is non-null and non-empty.
							contact.setType(1);
							contact.setClassId(classId);
							contact.setAppId(appId);
							contact.setCurrentUserId(currentUserId);
						}
					}
					req = Response.success(usersTeacherResponse,
							ForceCacheHttpHeaderParser.buildForceCacheEntry(
									response, 100L));

				}

			} else {
				// if can not convert the json object .
				req = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
			return req;
		} catch (UnsupportedEncodingException e) {
			// Logs the body with the platform default charset, since the UTF-8 decode is what
			// failed.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
	
	@Override
	public String getCacheKey() {
		// The inherited key is parsed as a Uri and extended; user 7 and client 3 add
		// cache_key_current_user_id=7 and cache_key_current_client_id=3.
		Uri parsedUri = Uri.parse(super.getCacheKey());
		Uri.Builder buildedUri = parsedUri.buildUpon();
		buildedUri.appendQueryParameter("cache_key_current_user_id",
				String.valueOf(currentUserId));
		buildedUri.appendQueryParameter("cache_key_current_client_id",
				String.valueOf(appId));
		return buildedUri.toString();
	}

}
