/*
 * POSTs six caller-supplied values to the footprints/create_footprint.honggu path and converts the
 * JSON reply into a FootprintsCreateFootprintResponse. The constructor bundles classid, title,
 * picUrl, isCompletePicUrl, scope and eventId through RequestUtil.classDetailParams and hands them
 * with the listener to InterfaceRequest. parseNetworkResponse decodes the reply and converts it
 * with JsonUtil. It returns a checkError failure if there is one, and otherwise succeeds with a
 * forced cache entry.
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
import net.pellato.android.duxue.entity.response.FootprintsCreateFootprintResponse;

/**
 * It holds no per-instance fields, and all caller input is fixed into the parameters at
 * construction.
 */
public class FootprintsCreateFootprintRequest extends InterfaceRequest<FootprintsCreateFootprintResponse> {

    private static final String logTag = FootprintsCreateFootprintRequest.class.getSimpleName();

    /**
     * The ints isCompletePicUrl, scope and eventId, like the strings, are forwarded as given; no
     * range or null check happens in this constructor.
     */
    public FootprintsCreateFootprintRequest(int classid, String title, String picUrl, int isCompletePicUrl, int scope, int eventId, ResponseListener<FootprintsCreateFootprintResponse> listener) {
        super(Method.POST, "footprints/create_footprint.honggu", RequestUtil.classDetailParams(classid, title, picUrl, isCompletePicUrl, scope, eventId), listener);
    }

    @Override
    protected Response<FootprintsCreateFootprintResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            LogUtil.debug(logTag, "parseNetworkResponse: jsonString: " + jsonString);
            FootprintsCreateFootprintResponse validatorResponse = null;
            // Conversion runs only for a non-empty body; an empty one leaves the result null and
            // leads to ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                validatorResponse = new JsonUtil<FootprintsCreateFootprintResponse>().fromJson(jsonString, FootprintsCreateFootprintResponse.class.getName());
            }
            if (validatorResponse != null) {
                CustomError error = checkError(validatorResponse);
                if (error != null) {
                    return Response.error(error);
                }
                return Response.success(validatorResponse, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100L));
            } else {
                return Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(logTag, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            return Response.error(new ParseError(e));
        }
    }
}
