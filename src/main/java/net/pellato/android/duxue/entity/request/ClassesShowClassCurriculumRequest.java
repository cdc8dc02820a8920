package net.pellato.android.duxue.entity.request;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.Common;
import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.ClassesShowClassCurriculumResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取课程表
 */
public class ClassesShowClassCurriculumRequest extends InterfaceRequest<ClassesShowClassCurriculumResponse> {
    /**
     * Used as the log tag in parseNetworkResponse.
     */
    private final static String TAG = ClassesShowClassCurriculumRequest.class.getSimpleName();

    /**
     * GETs the class curriculum for one class id. A successful reply is cached through
     * ForceCacheHttpHeaderParser with 100L. When the server reports a positive update_time with
     * is_sync 0, the method merges those two fields into the JSON returned by the inherited
     * getCachedJson, then caches and returns that merged body instead of the fresh one.
     * getCacheKey adds the current user id and client id to the inherited key, so one device keeps
     * separate cache entries per user and client.
     */
    public ClassesShowClassCurriculumRequest(int classId,
                                             ResponseListener<ClassesShowClassCurriculumResponse> listener) {
        // The parameters come from RequestUtil.classUpdateParams, which takes only the class id.
        super(Request.Method.GET,
                "classes/show_class_curriculum.honggu",
                RequestUtil.classUpdateParams(classId),
                listener
        );
    }

    @Override
    protected Response<ClassesShowClassCurriculumResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ClassesShowClassCurriculumResponse> result = null;

        try {
            String jsonString =
                    new String(response.data,
                            "UTF-8");

            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowClassCurriculumResponse classesShowClassCurriculumResponse = null;

            // An empty body skips parsing and leads to the ParseError branch.
            if (!TextUtils.isEmpty(jsonString)) {

                // 解析
                JsonUtil<ClassesShowClassCurriculumResponse> jsonUtil =
                        new JsonUtil<ClassesShowClassCurriculumResponse>();
                classesShowClassCurriculumResponse =
                        jsonUtil.fromJson(
                                jsonString,
                                ClassesShowClassCurriculumResponse.class.getName());
            }

            if (classesShowClassCurriculumResponse != null) {

                // 检查业务错误
                CustomError cusError = this.checkError(classesShowClassCurriculumResponse);

                // A business error from checkError skips all of the cache merging below.
                if (cusError != null) {
                    result = Response.error(cusError);
                } else {

                    // 有更新时间且未同步时，把更新时间写入缓存的数据
                    if (classesShowClassCurriculumResponse.getUpdateTime() > 0 &&
                            classesShowClassCurriculumResponse.getIsSync() == 0) {
                        // A null from getCachedJson means nothing to merge into, so the fresh body
                        // is cached unchanged.
                        JSONObject originalJson = getCachedJson();

                        if (originalJson == null) {
                            result = Response.success(classesShowClassCurriculumResponse,
                                    ForceCacheHttpHeaderParser.buildForceCacheEntry(response,
                                            100L));
                        } else {
                            try {
                                // Only update_time and is_sync are replaced, and every other
                                // cached field is kept. For example, a cached body with
                                // update_time 900 and a fresh reply with update_time 1200 and
                                // is_sync 0 give a cached body with update_time 1200 and is_sync
                                // 0.
                                originalJson.put("update_time",
                                        classesShowClassCurriculumResponse.getUpdateTime());

                                originalJson.put("is_sync",
                                        classesShowClassCurriculumResponse.getIsSync());

                                // Status code, headers, notModified and networkTimeMs are copied
                                // from the real reply, so only the body of the cache entry
                                // changes.
                                NetworkResponse updatedNetworkResponse =
                                        new NetworkResponse(
                                                response.statusCode,
                                                originalJson.toString().getBytes("utf-8"),
                                                response.headers,
                                                response.notModified,
                                                response.networkTimeMs);

                                // Parsing the merged JSON again makes the returned object match
                                // the body written to the cache.
                                classesShowClassCurriculumResponse =
                                        new JsonUtil<ClassesShowClassCurriculumResponse>().fromJson(
                                                originalJson.toString(),
                                                ClassesShowClassCurriculumResponse.class.getName()
                                        );

                                result = Response.success(classesShowClassCurriculumResponse,
                                        ForceCacheHttpHeaderParser.buildForceCacheEntry(updatedNetworkResponse,
                                                100L));
                            } catch (JSONException e) {
                                Logger.e(e, "parseNetworkResponse");
                                // If a put fails, the cache still gets originalJson as it stands
                                // at that point, and the returned object stays the freshly parsed
                                // one.
                                result = Response.success(classesShowClassCurriculumResponse,
                                        ForceCacheHttpHeaderParser.buildForceCacheEntry(new NetworkResponse(
                                                        response.statusCode,
                                                        originalJson.toString().getBytes("utf-8"),
                                                        response.headers,
                                                        response.notModified,
                                                        response.networkTimeMs
                                                ),
                                                100L));
                            }
                        }
                    } else {
                        // With update_time 0 or less, or is_sync not 0, the fresh body is cached
                        // as received.
                        result = Response.success(classesShowClassCurriculumResponse,
                                ForceCacheHttpHeaderParser.buildForceCacheEntry(response,
                                        100L));
                    }
                }
            } else {

                // Reached for an empty body or a null result from JsonUtil.
                result = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            // This also catches a failed getBytes("utf-8") from the merge branch, since that call
            // throws the same checked exception.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    /**
     * For example, a base key K with no query, user 7 and client 3 becomes
     * K?cache_key_current_user_id=7&cache_key_current_client_id=3.
     */
    @Override
    public String getCacheKey() {

        // Integer.parseInt throws NumberFormatException for a client id that is not a decimal
        // integer. A client id of "03" is written into the key as 3.
        int currentClientId =
                Integer.parseInt(AppConfig.getInstance().getClientId());

        int currentUserId =
                Common.getInstance().getCurrentUserId();

        // Uri.Builder appends the new parameters after any query already in the inherited key.
        Uri.Builder builder = Uri.parse(super.getCacheKey()).buildUpon();
        builder.appendQueryParameter("cache_key_current_user_id", String.valueOf(currentUserId));
        builder.appendQueryParameter("cache_key_current_client_id", String.valueOf(currentClientId));

        return builder.toString();
    }
}
