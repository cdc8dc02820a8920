/*
 * Adds members to a room through "room/add_members.honggu" and parses the reply into a
 * ResultResponse. The constructor forwards roomId, the uids string and the isHonorMember int to
 * RequestUtil.roomUidsParams. uids is passed along as one string, unchanged. The reply goes
 * through UTF-8 decoding, JSON mapping and checkError, then becomes either an error or a success
 * with cache data taken from the headers.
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
 * add members to room
 */
public class RoomAddMembersRequest extends InterfaceRequest<ResultResponse> {
    private static final String TAG = RoomAddMembersRequest.class.getSimpleName();

    public RoomAddMembersRequest(int roomId, String uids, int isHonorMember, ResponseListener<ResultResponse> responseListener) {
        // Whatever form the member ids must take is decided by the caller and roomUidsParams. This
        // class does not split or check uids.
        super(1, "room/add_members.honggu",
                RequestUtil.roomUidsParams(roomId, uids, isHonorMember), responseListener);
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
                // A non-null CustomError marks the reply as failed, even if some other field in it
                // looks valid.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The cache entry for a successful add comes from the response's own HTTP
                    // headers.
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The default-charset decode here only serves the warning log.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
