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
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworkListResponse;

/**
 * 作业列表
 */
public class ClassesShowClassHomeworkListRequest extends InterfaceRequest<ClassesShowClassHomeworkListResponse> {
    /**
     * Used as the log tag in parseNetworkResponse.
     */
    private final static String TAG = ClassesShowClassHomeworkListRequest.class.getSimpleName();

    /**
     * GETs one page of a class's homework list and reads the reply as a
     * ClassesShowClassHomeworkListResponse. The constructor passes classId, page and pageSize
     * through RequestUtil.classPagingParams to InterfaceRequest, together with the listener.
     * parseNetworkResponse decodes the body as UTF-8, maps it with JsonUtil and applies the
     * inherited checkError. A successful page is stored through ForceCacheHttpHeaderParser with
     * 100L, and every other outcome is returned as an error response.
     */
    public ClassesShowClassHomeworkListRequest(String classId,
                                               int page,
                                               int pageSize,
                                               ResponseListener<ClassesShowClassHomeworkListResponse> listener) {
        // page and pageSize are passed unchanged, with no range check here, so a zero or negative
        // value reaches the parameter builder as given.
        super(Request.Method.GET,
                "classes/show_class_homework_list.honggu",
                RequestUtil.classPagingParams(classId, page, pageSize),
                listener
        );
    }

    @Override
    protected Response<ClassesShowClassHomeworkListResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowClassHomeworkListResponse> result = null;

        try {
            String jsonString =
                    new String(response.data,
                            "UTF-8");

            // Each page body is logged in full at info level.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowClassHomeworkListResponse classesShowClassHomeworkListResponse = null;

            // An empty body leaves the response null without calling JsonUtil.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ClassesShowClassHomeworkListResponse> jsonUtil =
                        new JsonUtil<ClassesShowClassHomeworkListResponse>();
                // The class-name string tells JsonUtil which type to build.
                classesShowClassHomeworkListResponse =
                        jsonUtil.fromJson(
                                jsonString,
                                ClassesShowClassHomeworkListResponse.class.getName());
            }

            // Only a parsed page goes on to the business-error check.
            if (classesShowClassHomeworkListResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(classesShowClassHomeworkListResponse);

                // A CustomError from checkError replaces the parsed page as the result.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {
                    // Each successful page is cached through ForceCacheHttpHeaderParser with 100L.
                    result = Response.success(classesShowClassHomeworkListResponse,
                            ForceCacheHttpHeaderParser.buildForceCacheEntry(response,
                                    100L));
                }
            } else {

                // Reached for an empty body or a null result from JsonUtil.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // Decoding failure becomes a ParseError response.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
