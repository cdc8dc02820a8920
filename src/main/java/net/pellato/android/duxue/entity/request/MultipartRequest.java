/*
 * Uploads a multipart form by POST and parses the reply as a JSONObject. A subclass supplies the
 * body through buildEntity, and the entity is built once and reused. Both the Content-Type header
 * and the body bytes are read from that one entity, so the boundary in the header matches the
 * body. Success goes to the Response.Listener through notifySuccess, and failures go to the Volley
 * error listener passed to the superclass. CountingOutputStream and ProgressReporter give a way to
 * report a running byte count while data is written.
 */
package net.pellato.android.duxue.entity.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for file upload.
 *
 */
public abstract class MultipartRequest extends Request<JSONObject> {
    /**
     * field name for file message
     */
    public static final String PICTURE_FIELD = "mypicture";
    /**
     * field name for file name
     */
    public static final String FILENAME_FIELD = "filename";
    /**
     * field name for route id
     */
    public static final String ROUTE_ID_FIELD = "route_id";

    /**
     * the multi-part form entity built by buildEntity method
     */
    private HttpEntity entity = null;

    @Override
    protected void deliverResponse(JSONObject responses) {
        notifySuccess(responses);
    }

    private final Response.Listener<JSONObject> responseListener;

    public final ProgressReporter progressReporter;

    public MultipartRequest(String url, String route_id,
                            Response.ErrorListener errorListener,
                            Response.Listener<JSONObject> responseListener,
                            ProgressReporter listener) {
        super(Method.POST, url, errorListener);
        this.responseListener = responseListener;
        this.progressReporter = listener;
    }

    /**
     * The entity is built on first use by either getBodyContentType or getBody, whichever Volley
     * calls first. Later calls return the same object, so buildEntity runs at most once per
     * request.
     */
    private HttpEntity getEntity() {
        if (entity == null) {
            entity = buildEntity();
        }
        return entity;
    }

    @Override
    public String getBodyContentType() {
        return getEntity().getContentType().getValue();
    }

    /**
     * @see com.android.volley.Request#getBody()
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // The whole multipart body is written into memory and returned as one byte array, so the
        // full upload size is held in memory at once.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            HttpEntity entity = getEntity();
            // If the write fails, the error is logged and the request fails instead of sending a
            // partial body.
            entity.writeTo(bos);

        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // The IOException is wrapped as AuthFailureError because that is the only checked
            // exception getBody may throw, so Volley reports it as a failed request.
            throw new AuthFailureError("IOException writing to ByteArrayOutputStream", e);
        }

        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> response1;
        try {
            // The charset comes from the reply's Content-Type header. Volley's parseCharset falls
            // back to ISO-8859-1 when none is given.
            String        jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Unlike the InterfaceRequest subclasses, this caches according to the server's own
            // cache headers and does no error-code check on the JSON.
            response1 = Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            response1 = Response.error(new ParseError(e));
        } catch (JSONException je) {
            response1 = Response.error(new ParseError(je));
        }

        return response1;
    }

    protected void notifySuccess(JSONObject jsonObject) {
        // A null success listener is allowed, in which case the parsed reply is simply dropped.
        if (responseListener != null) {
            responseListener.onResponse(jsonObject);
        }
    }

    /**
     * use HttpEntity to build request entity.
     * @return multi-part request entity
     */
    protected abstract HttpEntity buildEntity();

    /**
     * This is a ByteArrayOutputStream that reports the cumulative number of bytes written after
     * every write. The reporter must be non-null.
     */
    public class CountingOutputStream extends ByteArrayOutputStream {

        private ProgressReporter reporter;
        private long byteCount;

        public CountingOutputStream(ProgressReporter listener) {
            reporter = listener;
        }

        public synchronized void write(byte[] buffer, int offset, int len) {
            super.write(buffer, offset, len);
            // The count is cumulative, not per call. Writes of 4096 and then 100 bytes report 4096
            // and then 4196.
            byteCount += len;
            reporter.onTransferred(byteCount);
        }

        public synchronized void write(int oneByte) {
            super.write(oneByte);
            byteCount ++;
            reporter.onTransferred(byteCount);
        }

    }

    /**
     * onTransferred receives the running byte total. onProgress takes a count and a total, and
     * nothing shown here calls it.
     */
    public interface ProgressReporter {

        public void onTransferred(long transferred);

        public void onProgress(long count, long total);
    }
}
