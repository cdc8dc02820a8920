/*
 * Creates a class in a school by POSTing the school id, grade, class name and isMajor, and maps
 * the reply to a CreateSchoolClassResponse. The body is decoded as UTF-8, parsed with JsonUtil and
 * checked by the inherited checkError. On success it is returned with a cache entry taken from the
 * reply's HTTP headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.JsonUtil;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.entity.response.CreateSchoolClassResponse;

public class CreateSchoolClassRequest extends InterfaceRequest<CreateSchoolClassResponse> {
	private static final String TAG = CreateSchoolClassRequest.class.getSimpleName();
	public CreateSchoolClassRequest(String schoolId, int grade, String className,String isMajor, ResponseListener<CreateSchoolClassResponse> responseListener) {
		// RequestUtil.classCreateParams builds the body from the arguments in this order; schoolId
		// travels as a String while grade is an int.
		super(Request.Method.POST, "users/create_school_class.honggu", RequestUtil.classCreateParams(schoolId, grade, className,isMajor) ,responseListener);
	}


	@Override
	protected Response<CreateSchoolClassResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			// This stays null when the body is empty, so such a reply becomes a ParseError below.
			CreateSchoolClassResponse result = null;

			if (!TextUtils.isEmpty(jsonString)) {
				JsonUtil<CreateSchoolClassResponse> jsonUtil = new JsonUtil<>();
				result = jsonUtil.fromJson(jsonString, CreateSchoolClassResponse.class.getName());
			}

			if (result != null) {
				// This runs only on a mapped object; a non-null CustomError is returned instead of
				// the result.
				CustomError error = checkError(result);

				if (error != null) {
					return Response.error(error);
				} else {
					return Response.success(result
							, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The platform default charset is used for this fallback log.
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
