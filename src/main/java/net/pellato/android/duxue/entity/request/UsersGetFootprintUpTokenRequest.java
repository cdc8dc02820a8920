/*
 * Requests upload configuration for footprints with a GET and maps the JSON reply to
 * RoomGetUploadConfigResponse. Both constructors use the parameters from
 * RequestUtil.plainTokenParams. One targets the fixed footprint endpoint; the other lets the
 * caller pick the path and keeps the same parsing. Parsing mirrors the other requests, except that
 * the raw reply is logged at info level.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;

public class UsersGetFootprintUpTokenRequest extends InterfaceRequest<RoomGetUploadConfigResponse> {

    private static final String TAG = UsersGetFootprintUpTokenRequest.class.getSimpleName();

    public UsersGetFootprintUpTokenRequest(ResponseListener<RoomGetUploadConfigResponse> responseListener) {
        // This is the default endpoint; none of the caller's values go into the parameters.
        super(Request.Method.GET, "users/get_footprint_uptoken.honggu", RequestUtil.plainTokenParams(), responseListener);
    }

    public UsersGetFootprintUpTokenRequest(String path, ResponseListener<RoomGetUploadConfigResponse> responseListener) {
        // path replaces the fixed endpoint string as given, while the parameters and response type
        // stay the same, so whatever endpoint is named here still has its reply parsed as
        // RoomGetUploadConfigResponse.
        super(Request.Method.GET, path, RequestUtil.plainTokenParams(), responseListener);
    }

    @Override
    protected Response<RoomGetUploadConfigResponse> parseNetworkResponse(NetworkResponse response) {

        try {

            String jsonString = new String(response.data, "UTF-8");

            // Unlike the sibling requests, the reply is logged through LogUtil.info instead of
            // LogUtil.debug.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            RoomGetUploadConfigResponse usersBodyResponse = null;

            if (!TextUtils.isEmpty(jsonString)) {

                usersBodyResponse = new JsonUtil<RoomGetUploadConfigResponse>().fromJson(jsonString, RoomGetUploadConfigResponse.class.getName());

            }

            if (null != usersBodyResponse) {

                // A mapped configuration still passes through checkError before it can reach the
                // caller.
                CustomError error = checkError(usersBodyResponse);

                if (null != error) {
                    return Response.error(error);
                } else {
                    return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
                }

            } else {
                // Reached for an empty body or when JsonUtil returns null for the text.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));

        }

    }

}
