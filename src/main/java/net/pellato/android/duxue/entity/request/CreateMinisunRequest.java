/*
 * Registers a user through a POST carrying relation, name, phone, code and password, and maps the
 * reply to a CreateMinisunResponse. The constructor also installs its own retry policy. Parsing
 * then decodes the body, maps it, runs checkError and returns a success cached from the reply's
 * headers.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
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
import net.pellato.android.duxue.entity.response.CreateMinisunResponse;

public class CreateMinisunRequest extends InterfaceRequest<CreateMinisunResponse> {
    private static final String TAG2 = CreateMinisunRequest.class.getSimpleName();
	/**
	 * This field is static and not final, so every instance shares it and reads it at
	 * construction. A change affects only requests built afterwards.
	 */
	private static int timeoutMs = 10000;

	public CreateMinisunRequest(int relation,String name, String phone,String code,String password, ResponseListener<CreateMinisunResponse> responseListener) {
		super(Request.Method.POST, "users/create_minisun.honggu", RequestUtil.schoolRegisterParams(relation,name, phone,code, password), responseListener);
		// With DefaultRetryPolicy(10000, 1, 1.0F) the first attempt waits 10000 ms. The single
		// retry grows the timeout by 10000 × 1.0, so it waits 20000 ms before the request fails.
		setRetryPolicy(
				new DefaultRetryPolicy(timeoutMs,
						1,
						1.0F));

	}

	@Override
    protected Response<CreateMinisunResponse> parseNetworkResponse(NetworkResponse response) {

        try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.debug(TAG2, "parseNetworkResponse: jsonString: " + jsonString);
			CreateMinisunResponse result = null;

			// An empty body skips mapping and leaves result null, which leads to the ParseError
			// branch.
			if(!TextUtils.isEmpty(jsonString)){
				JsonUtil<CreateMinisunResponse> jsonUtil = new JsonUtil<>();
				result = jsonUtil.fromJson(jsonString, CreateMinisunResponse.class.getName());
			}

			if(result != null){
				// A non-null error from checkError wins over the parsed object.
				CustomError error = checkError(result);

				if(error != null){
					return Response.error(error);
				} else {
					return Response.success(result
							, HttpHeaderParser.parseCacheHeaders(response));
				}
			} else {
				return Response.error(new ParseError(new Throwable("can not convert respond data.")));
			}
		} catch (UnsupportedEncodingException e) {
			// The body is logged here using the platform default charset.
			Log.w(TAG2, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
