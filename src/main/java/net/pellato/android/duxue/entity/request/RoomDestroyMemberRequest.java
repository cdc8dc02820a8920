/*
 * Removes one member from a room via "room/destroy_member.honggu" and parses the reply into a
 * ResultResponse. The constructor builds its parameters with RequestUtil.roomUserParams from a
 * roomId and a uid, and passes 1 and the listener to InterfaceRequest. parseNetworkResponse
 * decodes, maps and checks the body. It then yields an error, or a success whose cache entry is
 * derived from the headers.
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
 * remove member
 */
public class RoomDestroyMemberRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = RoomDestroyMemberRequest.class.getSimpleName();

    public RoomDestroyMemberRequest(int roomId, int uid, ResponseListener<ResultResponse> responseListener) {
        // roomId and uid are passed to roomUserParams in that order, with no check here.
        super(1, "room/destroy_member.honggu",
                RequestUtil.roomUserParams(roomId, uid), responseListener);
    }

    @Override
    protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ResultResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            ResultResponse data = null;
            // With an empty or null body, nothing is parsed and the ParseError branch is taken.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (ResultResponse) new JsonUtil<ResultResponse>().fromJson(jsonString,
                        ResultResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // A CustomError from checkError means the parsed reply reports a failure, so no
                // success is returned.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Also reached when JsonUtil yields null for JSON that does not fit
                // ResultResponse.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The body is decoded with the default charset only for this warning.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
