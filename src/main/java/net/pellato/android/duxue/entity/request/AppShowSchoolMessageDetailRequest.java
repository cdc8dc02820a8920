/*
 * Sends a GET for one school message's detail, keyed by a message id, and turns the reply bytes
 * into a ClassesShowClassMessageDetailResponse. The body is decoded as UTF-8 and mapped through
 * JsonUtil. The inherited checkError then gets the first chance to turn the parsed object into a
 * Volley error. When the reply carries a positive update time and an is_sync of 0, the JSON from
 * getCachedJson gets those two values written into it, and that merged object becomes both the
 * result and the body stored in the cache entry. Every success path builds its cache entry through
 * ForceCacheHttpHeaderParser with 100L.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ClassesShowClassMessageDetailResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看学校通知详情
 */
public class AppShowSchoolMessageDetailRequest extends InterfaceRequest<ClassesShowClassMessageDetailResponse> {

    private static final String TAG = AppShowSchoolMessageDetailRequest.class.getSimpleName();

    /**
     * The message id is turned into request parameters by RequestUtil.idClassUpdateParams. The
     * relative path, the method and the listener are handed to InterfaceRequest together with
     * those parameters.
     */
    public AppShowSchoolMessageDetailRequest(int class_message_id, ResponseListener<ClassesShowClassMessageDetailResponse> listener) {
        super(Method.GET, "app/show_school_message_detail.honggu", RequestUtil.idClassUpdateParams(class_message_id), listener);
    }

    @Override
    protected Response<ClassesShowClassMessageDetailResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decoding names UTF-8 explicitly, so the checked UnsupportedEncodingException must be
            // handled; the outer catch turns it into a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);

            ClassesShowClassMessageDetailResponse resultResponse = null;
            // An empty body skips parsing and leaves resultResponse null, so the else branch below
            // reports a ParseError instead of a null success.
            if (!TextUtils.isEmpty(jsonString)) {
                JsonUtil<ClassesShowClassMessageDetailResponse> jsonUtil = new JsonUtil<ClassesShowClassMessageDetailResponse>();
                resultResponse = jsonUtil.fromJson(jsonString, ClassesShowClassMessageDetailResponse.class.getName());
            }
            if (resultResponse != null) {

                // The error check runs before any cache merging, so a reply that checkError flags
                // is returned as an error and never stored as a success.
                CustomError customError = checkError(resultResponse);
                if (customError != null) {
                    return Response.error(customError);
                }

                // Example: update_time 1200 with is_sync 0 sets the flag. Update_time 0, or
                // is_sync 1, leaves it false, and the network body is returned unchanged at the
                // bottom.
                boolean update_c_flag = resultResponse.getUpdateTime() > 0 && resultResponse.getIsSync() == 0;
                if (update_c_flag) {
                    JSONObject resultJson = getCachedJson();
                    // With no cached JSON, control falls through to the plain success path, which
                    // caches the network body.
                    if (resultJson != null) {
                        try {
                            resultJson.put("update_time", resultResponse.getUpdateTime());
                            resultJson.put("is_sync", resultResponse.getIsSync());

                            // The merged JSON is wrapped in a new NetworkResponse that keeps the
                            // original status, headers, notModified flag and timing. The cache
                            // entry therefore holds the merged body rather than the fresh reply.
                            NetworkResponse networkResponse = new NetworkResponse(response.statusCode, resultJson.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);

                            // The result is re-parsed from the merged JSON, so any field the fresh
                            // reply lacks comes from the cached object.
                            resultResponse = new JsonUtil<ClassesShowClassMessageDetailResponse>().fromJson(resultJson.toString(), ClassesShowClassMessageDetailResponse.class.getName());

                            return Response.success(resultResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L));
                        } catch (JSONException e) {
                            Logger.e(e, "parseNetworkResponse");
                            NetworkResponse networkResponse = new NetworkResponse(response.statusCode, resultJson.toString().getBytes("utf-8"), response.headers, response.notModified, response.networkTimeMs);
                            return Response.success(resultResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(networkResponse, 100L));
                        }
                    }
                }
                // Reached when the flag is false or no cached JSON exists.
                return Response.success(resultResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }

        } catch (UnsupportedEncodingException e) {
            // The raw bytes are logged through the platform default charset, since the UTF-8
            // decode is what failed.
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
