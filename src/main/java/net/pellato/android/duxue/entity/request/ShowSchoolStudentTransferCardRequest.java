/*
 * Requests the transfer-card data of one student with a GET to a fixed classes path and parses the
 * reply into a ShowSchoolStudentTransferCardResponse. The constructor builds the parameters from
 * the student id alone through RequestUtil.studentOnlyParams. parseNetworkResponse decodes UTF-8,
 * logs the text and maps it with JsonUtil. After checkError, it yields the data with a forced
 * cache entry, a CustomError, or a ParseError.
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
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferCardResponse;

public class ShowSchoolStudentTransferCardRequest extends InterfaceRequest<ShowSchoolStudentTransferCardResponse> {
    private static final String TAG = ShowSchoolStudentTransferCardRequest.class.getSimpleName();

    /**
     * student_id is the only per-call input; RequestUtil.studentOnlyParams turns it into the
     * request parameters.
     */
    public ShowSchoolStudentTransferCardRequest(int student_id, ResponseListener<ShowSchoolStudentTransferCardResponse> listener) {

        super(Method.GET, "classes/show_school_student_transfer_card.honggu", RequestUtil.studentOnlyParams(student_id), listener);
    }

    @Override
    protected Response<ShowSchoolStudentTransferCardResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ShowSchoolStudentTransferCardResponse> result;

        try {

            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.info(TAG, "jsonString: " + jsonString);

            JsonUtil<ShowSchoolStudentTransferCardResponse> jsonUtil = new JsonUtil<ShowSchoolStudentTransferCardResponse>();
            ShowSchoolStudentTransferCardResponse respondData = null;

            // Without this guard an empty body would reach JsonUtil; instead respondData stays
            // null and the ParseError branch reports it.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        ShowSchoolStudentTransferCardResponse.class.getName());
            }

            if (respondData != null) {
                // checkError decides whether a parsed body is a server-reported failure; if so,
                // its CustomError becomes the Response.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The cache entry is forced via ForceCacheHttpHeaderParser with 100, so it
                    // does not depend on the reply's caching headers.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));

                }
            } else {
                // An empty body and a null from fromJson both arrive here with the same generic
                // message.
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to run; the logged
            // text uses the default charset and may not match the real content.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }

}
