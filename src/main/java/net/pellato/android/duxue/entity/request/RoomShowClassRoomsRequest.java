/*
 * Requests the rooms of a class and group with a GET and parses the reply into a
 * RoomShowClassRoomsResponse. Before delivery, every returned Contact is stamped with type 3, the
 * class id, the client id and the current user id. All of these are captured in the constructor,
 * so parseNetworkResponse, which Volley runs later on a worker thread, tags contacts for the user
 * who created the request. The cache entry comes from the reply's own HTTP headers via
 * HttpHeaderParser.parseCacheHeaders.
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
import net.pellato.android.duxue.entity.bean.Contact;
import net.pellato.android.duxue.entity.response.RoomShowClassRoomsResponse;

public class RoomShowClassRoomsRequest extends InterfaceRequest<RoomShowClassRoomsResponse> {

    private final static String TAG = RoomShowClassRoomsRequest.class.getSimpleName();

    private int classId;
    private int appId;
    private int currentUserId;

    public RoomShowClassRoomsRequest(int classId, int groupId, ResponseListener<RoomShowClassRoomsResponse> listener) {
        super(Method.GET, "room/show_class_rooms.honggu",
                RequestUtil.classGroupParams(classId, groupId),
                listener);
        // groupId only goes into the request parameters; classId is also kept because the parsed
        // contacts need it.
        this.classId = classId;
        // The client id string must parse as a decimal int, otherwise Integer.parseInt throws
        // NumberFormatException from the constructor.
        this.appId = Integer.parseInt(AppConfig.getInstance().getClientId());
        this.currentUserId = Common.getInstance().getCurrentUserId();
    }

    @Override
    protected Response<RoomShowClassRoomsResponse> parseNetworkResponse(NetworkResponse response) {
        Response result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            JsonUtil<RoomShowClassRoomsResponse> jsonUtil = new JsonUtil<>();
            RoomShowClassRoomsResponse responseBeanData = null;
            if (!TextUtils.isEmpty(jsonString)) {
                responseBeanData = (RoomShowClassRoomsResponse) jsonUtil.fromJson(jsonString, RoomShowClassRoomsResponse.class.getName());
            }
            if (responseBeanData != null) {
                // checkError runs only on a parsed bean; a non-null CustomError is delivered
                // instead of the data.
                CustomError customError = checkError(responseBeanData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // A null or empty rooms list skips the tagging and is still delivered as a
                    // success.
                    if (responseBeanData.getRooms() != null && responseBeanData.getRooms().size() > 0) {

                        for (Contact contact : responseBeanData.getRooms()) {
                            contact.setType(3);
                            contact.setClassId(classId);
                            contact.setAppId(appId);
                            contact.setCurrentUserId(currentUserId);
                        }

                    }

                    result = Response.success(responseBeanData, HttpHeaderParser.parseCacheHeaders(response));

                }

            } else {
                // Reached when the body was empty or JsonUtil produced no object.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }



}
