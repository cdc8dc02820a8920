/*
 * Fetches the client configuration from oauth/access_config.honggu by GET and parses it into an
 * AccessConfig. The reply's config field holds an encrypted string. It is decrypted with a key
 * derived from the client id and client secret, lightly cleaned, and parsed with Gson using
 * AccessConfigDeserializer. The usual checkError step then runs, and a good result is stored with
 * a forced cache entry. InterfaceRequest.requestAccessConfig sends this request and passes the
 * result to initConfig.
 */
package net.pellato.android.duxue.entity.request;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;

import net.pellato.android.duxue.common.util.AesCrypt;
import net.pellato.android.duxue.common.util.LogUtil;
import net.pellato.android.duxue.common.util.volley.CustomError;
import net.pellato.android.duxue.common.util.volley.ForceCacheHttpHeaderParser;
import net.pellato.android.duxue.common.util.volley.RequestUtil;
import net.pellato.android.duxue.common.util.volley.ResponseListener;
import net.pellato.android.duxue.config.AccessConfigDeserializer;
import net.pellato.android.duxue.config.AppConfig;
import net.pellato.android.duxue.entity.response.AccessConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthAccessConfigRequest extends InterfaceRequest<AccessConfig> {

	private static final String TAG = OauthAccessConfigRequest.class.getSimpleName();

    /**
     * The id and secret are kept only to build the decryption key in parseNetworkResponse.
     */
    private String clientId;
    private String clientSecret;

	public OauthAccessConfigRequest(ResponseListener<AccessConfig> listener) {
        // This form uses RequestUtil.clientParams for the query and takes both credentials from
        // AppConfig.
        super(Method.GET, "oauth/access_config.honggu", RequestUtil.clientParams(), listener);
        clientId = AppConfig.getInstance().getClientId();
        clientSecret = AppConfig.getInstance().getClientSecret();
	}

    public OauthAccessConfigRequest(String clientId, String clientSecret, ResponseListener<AccessConfig> listener) {
        super(Method.GET, "oauth/access_config.honggu", RequestUtil.clientIdParams(clientId), listener);
        // If either argument is empty, both are replaced from AppConfig together, so the key never
        // mixes a passed id with a configured secret.
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            this.clientId = AppConfig.getInstance().getClientId();
            this.clientSecret = AppConfig.getInstance().getClientSecret();
        } else {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
        }
    }

	@Override
    protected Response<AccessConfig> parseNetworkResponse(NetworkResponse response) {
		Response<AccessConfig> response1;

		try {
            String        jsonString = new String(response.data, CHARSET_NAME);
            LogUtil.verbose(TAG, "parseNetworkResponse: jsonString: " + jsonString);
            // A body that is not a JSON object throws JSONException, which the second catch turns
            // into a ParseError.
            JSONObject deobjectroResult = new JSONObject(jsonString);
            AccessConfig parsed = null;

            // A missing or JSON-null config field leaves parsed null, and the request ends in the
            // generic ParseError below.
            if (!deobjectroResult.isNull("config")) {
                LogUtil.debug(TAG, "getClientId: " + AppConfig.getInstance().getClientId());
                // the decryption key is the client secret with the client id inserted after its 14th character
                String key = clientSecret.substring(0, 14) + clientId + clientSecret.substring(14);
                String s = AesCrypt.decrypt(key, deobjectroResult.getString("config"));
                if (!TextUtils.isEmpty(s)) {
                    LogUtil.debug(TAG, "解密文本: " + s);
                    // Every literal ", null" is removed from the decrypted text before Gson parses
                    // it. For example, [1, null, 2] becomes [1, 2].
                    s = s.replaceAll(", null", "");
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // The custom deserializer is registered only for AccessConfig, so Gson's
                    // default handling applies to every other type.
                    gsonBuilder.registerTypeAdapter(AccessConfig.class, new AccessConfigDeserializer());
                    Gson gson = gsonBuilder.create();
                    parsed = gson.fromJson(s, AccessConfig.class);
                } else {
                    // An empty decryption result returns at once, so checkError is never reached
                    // in that case.
                    return Response.error(new ParseError(new Throwable("Decrypt error.")));
                }
            }
            if (null != parsed) {
                // AccessConfig goes through the inherited checkError, so a non-zero error code in
                // the decrypted config is delivered as a CustomError.
                CustomError customError = checkError(parsed);
                if (null != customError) {
                    response1 = Response.error(customError);
                } else {
                    response1 = Response.success(parsed, ForceCacheHttpHeaderParser.buildForceCacheEntry(response, 100));
                }
            } else {
                response1 = Response.error(new ParseError(new Throwable("can not convert respond data.")));
            }
        } catch (UnsupportedEncodingException e) {
            Log.w(TAG, "parseNetworkResponse UnsupportedEncodingException: " + new String(response.data));
            response1 = Response.error(new ParseError(e));
        } catch (JSONException e) {
            Log.w(TAG, "parseNetworkResponse JSONException: " + new String(response.data));
            response1 = Response.error(new ParseError(e));
        }
		return response1;
	}
}
