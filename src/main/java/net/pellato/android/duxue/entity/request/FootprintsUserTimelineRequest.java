/*
 * Fetches one teacher's footprint timeline page by GET from footprints/user_timeline.honggu and
 * parses it into a FootprintsHomeTimeLineResponse. The constructor passes teacher id, update time,
 * page and page size through RequestUtil.userClassPageParams. Because the method is GET,
 * InterfaceRequest.getUrl appends those values as a sorted query string. The cache key is built
 * from the same values, leaving out access_token and update_time. Parsing follows the shared
 * pattern: decode as UTF-8, convert with JsonUtil, map non-zero error codes to CustomError, and
 * otherwise succeed with a forced cache entry.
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
import net.pellato.android.duxue.entity.response.FootprintsHomeTimeLineResponse;

/**
 * The class directly extends InterfaceRequest with a concrete type argument, which is what lets
 * the inherited getCacheInDisk recover FootprintsHomeTimeLineResponse by reflection when it reads
 * the disk cache.
 */
public class FootprintsUserTimelineRequest extends InterfaceRequest<FootprintsHomeTimeLineResponse> {

    private static final String TAG = FootprintsUserTimelineRequest.class.getSimpleName();

    public FootprintsUserTimelineRequest(int teacher_id, String update_time, int page, int page_size,
            ResponseListener<FootprintsHomeTimeLineResponse> responseListener) {
        super(Method.GET, "footprints/user_timeline.honggu",
                RequestUtil.userClassPageParams(teacher_id, update_time, page, page_size),
                responseListener);
    }

    @Override
    protected Response<FootprintsHomeTimeLineResponse> parseNetworkResponse(NetworkResponse response) {
        Response<FootprintsHomeTimeLineResponse> response1;

        try {
            // CHARSET_NAME is fixed to utf-8 in the base class, so any Content-Type charset the
            // server sends is ignored here.
            String jsonString = new String(response.data, CHARSET_NAME);
            LogUtil.info(TAG,  "parseNetworkResponse: jsonString: " + jsonString);
            FootprintsHomeTimeLineResponse parsed = null;
            // A blank body skips conversion and ends in the generic ParseError, so callers never
            // get a success holding null.
            if (!TextUtils.isEmpty(jsonString)) {
                parsed = new JsonUtil<FootprintsHomeTimeLineResponse>().fromJson(jsonString, FootprintsHomeTimeLineResponse.class.getName());

            }
            if (null != parsed) {
                // The error check runs only on a parsed object. A reply with error code 0, or with
                // no error block at all, counts as success.
                CustomError customError = checkError(parsed);
                if (null != customError) {
                    response1 = Response.error(customError);
                } else {
                    // The page is delivered with a cache entry from ForceCacheHttpHeaderParser.
                    // That cached copy is what getCacheInDisk and loadCache later read back under
                    // the same cache key.
                    response1 = Response.success(parsed, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100));
                }
            } else {
                response1 = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            response1 = Response.error(new ParseError(e));
        }

        return response1;    }
}
