package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ClassesShowClassActivityUserListResponse;

/**
 * 课程活动用户列表
 */
public class ClassesShowClassActivityUserListRequest extends InterfaceRequest<ClassesShowClassActivityUserListResponse> {
    /**
     * Used only as the log tag in parseNetworkResponse.
     */
    private final static String TAG = ClassesShowClassActivityUserListRequest.class.getSimpleName();

    /**
     * GETs the classes/show_class_activity_user_list endpoint for one activity id and a sign-up
     * flag, and reads the reply as a ClassesShowClassActivityUserListResponse. The parameters come
     * from RequestUtil.showClassActivityUserListParams and go, with the listener, to
     * InterfaceRequest. parseNetworkResponse decodes the body as UTF-8, maps it with JsonUtil and
     * runs the inherited checkError. On success it stores the reply through
     * ForceCacheHttpHeaderParser with 100L, whatever the server's cache headers say.
     */
    public ClassesShowClassActivityUserListRequest(int activityId,
                                                   int isSignUp,
                                                   ResponseListener<ClassesShowClassActivityUserListResponse> listener) {
        // GET, unlike the create and delete requests, which use POST. activityId and isSignUp are
        // both plain ints and are passed to the parameter builder in that order.
        super(Request.Method.GET,
                "classes/show_class_activity_user_list.honggu",
                RequestUtil.showClassActivityUserListParams(activityId, isSignUp),
                listener
        );
    }

    @Override
    protected Response<ClassesShowClassActivityUserListResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowClassActivityUserListResponse> result = null;

        try {
            String jsonString =
                    new String(response.data,
                            "UTF-8");

            // Logged at info level, so the full list body shows up at that level.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowClassActivityUserListResponse classesShowClassActivityUserListResponse = null;

            // An empty body skips JsonUtil and leaves the response null.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ClassesShowClassActivityUserListResponse> jsonUtil =
                        new JsonUtil<ClassesShowClassActivityUserListResponse>();
                // JsonUtil is given the class name as a string to pick the type to build.
                classesShowClassActivityUserListResponse =
                        jsonUtil.fromJson(
                                jsonString,
                                ClassesShowClassActivityUserListResponse.class.getName());
            }

            // Null here means the body was empty or JsonUtil returned null. Both end in a
            // ParseError.
            if (classesShowClassActivityUserListResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(classesShowClassActivityUserListResponse);

                // A CustomError from checkError replaces the parsed list as the result.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {

                    // 强制缓存
                    result = Response.success(classesShowClassActivityUserListResponse,
                            ForceCacheHttpHeaderParser.buildForceCacheEntry(response,
                                    100L));

                }
            } else {

                // This message is the only detail carried by the ParseError.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // Decoding failure becomes a ParseError response instead of an exception.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
