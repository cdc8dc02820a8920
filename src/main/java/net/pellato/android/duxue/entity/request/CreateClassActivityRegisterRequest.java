/*
 * Sends a POST that registers someone for a class activity and turns the reply into a
 * CreateClassActivityRegisterResponse. Volley hands the raw reply to parseNetworkResponse off the
 * main thread. That method decodes the body, maps the JSON, lets the inherited checkError reject
 * it, and only then returns a success whose cache entry comes from the reply's HTTP headers.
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
import net.pellato.android.duxue.entity.response.CreateClassActivityRegisterResponse;

public class CreateClassActivityRegisterRequest extends InterfaceRequest<CreateClassActivityRegisterResponse>{
    private static final String TAG = CreateClassActivityRegisterRequest.class.getSimpleName();
    /**
     * The endpoint is a relative path; InterfaceRequest receives it together with the parameter
     * map and the listener.
     */
    public CreateClassActivityRegisterRequest(int classActivityId, int classId, String realUserName, String phone, String sex,String remark, ResponseListener<CreateClassActivityRegisterResponse> responseListener) {
        // The body fields come only from RequestUtil.activitySignupParams, in the
        // argument order given here.
        super(Request.Method.POST, "classes/create_class_activity_register.honggu", RequestUtil.activitySignupParams(classActivityId, classId, realUserName,phone,sex,remark) ,responseListener);
    }


    @Override
    protected Response<CreateClassActivityRegisterResponse> parseNetworkResponse(NetworkResponse response) {
        // There are three outcomes. A ParseError is returned when the body is empty or does not
        // map to the response type, the CustomError is returned when checkError supplies one, and
        // success is returned otherwise.
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            // The result stays null for an empty body, so an empty reply ends in the ParseError
            // branch rather than in a success with no data.
            CreateClassActivityRegisterResponse result = null;

            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<CreateClassActivityRegisterResponse> jsonUtil = new JsonUtil<>();
                result = jsonUtil.fromJson(jsonString, CreateClassActivityRegisterResponse.class.getName());
            }

            if (result != null) {
                // A non-null CustomError means the body parsed but is rejected; it is returned as
                // the error instead of the parsed object.
                CustomError error = checkError(result);

                if (error != null) {
                    return Response.error(error);
                } else {
                    // parseCacheHeaders derives the cache entry from the reply's headers, such as
                    // Cache-Control, Expires and ETag.
                    return Response.success(result
                            , HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // This fallback log decodes the body with the platform default charset.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
