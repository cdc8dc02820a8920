/*
 * Fetches the members of one room with a GET and parses the JSON reply into a
 * RoomRoomMembersResponse. Once checkError finds no server error, the result is stored through
 * ForceCacheHttpHeaderParser.buildForceCacheEntry. A reply that only reports a new update_time
 * with is_sync 0 is first merged into the JSON from getCachedJson, so the member data already
 * cached is kept and delivered again. getCacheKey scopes the stored entry to the current user and
 * client.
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
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.RoomRoomMembersResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomRoomMembersRequest extends InterfaceRequest<RoomRoomMembersResponse> {

    private final static String TAG = RoomRoomMembersRequest.class.getSimpleName();

    public RoomRoomMembersRequest(int roomId, ResponseListener<RoomRoomMembersResponse> listener) {
        super(Method.GET, "room/room_members.honggu",
                RequestUtil.roomIdParams(roomId),
                listener);
    }

    @Override
    protected Response<RoomRoomMembersResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            Logger.json(jsonString);

            RoomRoomMembersResponse responseBeanData = null;
            // An empty body leaves responseBeanData null, which ends in the ParseError below
            // rather than a success without data.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<RoomRoomMembersResponse> jsonUtil = new JsonUtil<>();
                responseBeanData = (RoomRoomMembersResponse) jsonUtil.fromJson(jsonString, RoomRoomMembersResponse.class.getName());
            }
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {

                    // The merge path needs a positive update_time and is_sync exactly 0. For
                    // example, update_time 42 with is_sync 0 merges, while update_time 0 or
                    // is_sync 1 stores the reply unchanged.
                    if (responseBeanData.getUpdateTime() > 0 && responseBeanData.getIsSync() == 0) {

                        // 将更新时间与同步标志写入缓存的JSON，并以其作为结果
                        JSONObject serverResponseJSON = getCachedJson();
                        if (serverResponseJSON != null) {

                            try {
                                Logger.json(serverResponseJSON.toString());

                                serverResponseJSON.put("update_time", responseBeanData.getUpdateTime());
                                serverResponseJSON.put("is_sync", responseBeanData.getIsSync());

                                // The rebuilt NetworkResponse keeps the live status code, headers,
                                // notModified flag and timing but swaps the body for the merged
                                // JSON. What gets cached is therefore the old member data carrying
                                // the new update_time and is_sync.
                                NetworkResponse serverNetworkResponse = new NetworkResponse(response.statusCode, serverResponseJSON.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                                // Parsing again from the merged JSON means the listener also
                                // receives the cached member data, not the sparse update reply.
                                responseBeanData = (RoomRoomMembersResponse) new JsonUtil<>().fromJson(serverResponseJSON.toString(), RoomRoomMembersResponse.class.getName());

                                result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(serverNetworkResponse, 100L));

                            } catch (JSONException e) {
                                // If a put throws, responseBeanData is still the bean parsed from
                                // the live reply, while the cache entry holds the cached JSON as
                                // left by any put that did succeed.
                                Logger.e(e, "parseNetworkResponse");
                                NetworkResponse serverNetworkResponse = new NetworkResponse(response.statusCode, serverResponseJSON.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                                result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(serverNetworkResponse, 100L));
                            }
                        } else {
                            // With no cached JSON there is nothing to merge into, so the live
                            // reply itself is delivered and stored.
                            result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                        }
                    } else {
                        result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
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

    // 缓存key附加当前用户id和客户端id
    @Override
    public String getCacheKey() {
        // Both ids are read on each call, so the key follows the user who is current when Volley
        // asks for it, not when the request was built.
        String appId = AppConfig.getInstance().getClientId();
        int currentUserId = Common.getInstance().getCurrentUserId();
        Uri urlUri = Uri.parse(super.getCacheKey());
        Uri.Builder builder = urlUri.buildUpon();
        // appendQueryParameter encodes the value and adds "?" or "&" as needed. For example, user
        // 7 and client id "3" extend the base key with
        // cache_key_current_user_id=7&cache_key_current_client_id=3.
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", appId);
        Logger.d("builder.toString(): %s", builder.toString());
        return builder.toString();
    }

}
