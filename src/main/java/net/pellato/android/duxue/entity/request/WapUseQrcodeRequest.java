/*
 * Sends a QR-code login call for the given scene id and maps the JSON reply to a QrCodeResponse.
 * Unlike the other requests, it uses the superclass constructor that takes the scene id in place
 * of an HTTP method and path, with parameters from RequestUtil.accessBare4Params.
 * parseNetworkResponse decodes the body as UTF-8, parses it with JsonUtil, and turns a failure
 * from checkError into a Volley error. Success uses a forced cache entry from
 * ForceCacheHttpHeaderParser rather than the response headers.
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
import net.pellato.android.duxue.entity.response.QrCodeResponse;

/**
 * 二维码登录wap
 *
 */
public class WapUseQrcodeRequest extends
		InterfaceRequest<QrCodeResponse> {

	private static final String TAG = WapUseQrcodeRequest.class.getSimpleName();

	public WapUseQrcodeRequest(String sceneId,
			ResponseListener<QrCodeResponse> responseListener) {
		// The scene id goes to a different superclass constructor, so how the target URL is formed
		// is decided there.
		super(sceneId, RequestUtil.accessBare4Params(), responseListener);
	}

	@Override
	protected Response<QrCodeResponse> parseNetworkResponse(
			NetworkResponse response) {
		Response<QrCodeResponse> req;
		try {
			String jsonString = new String(response.data, "UTF-8");
			LogUtil.i(TAG, "parseNetworkResponse: jsonString: " + jsonString);
			QrCodeResponse resultResponse = null;
			// A blank reply leaves the result null and leads to the ParseError branch.
			if (!TextUtils.isEmpty(jsonString))
				resultResponse = (QrCodeResponse) new JsonUtil<QrCodeResponse>()
						.fromJson(jsonString, QrCodeResponse.class.getName());
			if (resultResponse != null) {
				// A server-reported failure is passed on as a Volley error before anything is
				// cached.
				CustomError error = checkError(resultResponse);
				if (error != null) {
					return Response.error(error);
				} else {
					// Forced caching with the same 100L argument as the list requests, so the
					// reply is cached whatever the server's headers say.
					req = Response.success(resultResponse,
							ForceCacheHttpHeaderParser.buildForceCacheEntry(
									response, 100L));
				}
			} else {
				// if can not convert the json object .
				req = Response.error(new ParseError(new Throwable(
						"can not convert respond data.")));
			}
			return req;
		} catch (UnsupportedEncodingException e) {
			// Logs the body with the platform default charset after the UTF-8 decode failed.
			Log.w(TAG,
					"parseNetworkResponse UnsupportedEncodingException: "
							+ new String(response.data));
			return Response.error(new ParseError(e));
		}
	}
}
