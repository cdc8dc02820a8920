/*
 * Fetches the student list of one class and turns the JSON reply into a UsersStudentsResponse
 * whose Contact entries carry type 2, the class id, the client id and the current user id.
 * parseNetworkResponse decodes the body as UTF-8, maps it with JsonUtil, and lets checkError turn
 * a server-reported failure into a Volley error. Otherwise it returns success with a forced cache
 * entry from ForceCacheHttpHeaderParser. If the reply has a positive update_time and is_sync of 0,
 * the result is rebuilt from getCachedJson() with those two fields overwritten, so the list
 * already held is reused. getCacheKey adds the user and client ids, so each account and client
 * gets its own cache key.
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
import net.pellato.android.duxue.entity.response.UsersStudentsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersStudentsRequest extends InterfaceRequest<UsersStudentsResponse> {

	private static final String TAG = UsersStudentsRequest.class.getSimpleName();

	/**
	 * Copied into every Contact of the list, together with appId and currentUserId, so they are
	 * stored with the class they came from.
	 */
	private int classId;
	private int appId;
	private int currentUserId;

	public UsersStudentsRequest(int classId,
			ResponseListener<UsersStudentsResponse> responseListener) {
		super(Method.GET, "users/students.honggu", RequestUtil
				.classUpdateTimeParams(classId), responseListener);
		this.classId = classId;
		// Integer.parseInt throws NumberFormatException when the configured client id is not
		// numeric, so construction fails before any request is queued.
		appId = Integer.parseInt(AppConfig.getInstance().getClientId());
		// Read once at construction; a user switch after this point does not change the id that is
		// stamped on contacts or put into the cache key.
		currentUserId = Common.getInstance().getCurrentUserId();

	}

	@Override
	protected Response<UsersStudentsResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<UsersStudentsResponse> req;
		try {
			// An empty body gives an empty string, which skips the mapping below and ends in the
			// ParseError branch.
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.d(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			UsersStudentsResponse usersStudentResponse = null;
			if (!TextUtils.isEmpty(jsonString))
				usersStudentResponse = (UsersStudentsResponse) new JsonUtil<UsersStudentsResponse>()
						.fromJson(jsonString,
								UsersStudentsResponse.class.getName());
			if (usersStudentResponse != null) {
				// A non-null error takes priority over the parsed data, so nothing is stamped or
				// cached for a failed reply.
				CustomError error = checkError(usersStudentResponse);
				if (error != null) {
					return Response.error(error);
				} else {
					// Reuse the cached list, refreshing its update_time and is_sync
					if (usersStudentResponse.getUpdateTime() > 0
							&& usersStudentResponse.getIsSync() == 0) {
						// With no cached JSON the code falls through to the normal path and stamps
						// and caches the reply as received.
						JSONObject jsonObject = getCachedJson();
						if (jsonObject != null) {
							Logger.json(jsonObject.toString());
							try {
								// Overwrites the two keys in the cached object; for example,
								// cached update_time 100 with a reply of update_time 250 and
								// is_sync 0 leaves the cached JSON with 250 and 0 and its old
								// list.
								jsonObject.put("update_time",
										usersStudentResponse.getUpdateTime());
								jsonObject.put("is_sync",
										usersStudentResponse.getIsSync());
								// Keeps the original status, headers and timing but swaps in the
								// merged body, so the forced cache entry stores the merged JSON
								// rather than the short reply.
								NetworkResponse newNetworkResponse = new NetworkResponse(
										response.statusCode, jsonObject.toString()
												.getBytes("utf-8"),
										response.headers, response.notModified, response.networkTimeMs);
								// Re-parsed from the merged JSON so the returned object holds the
								// cached student list instead of the reply's.
								usersStudentResponse = (UsersStudentsResponse) new JsonUtil<UsersStudentsResponse>()
										.fromJson(jsonObject.toString(),
												UsersStudentsResponse.class
														.getName());
								if (usersStudentResponse.getStudents() != null
										&& usersStudentResponse.getStudents()
												.size() > 0) {
									
									for (Contact contact : usersStudentResponse
											.getStudents()) {
										// Type 2 is used for students here, while the teachers
										// request stamps 1.
										contact.setType(2);
										contact.setClassId(classId);
										contact.setAppId(appId);
										contact.setCurrentUserId(currentUserId);
									}
								}

								req = Response
										.success(usersStudentResponse,
												ForceCacheHttpHeaderParser
														.buildForceCacheEntry(
																newNetworkResponse,
																100L));
								
								return req;
							} catch (JSONException e) {
								// If a put fails, the returned object is still the reply parsed
								// earlier, with no contacts stamped, while the cache entry gets
								// whatever the cached JSON holds at that point.
								Logger.e(e, "parseNetworkResponse");

								req = Response
										.success(usersStudentResponse,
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
					if (usersStudentResponse.getStudents() != null
							&& usersStudentResponse.getStudents().size() > 0) {

						// A null or empty list skips stamping; the reply is cached as it came.
						for (Contact contact : usersStudentResponse
								.getStudents()) {
							contact.setType(2);
							contact.setClassId(classId);
							contact.setAppId(appId);
							contact.setCurrentUserId(currentUserId);
						}
					}
					req = Response.success(usersStudentResponse,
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
			// new String without a charset uses the platform default, so this log line does not
			// depend on UTF-8 being available.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}

	@Override
	public String getCacheKey() {
		// Appends the ids to the inherited key; for user 7 and client 3 the key gains
		// cache_key_current_user_id=7 and cache_key_current_client_id=3 as query parameters.
		Uri parsedUri = Uri.parse(super.getCacheKey());
		Uri.Builder buildedUri = parsedUri.buildUpon();
		buildedUri.appendQueryParameter("cache_key_current_user_id",
				String.valueOf(currentUserId));
		buildedUri.appendQueryParameter("cache_key_current_client_id",
				String.valueOf(appId));
		return buildedUri.toString();
	}

}
