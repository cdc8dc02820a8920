/*
 * Looks up one room by its roomUuid with a GET to room/show_room_uuid.honggu and parses the reply
 * into a RoomShowRoomUuidResponse, the same response type the easemobId lookup uses. After
 * checkError finds nothing, the reply's Contact is tagged with type 3, the client id and the
 * current user id. The entry is then cached according to the reply's HTTP headers.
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

public class RoomShowRoomUuidRequest extends InterfaceRequest<RoomShowRoomUuidResponse> {

    private final static String TAG = RoomShowRoomUuidRequest.class.getSimpleName();

    private int appId;
    private int currentUserId;

    public RoomShowRoomUuidRequest(String roomUuid, ResponseListener<RoomShowRoomUuidResponse> listener) {
        super(Method.GET, "room/show_room_uuid.honggu",
                RequestUtil.roomUuidParams(roomUuid),
                listener);
        // Capturing both ids here ties the tagging to the user current at construction; a
        // non-numeric client id makes parseInt throw NumberFormatException.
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
            if (!TextUtils.isEmpty(jsonString)) {
                // JsonUtil.fromJson is given the class name and its result is cast; a null result
                // takes the ParseError branch.
                responseBeanData = (RoomShowRoomUuidResponse) jsonUtil.fromJson(jsonString, RoomShowRoomUuidResponse.class.getName());
            }
            if (responseBeanData != null) {
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {

                    // The contact is changed in place, so the listener and any holder of this
                    // response object see the tagged values.
                    responseBeanData.getContact().setType(3);
                    responseBeanData.getContact().setAppId(appId);
                    responseBeanData.getContact().setCurrentUserId(currentUserId);


                    result = Response.success(responseBeanData, HttpHeaderParser.parseCacheHeaders(response));

                }

            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The UnsupportedEncodingException is wrapped in a ParseError so it reaches the
            // listener's error path.
            result = Response.error(new ParseError(e));
        }
        return result;
    }



}
