/*
 * Fetches one student's health record by GET and ties its cache entry to the signed-in user and
 * the client. The constructor builds the parameters from the student id with
 * RequestUtil.userParams. parseNetworkResponse parses the reply into a
 * UsersShowStudentHealthRecordResponse, routes failures to the error side and attaches a forced
 * cache entry. getCacheKey, which Volley reads to store and look up cached replies, appends the
 * current user id from Common and the client id from AppConfig to the request URL.
 */
package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.UsersShowStudentHealthRecordResponse;

public class UsersShowStudentHealthRecordRequest extends InterfaceRequest<UsersShowStudentHealthRecordResponse> {

    private static final String TAG = UsersShowStudentHealthRecordRequest.class.getSimpleName();

    public UsersShowStudentHealthRecordRequest(final int studentId,
                                               final ResponseListener<UsersShowStudentHealthRecordResponse> listener) {
        // The student id is turned into parameters by userParams, not by studentParams as in the
        // student info request.
        super(Request.Method.GET, "users/show_student_healthrecord.honggu", RequestUtil.userParams(studentId),
                listener);
    }

    @Override
    protected Response<UsersShowStudentHealthRecordResponse> parseNetworkResponse(NetworkResponse response) {
        Response<UsersShowStudentHealthRecordResponse> result;
        try {
            String jsonString = new String(response.data, "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            UsersShowStudentHealthRecordResponse entity = null;
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<UsersShowStudentHealthRecordResponse> jsonUtil = new JsonUtil<UsersShowStudentHealthRecordResponse>();
                entity = jsonUtil.fromJson(jsonString, UsersShowStudentHealthRecordResponse.class.getName());
            }
            if (entity != null) {
                CustomError customError = checkError(entity);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The entry is stored under the key from getCacheKey below, so it belongs to
                    // the user and client that were current when that key was built.
                    Cache.Entry cacheEntry = ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L);
                    result = Response.success(entity, cacheEntry);
                }
            } else {
                Throwable throwable = new Throwable("can not convert respond data.");
                result = Response.error(new ParseError(throwable));
            }
        } catch (UnsupportedEncodingException e) {
            String errorMessage = new String(response.data);
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + errorMessage);
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    public String getCacheKey() {
        // Starts from the request URL rather than super.getCacheKey(), and the two extra query
        // parameters are appended to it.
        String url = super.getUrl();

        int currentUserId = Common.getInstance().getCurrentUserId();
        String currentClientId = AppConfig.getInstance().getClientId();

        // Cache per user and client
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        // Example: a URL with no query, current user 42 and client id "7" give a key ending in
        // ?cache_key_current_user_id=42&cache_key_current_client_id=7. A different user id
        // therefore yields a different key and a separate cache entry.
        builder.appendQueryParameter("cache_key_current_client_id", currentClientId);

        return builder.toString();
    }
}
