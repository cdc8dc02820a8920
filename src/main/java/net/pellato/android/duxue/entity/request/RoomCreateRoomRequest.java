/*
 * Creates a room by calling "room/create_room.honggu" and parses the reply into a
 * RoomCreateRoomResponse. Its parameters come from RequestUtil.classGroupFlagParams, built from
 * preset and isParentCreate. The parsing follows the usual order: UTF-8 decode, JSON mapping, then
 * checkError. On success, the cache entry comes from
 * ForceCacheHttpHeaderParser.buildForceCacheEntry with the value 100L rather than from
 * HttpHeaderParser, which is why that import is absent here.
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
import net.pellato.android.duxue.entity.response.RoomCreateRoomResponse;

/**
 * 创建班级接口
 */
public class RoomCreateRoomRequest extends InterfaceRequest<RoomCreateRoomResponse> {

    private static final String TAG = RoomCreateRoomRequest.class.getSimpleName();

    public RoomCreateRoomRequest(int preset, int isParentCreate, ResponseListener<RoomCreateRoomResponse> responseListener) {
        // Both ints go to classGroupFlagParams unchanged. No range check happens in this class.
        super(1, "room/create_room.honggu", RequestUtil.classGroupFlagParams(preset, isParentCreate), responseListener);
    }

    @Override
    protected Response<RoomCreateRoomResponse> parseNetworkResponse(NetworkResponse response) {
        Response<RoomCreateRoomResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            RoomCreateRoomResponse data = null;
            // An empty body skips parsing, so data stays null and the request fails with a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (RoomCreateRoomResponse) new JsonUtil<RoomCreateRoomResponse>().fromJson(jsonString,
                        RoomCreateRoomResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // checkError runs only on a parsed RoomCreateRoomResponse. A non-null error takes
                // priority over success.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Error paths never reach this line, so a failed creation gets no forced cache
                    // entry. Changing 100L affects only successful replies of this request.
                    result = Response.success(data, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The default-charset decode is used only to log the body after the UTF-8 decode
            // threw.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
