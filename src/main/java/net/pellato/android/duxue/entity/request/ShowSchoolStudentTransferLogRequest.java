/*
 * Fetches one page of a student's transfer log for a class with a GET to a fixed classes path. The
 * reply is parsed into a ShowSchoolStudentTransferLogResponse. The constructor hands class_id,
 * student_id, page and itemPerPage to RequestUtil.todayPageParams. parseNetworkResponse follows
 * the shared chain: UTF-8 decode, JsonUtil mapping and checkError. It ends in a success with a
 * forced cache entry or in an error.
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
import net.pellato.android.duxue.entity.response.ShowSchoolStudentTransferLogResponse;

public class ShowSchoolStudentTransferLogRequest extends InterfaceRequest<ShowSchoolStudentTransferLogResponse> {

    private static final String TAG = ShowSchoolStudentTransferLogRequest.class.getSimpleName();

    /**
     * The four ints are passed to todayPageParams in the order class_id, student_id, page,
     * itemPerPage. Swapping them would still compile, because all four have the same type.
     */
    public ShowSchoolStudentTransferLogRequest(int class_id, int student_id, int page, int itemPerPage, ResponseListener<ShowSchoolStudentTransferLogResponse> listener) {

        super(Method.GET, "classes/show_school_student_transfer_log.honggu", RequestUtil.todayPageParams(class_id, student_id, page, itemPerPage), listener);
    }

    @Override
    protected Response<ShowSchoolStudentTransferLogResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ShowSchoolStudentTransferLogResponse> result;

        try {

            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.info(TAG, "jsonString: " + jsonString);

            JsonUtil<ShowSchoolStudentTransferLogResponse> jsonUtil = new JsonUtil<ShowSchoolStudentTransferLogResponse>();
            ShowSchoolStudentTransferLogResponse respondData = null;

            // An empty body is not parsed; respondData stays null and the request fails with a
            // ParseError.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        ShowSchoolStudentTransferLogResponse.class.getName());
            }

            if (respondData != null) {
                // A parsed reply can still report an error; a non-null CustomError from checkError
                // replaces the data as the result.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // The page is stored through ForceCacheHttpHeaderParser with 100, not through
                    // the server's own cache headers.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));

                }
            } else {
                // Reached when there was no body text or fromJson returned null; listeners see
                // only the generic message.
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is guaranteed by Java, so this branch is not expected; the fallback log
            // decodes with the default charset.
            Log.w(TAG,
                    "parseNetworkResponse UnsupportedEncodingException: "
                            + new String(response.data));
            ParseError parseError = new ParseError(e);
            result = Response.error(parseError);
        }

        return result;
    }

}
