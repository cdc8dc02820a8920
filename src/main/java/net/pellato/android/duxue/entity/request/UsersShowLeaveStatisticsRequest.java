/*
 * Builds a GET on the students/show_leave_statistics path for one student's leave figures in a
 * given year and month, and parses the reply into a UsersShowLeaveStatisticsResponse. Parsing
 * decodes UTF-8, converts with JsonUtil and screens with checkError. A success takes its cache
 * entry from the reply's own HTTP headers.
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
import net.pellato.android.duxue.entity.response.UsersShowLeaveStatisticsResponse;

public class UsersShowLeaveStatisticsRequest extends InterfaceRequest<UsersShowLeaveStatisticsResponse> {

    private static final String TAG = UsersShowLeaveStatisticsRequest.class.getSimpleName();

    public UsersShowLeaveStatisticsRequest(int student_id, int year, int month, ResponseListener<UsersShowLeaveStatisticsResponse> l) {
        // student_id, year and month go to RequestUtil.classTimeSpanParams as plain ints. No range
        // check such as month 1 to 12 happens in this class.
        super(Method.GET, "students/show_leave_statistics.honggu", RequestUtil.classTimeSpanParams(student_id, year, month), l);
    }

    @Override
    protected Response<UsersShowLeaveStatisticsResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowLeaveStatisticsResponse r = null;

            // An empty body leaves r null and leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowLeaveStatisticsResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, UsersShowLeaveStatisticsResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // A CustomError from checkError becomes the error result. Otherwise the cache
                // entry comes from parseCacheHeaders, which can be null when the headers forbid
                // caching.
                return (error != null ? Response.error(error) : Response.success(r, HttpHeaderParser.parseCacheHeaders(response)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // The checked exception from the charset-named String constructor is passed on as a
            // ParseError.
            return Response.error(new ParseError(e));
        }

    }
}
