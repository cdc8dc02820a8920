/*
 * Checks an SMS code for a mobile number with a GET and maps the reply to ResultResponse.
 * Construction passes false through the five-argument InterfaceRequest constructor. The reply then
 * goes through UTF-8 decoding, JSON mapping and the inherited checkError before it is delivered.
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
import net.pellato.android.duxue.entity.response.ResultResponse;

public class UsersIsSmsVerifyCodeRequest extends InterfaceRequest<ResultResponse> {

	private static final String TAG = UsersIsSmsVerifyCodeRequest.class.getSimpleName();

	public UsersIsSmsVerifyCodeRequest(String mobileNumber, String verifyCode, ResponseListener<ResultResponse> responseListener) {
		// RequestUtil.mobileVerifyCodeParams builds the parameters from both values; nothing else
		// from the caller is sent.
		super(Request.Method.GET, "users/is_sms_verify_code.honggu", RequestUtil.mobileVerifyCodeParams(mobileNumber, verifyCode), false, responseListener);
	}

	@Override
	protected Response<ResultResponse> parseNetworkResponse(NetworkResponse response) {
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			ResultResponse usersBodyResponse = null;
			if (!TextUtils.isEmpty(jsonString)) {
				// Mapping is skipped for an empty string, which leaves null and leads to the
				// ParseError branch.
				usersBodyResponse = new JsonUtil<ResultResponse>().fromJson(jsonString, ResultResponse.class.getName());
			}
			if (null != usersBodyResponse) {
				CustomError error = checkError(usersBodyResponse);
				if (null != error) {
					return Response.error(error);
				} else {
					// Cache headers from the reply decide how Volley may cache this result.
					return Response.success(usersBodyResponse, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			// The UTF-8 decode failure is wrapped in a ParseError instead of being thrown out of
			// the parser.
			return Response.error(new ParseError(e));
		}
	}

}
