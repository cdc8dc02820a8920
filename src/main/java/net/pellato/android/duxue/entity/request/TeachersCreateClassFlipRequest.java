/*
 * Posts a new class flip to a fixed teachers path and parses the reply into a
 * TeachersCreateClassFlipResponse. The constructor passes title, share scope, class id, content,
 * file URLs and sign to RequestUtil.uploadFileParams. parseNetworkResponse decodes UTF-8, maps the
 * JSON and runs checkError. Unlike the neighbouring GET requests, a success here is cached
 * according to the server's own headers through Volley's HttpHeaderParser, not through a forced
 * entry.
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
import net.pellato.android.duxue.entity.response.TeachersCreateClassFlipResponse;

public class TeachersCreateClassFlipRequest extends InterfaceRequest<TeachersCreateClassFlipResponse> {

    private static final String TAG = TeachersCreateClassFlipRequest.class.getSimpleName();

    /**
     * Arguments go to RequestUtil.uploadFileParams in declaration order. fileUrls is one string,
     * so any list of files must already be joined in whatever form that helper and the server
     * expect.
     */
    public TeachersCreateClassFlipRequest(String title, int shareScopeType, int classId, String content, String fileUrls, int sign, ResponseListener<TeachersCreateClassFlipResponse> listener) {

        super(Method.POST, "teachers/create_class_flip.honggu", RequestUtil.uploadFileParams(title, shareScopeType, classId, content, fileUrls, sign), listener);
    }

    @Override
    protected Response<TeachersCreateClassFlipResponse> parseNetworkResponse(NetworkResponse response) {
        Response<TeachersCreateClassFlipResponse> result;
        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            Log.e("", "jsonString    " + jsonString);
            LogUtil.info(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            JsonUtil<TeachersCreateClassFlipResponse> jsonUtil = new JsonUtil<>();
            TeachersCreateClassFlipResponse respondData = null;

            // An empty body is not parsed, so a POST whose reply has no content is reported as a
            // ParseError rather than a success.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        TeachersCreateClassFlipResponse.class.getName());
            }

            if (respondData != null) {
                // checkError can reject a well-formed body; the returned CustomError is used as
                // the failure.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // parseCacheHeaders derives the entry from headers such as Cache-Control,
                    // Expires and ETag. Whether this reply is cached at all therefore depends on
                    // what the server sends.
                    result = Response
                            .success(respondData,
                                    HttpHeaderParser
                                            .parseCacheHeaders(response));
                }
            } else {
                // Reached for an empty body or when fromJson yields null.
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is mandatory in Java, so this is not expected; the fallback log
            // decodes the bytes with the platform default charset.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }
}
