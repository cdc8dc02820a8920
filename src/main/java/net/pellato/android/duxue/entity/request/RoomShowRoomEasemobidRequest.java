/*
 * Looks up one room by an easemobId string with a GET and parses the reply into a
 * RoomShowRoomUuidResponse. On success, the Contact inside the reply is tagged in place with type
 * 3, the client id and the current user id, both captured in the constructor. Unlike the
 * class-rooms request, no class id is set. Caching follows the reply's HTTP headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.RoomShowRoomUuidResponse;

public class RoomShowRoomEasemobidRequest extends InterfaceRequest<RoomShowRoomUuidResponse> {

    private final static String TAG = RoomShowRoomEasemobidRequest.class.getSimpleName();

    private int appId;
    private int currentUserId;

    public RoomShowRoomEasemobidRequest(String easemobId, ResponseListener<RoomShowRoomUuidResponse> listener) {
        super(Method.GET, "room/show_room_easemobid.honggu",
                RequestUtil.easemobIdParams(easemobId),
                listener);
        // Integer.parseInt throws NumberFormatException here unless the client id is a decimal
        // integer string.
        this.appId = Integer.parseInt(AppConfig.getInstance().getClientId());
        this.currentUserId = Common.getInstance().getCurrentUserId();
    }


    @Override
    protected Response<RoomShowRoomUuidResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            JsonUtil<RoomShowRoomUuidResponse> jsonUtil = new JsonUtil<>();
            RoomShowRoomUuidResponse responseBeanData = null;
            // An empty body is not parsed, so it falls through to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                responseBeanData = (RoomShowRoomUuidResponse) jsonUtil.fromJson(jsonString, RoomShowRoomUuidResponse.class.getName());
            }
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {

                    // Each setter calls getContact() again and changes the returned object in
                    // place, so the listener receives the tagged contact.
                    responseBeanData.getContact().setType(3);
                    responseBeanData.getContact().setAppId(appId);
                    responseBeanData.getContact().setCurrentUserId(currentUserId);


                    // parseCacheHeaders derives the cache entry from the server's headers, instead
                    // of the forced entry used by the update and list requests.
                    result = Response.success(responseBeanData, HttpHeaderParser.parseCacheHeaders(response));

                }

            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // If the "UTF-8" charset name is reported unsupported, the body is logged with the
            // platform default charset instead.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }



}
