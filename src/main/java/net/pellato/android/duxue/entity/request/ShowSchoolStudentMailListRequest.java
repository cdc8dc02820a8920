/*
 * Fetches one page of student mails of a given type with a GET to a fixed path and parses it into
 * a ShowSchoolStudentMailListResponse. The constructor packs mailType, page and itemsPerPage
 * through RequestUtil.appPagingParams. Volley hands the reply to parseNetworkResponse, which
 * decodes UTF-8, maps the JSON and runs checkError. A success is returned with a forced cache
 * entry; other outcomes return an error.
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
import net.pellato.android.duxue.entity.response.ShowSchoolStudentMailListResponse;

public class ShowSchoolStudentMailListRequest extends InterfaceRequest<ShowSchoolStudentMailListResponse> {

    private static final String TAG = ShowSchoolStudentMailListRequest.class.getSimpleName();

    /**
     * The three ints go to appPagingParams in the order mailType, page, itemsPerPage. Their
     * allowed ranges and whether page counts from zero or one are decided by that helper and the
     * server.
     */
    public ShowSchoolStudentMailListRequest(int mailType,int page,int itemsPerPage,ResponseListener<ShowSchoolStudentMailListResponse> listener) {

        super(Method.GET, "app/show_school_student_mail_list.honggu", RequestUtil.appPagingParams(mailType,page,itemsPerPage), listener);
    }

    @Override
    protected Response<ShowSchoolStudentMailListResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ShowSchoolStudentMailListResponse> result;

        try {
            String jsonString = new String(response.data,
                    "UTF-8");
            LogUtil.info(TAG, "jsonString: " + jsonString);
            JsonUtil<ShowSchoolStudentMailListResponse> jsonUtil = new JsonUtil<ShowSchoolStudentMailListResponse>();
            ShowSchoolStudentMailListResponse respondData = null;

            // A zero-length reply skips parsing, so an empty page is only possible if the server
            // sends JSON describing one.
            if (!TextUtils.isEmpty(jsonString)) {
                respondData = jsonUtil.fromJson(jsonString,
                        ShowSchoolStudentMailListResponse.class.getName());
            }

            if (respondData != null) {
                // When checkError finds a failure reported in the body, the CustomError is
                // returned and the parsed list is discarded.
                CustomError customError = checkError(respondData);
                if (customError != null) {
                    result = Response.error(customError);
                } else {
                    // Each page reply is cached through ForceCacheHttpHeaderParser with the
                    // argument 100, so the cache entry does not follow the server's headers.
                    result = Response
                            .success(respondData,
                                    ForceCacheHttpHeaderParser
                                            .buildForceCacheEntry(response, 100));
                }
            } else {
                // Reached for an empty body or when fromJson yields null.
                ParseError parseError = new ParseError(
                        new Throwable("can not convert respond data."));
                result = Response.error(parseError);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this path is not expected; the fallback log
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
