/*
 * Builds a paged GET for one student's public timeline and turns the server's JSON reply into a
 * UsersPublicTimeLineResponse. The constructor hands the method, path and parameter map to
 * InterfaceRequest. Volley later calls parseNetworkResponse with the raw reply bytes. The bytes
 * are decoded as UTF-8, converted by JsonUtil and screened by checkError. Only a reply that passes
 * all three steps reaches the listener as a success, with a cache entry from
 * ForceCacheHttpHeaderParser.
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
import net.pellato.android.duxue.entity.response.UsersPublicTimeLineResponse;

/**
 * 查询公共读取数据接口
 *
 * <p>
 *     参数：
 *         int  学生ID  student_id
 *         int  页码  page_no
 *         int  分页大小   page_size
 *     返回值 UsersPublicTimeLineResponse
 * <p/>
 */
public class UsersPublicTimeLineRequest extends InterfaceRequest<UsersPublicTimeLineResponse> {

    private static final String TAG = UsersPublicTimeLineRequest.class.getSimpleName();

    public UsersPublicTimeLineRequest(int student_id, int page_no, int page_size, ResponseListener<UsersPublicTimeLineResponse> l) {
        // The three ints go to RequestUtil.studentPageParams in the order the constructor receives
        // them, so callers must keep student_id, page_no, page_size in that order.
        super(Method.GET, "users/public_timeline.honggu", RequestUtil.studentPageParams(student_id, page_no, page_size), l);
    }

    @Override
    protected Response<UsersPublicTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersPublicTimeLineResponse r = null;

            // An empty body skips conversion and leaves r null, so it ends in the ParseError
            // branch below.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersPublicTimeLineResponse> mJsonUtil = new JsonUtil<>();
                r = mJsonUtil.fromJson(jsonString, UsersPublicTimeLineResponse.class.getName());
            }

            if (r != null) {
                CustomError error = checkError(r);
                // A non-null CustomError turns the reply into an error even though the JSON
                // parsed. Otherwise the cache entry comes from buildForceCacheEntry with 100L as
                // passed, not from the reply's own cache headers.
                return (error != null ? Response.error(error) : Response.success(r, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L)));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {

            // The bytes are decoded again with the platform default charset, only for this log
            // line.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));

            // The String constructor that takes a charset name declares this checked exception.
            // The catch reports it to Volley as a ParseError instead of a success.
            return Response.error(new ParseError(e));
        }
    }


}
