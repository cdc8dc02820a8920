/*
 * Leaves a room by calling "room/exit_room.honggu" with the parameters RequestUtil.roomIdParams
 * builds from the room id. The reply is parsed into a ResultResponse. parseNetworkResponse decodes
 * the body as UTF-8 and maps it with JsonUtil. It then asks the inherited checkError whether to
 * report an error, or a success carrying cache headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ResultResponse;

/**
 * 退出班级接口
 */
public class RoomExitRoomRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = RoomExitRoomRequest.class.getSimpleName();

    public RoomExitRoomRequest(int roomId, ResponseListener<ResultResponse> responseListener) {
        // Only the room id is sent. Which user leaves is not part of the parameters built here.
        super(1, "room/exit_room.honggu", RequestUtil.roomIdParams(roomId), responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse data = null;
            // An empty body leaves data null, so the request ends as a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (ResultResponse) new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // A non-null CustomError turns the parsed reply into a failure.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Successful replies are cached according to their HTTP headers through
                    // parseCacheHeaders.
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The raw body is logged with the default charset because the UTF-8 decode failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        // result is set on every path above, the catch included.
        return result;
    }
}
