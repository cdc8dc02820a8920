/*
 * Turns the reply from a homework-check POST, keyed by one id, into a
 * ClassesCheckStudentHomeworkResponse. The class is abstract, so callers must create a subclass,
 * even an anonymous one, to send it. The body is decoded as UTF-8 and mapped through JsonUtil. The
 * inherited checkError may then convert it into a Volley error. Successes are cached through
 * ForceCacheHttpHeaderParser with 100L.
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
import net.pellato.android.duxue.entity.response.ClassesCheckStudentHomeworkResponse;

/**
 * 检查学生作业
 */
public abstract class ClassesCheckStudentHomeworkRequest extends InterfaceRequest<ClassesCheckStudentHomeworkResponse> {

    private static final String TAG = ClassesCheckStudentHomeworkRequest.class.getSimpleName();

    /**
     * The id is packed by RequestUtil.homeworkIdParams. CheckStudentHomeworkRequest uses the same
     * path with homeworkOnlyParams, so the two send their parameters through different helpers.
     */
    public ClassesCheckStudentHomeworkRequest(int id, ResponseListener<ClassesCheckStudentHomeworkResponse> listener) {
        super(Method.POST, "classes/check_student_homework.honggu", RequestUtil.homeworkIdParams(id), listener);
    }

    @Override
    protected Response<ClassesCheckStudentHomeworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // UTF-8 is named explicitly, so its checked exception is handled by the outer catch as
            // a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesCheckStudentHomeworkResponse resultResponse = null;
            // An empty body leaves resultResponse null, and the else branch reports a ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ClassesCheckStudentHomeworkResponse> jsonUtil = new JsonUtil<ClassesCheckStudentHomeworkResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, ClassesCheckStudentHomeworkResponse.class.getName());
            }
            if (resultResponse != null) {

                // A non-null CustomError is returned before caching, so error replies never enter
                // the cache as successes.
                CustomError customError = checkError(resultResponse);
                if(customError != null){
                    return Response.error(customError);
                }

                // The cache entry is forced with 100L rather than following the reply headers,
                // unlike CheckStudentHomeworkRequest for the same path.
                return Response.success(resultResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The bytes are logged with the platform default charset because the UTF-8 decode
            // failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }

}
