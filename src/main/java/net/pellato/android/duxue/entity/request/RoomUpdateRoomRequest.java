/*
 * Sends a room's id, new name and description with a POST to room/update_room.honggu and parses
 * the reply into a RoomUpdateRoomResponse. An empty or unparsable body becomes a ParseError, and a
 * server error found by checkError becomes that CustomError. Any other reply is delivered and
 * stored through ForceCacheHttpHeaderParser.buildForceCacheEntry with 100L.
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
import net.pellato.android.duxue.entity.response.RoomUpdateRoomResponse;

public class RoomUpdateRoomRequest extends InterfaceRequest<RoomUpdateRoomResponse> {

    private final static String TAG = RoomUpdateRoomRequest.class.getSimpleName();

    public RoomUpdateRoomRequest(int roomId, String roomName, String desc, ResponseListener<RoomUpdateRoomResponse> listener) {
        // The three values go to RequestUtil.roomInfoParams in this order, and nothing else is
        // kept on the request.
        super(Method.POST, "room/update_room.honggu",
                RequestUtil.roomInfoParams(roomId, roomName, desc),
                listener);
    }

    @Override
    protected Response<RoomUpdateRoomResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            // The whole body is logged at info level before parsing, so it appears even when
            // parsing then fails.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            JsonUtil<RoomUpdateRoomResponse> jsonUtil = new JsonUtil<>();
            RoomUpdateRoomResponse responseBeanData = null;
            if (!TextUtils.isEmpty(jsonString)) {
                responseBeanData = (RoomUpdateRoomResponse) jsonUtil.fromJson(jsonString, RoomUpdateRoomResponse.class.getName());
            }
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Unlike the room lookups, the cache entry here is forced rather than read
                    // from the reply's headers.
                    result = Response.success(responseBeanData, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }

            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // Only the unsupported-charset case is caught here; the body is then logged with the
            // platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }

}
