/*
 * Builds a GET request to app/show_school_grade.honggu and parses the JSON reply into a
 * TeachersShowSchoolGradeResponse for the listener. The constructor takes no values of its own,
 * and all parameters come from RequestUtil.schoolLevelTwoParams. parseNetworkResponse decodes the
 * body as UTF-8, parses it with JsonUtil and reports a checkError result as a failure. Successful
 * replies are cached according to the server's HTTP cache headers through Volley's
 * HttpHeaderParser, not through a forced cache entry.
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
import net.pellato.android.duxue.entity.response.TeachersShowSchoolGradeResponse;

public class TeachersShowSchoolGradeRequest extends InterfaceRequest<TeachersShowSchoolGradeResponse> {

    private static final String TAG = TeachersShowSchoolGradeRequest.class.getSimpleName();

    public TeachersShowSchoolGradeRequest(ResponseListener<TeachersShowSchoolGradeResponse> listener) {
        super(
                com.android.volley.Request.Method.GET,
                "app/show_school_grade.honggu",
                RequestUtil.schoolLevelTwoParams(),
                listener
        );
    }

    @Override
    protected Response<TeachersShowSchoolGradeResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            TeachersShowSchoolGradeResponse returnData = null;
            // An empty body is never parsed, so returnData stays null and the ParseError below is
            // returned.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<TeachersShowSchoolGradeResponse> jsonUtil = new JsonUtil<>();
                returnData = jsonUtil.fromJson(jsonString, TeachersShowSchoolGradeResponse.class.getName());
            }
            if (returnData != null) {
                // A reply that parses but that checkError rejects is delivered as an error.
                CustomError error = checkError(returnData);
                if (error != null) {
                    return Response.error(error);
                } else {
                    // HttpHeaderParser.parseCacheHeaders derives the cache entry from the response
                    // headers, so how long it stays fresh depends on the server.
                    return Response.success(returnData, HttpHeaderParser.parseCacheHeaders(response));
                }
            } else {
                // Reached for an empty body or one JsonUtil could not convert.
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            // The bytes are logged with the platform default charset, since the UTF-8 name was
            // rejected.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
