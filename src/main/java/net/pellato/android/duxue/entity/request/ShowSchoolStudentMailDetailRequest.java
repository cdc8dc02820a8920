/*
 * Loads one student mail by its numeric id with a GET to a fixed path and parses the reply into a
 * ShowSchoolStudentMailDetailResponse. The constructor turns mailId into parameters through
 * RequestUtil.mailParams. parseNetworkResponse decodes the body as UTF-8 and pretty-prints it with
 * the Logger library. It maps the JSON, runs checkError, and returns the data with a forced cache
 * entry or an error.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import net.pellato.android.duxue.common.util.JsonUtil;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.ShowSchoolStudentMailDetailResponse;

public class ShowSchoolStudentMailDetailRequest extends InterfaceRequest<ShowSchoolStudentMailDetailResponse> {
    private static final String TAG = ShowSchoolStudentMailDetailRequest.class.getSimpleName();

    /**
     * The path is fixed, so mailId is the only per-call input; it is encoded by
     * RequestUtil.mailParams.
     */
    public ShowSchoolStudentMailDetailRequest(int mailId, ResponseListener<ShowSchoolStudentMailDetailResponse> listener) {
        super(Method.GET, "app/show_school_student_mail_detail.honggu", RequestUtil.mailParams(mailId), listener);
    }

    @Override
    protected Response<ShowSchoolStudentMailDetailResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ShowSchoolStudentMailDetailResponse> result;


        try {

            String jsonString = new String(response.data,
                    "UTF-8");
            // Logger.json formats the body as JSON for the log; this differs from the LogUtil
            // calls used by the other requests.
            Logger.json(jsonString);

            JsonUtil<ShowSchoolStudentMailDetailResponse> jsonUtil = new JsonUtil<>();
            ShowSchoolStudentMailDetailResponse respondData = null;

            // An empty body is never handed to JsonUtil, so respondData stays null and a
            // ParseError follows.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        ShowSchoolStudentMailDetailResponse.class.getName());
            }

            if (respondData != null) {
                // checkError can reject a well-formed body; its CustomError replaces the data as
                // the Response result.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // ForceCacheHttpHeaderParser builds the cache entry from this response with
                    // 100 rather than trusting the server's headers.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));

                }
            } else {
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // Not expected, since every Java platform supports UTF-8; the raw bytes are logged
            // using the platform default charset.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }

}
