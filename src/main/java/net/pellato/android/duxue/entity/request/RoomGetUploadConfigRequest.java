/*
 * Fetches upload settings for a file extension from "room/get_upload_config.honggu" and parses
 * them into a RoomGetUploadConfigResponse. The constructor passes 0 as its first argument, where
 * the room and praise requests pass 1. It builds its parameters with RequestUtil.extensionParams
 * from the extension string. The response path decodes UTF-8, maps the JSON, checks for errors
 * with checkError, and returns a failure or a success with header-derived cache data.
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
import net.pellato.android.duxue.entity.response.RoomGetUploadConfigResponse;

/**
 * 获取上传参数接口
 */
public class RoomGetUploadConfigRequest extends InterfaceRequest<RoomGetUploadConfigResponse> {

    private static final String TAG = RoomGetUploadConfigRequest.class.getSimpleName();

    public RoomGetUploadConfigRequest(String extension, ResponseListener<RoomGetUploadConfigResponse> responseListener) {
        // The extension string goes to extensionParams unchanged. A null or empty value is not
        // rejected here.
        super(0, "room/get_upload_config.honggu", RequestUtil.extensionParams(extension),
                responseListener);
    }

    @Override
    protected Response<RoomGetUploadConfigResponse> parseNetworkResponse(NetworkResponse response) {
        Response<RoomGetUploadConfigResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            RoomGetUploadConfigResponse data = null;
            // An empty body leaves data null and leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                data = (RoomGetUploadConfigResponse) new JsonUtil<RoomGetUploadConfigResponse>().fromJson(jsonString,
                        RoomGetUploadConfigResponse.class.getName());
            }
            if (data != null) {
                CustomError customError;
                // A non-null CustomError means the server flagged the request as failed, so the
                // parsed settings are discarded.
                customError = checkError(data);

                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Cache data for the returned settings is taken from the response headers by
                    // parseCacheHeaders.
                    result = Response.success(data, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The default-charset decode here only serves the warning message.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
