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
import net.pellato.android.duxue.entity.response.ClassesShowClassHomeworksDetailResponse;

/**
 * show_class_homeworkdetails
 */
public class ClassesShowClassHomeworkDetailsRequest extends InterfaceRequest<ClassesShowClassHomeworksDetailResponse> {
    /**
     * Used as the log tag in parseNetworkResponse.
     */
    private final static String TAG = ClassesShowClassHomeworkDetailsRequest.class.getSimpleName();

    /**
     * GETs the classes/show_class_homeworkdetails endpoint for one homework in a class and reads
     * the reply as a ClassesShowClassHomeworksDetailResponse. The constructor builds the
     * parameters with RequestUtil.homeworkPublicParams and passes them, with the listener, to
     * InterfaceRequest. parseNetworkResponse decodes the body as UTF-8, maps it with JsonUtil and
     * runs the inherited checkError. A success is stored through ForceCacheHttpHeaderParser with
     * 100L, while empty or unmappable bodies and business errors come back as error responses.
     */
    public ClassesShowClassHomeworkDetailsRequest(String classId,
                                                  long homeworkId,
                                                  int currentUserId,
                                                  String parentContent,
                                                  ResponseListener<ClassesShowClassHomeworksDetailResponse> listener) {
        // homeworkId is a long, while currentUserId is an int. All four values go to
        // homeworkPublicParams in the order received, parentContent last.
        super(Request.Method.GET,
                "classes/show_class_homeworkdetails.honggu",
                RequestUtil.homeworkPublicParams(classId, homeworkId, currentUserId, parentContent),
                listener
        );
    }

    @Override
    protected Response<ClassesShowClassHomeworksDetailResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowClassHomeworksDetailResponse> result = null;

        try {
            String jsonString =
                    new String(response.data,
                            "UTF-8");

            // Logged at info level with the whole detail body.
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowClassHomeworksDetailResponse classesShowClassHomeworksDetailResponse = null;

            // TextUtils.isEmpty stops an empty body from reaching JsonUtil.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ClassesShowClassHomeworksDetailResponse> jsonUtil =
                        new JsonUtil<ClassesShowClassHomeworksDetailResponse>();
                // JsonUtil selects the target type from its class-name string.
                classesShowClassHomeworksDetailResponse =
                        jsonUtil.fromJson(
                                jsonString,
                                ClassesShowClassHomeworksDetailResponse.class.getName());
            }

            // A null object here means an empty body or a null result from JsonUtil.
            if (classesShowClassHomeworksDetailResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(classesShowClassHomeworksDetailResponse);

                // checkError's CustomError, when present, becomes the result in place of the
                // parsed detail.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {
                    // Caching uses ForceCacheHttpHeaderParser with 100L, so the server's cache
                    // headers do not decide it.
                    result = Response.success(classesShowClassHomeworksDetailResponse,
                                    ForceCacheHttpHeaderParser.buildForceCacheEntry(response,
                                    100L));
                }
            } else {

                // The message is the only detail this ParseError carries.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // The decoding failure is returned as a ParseError response and not thrown.
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
