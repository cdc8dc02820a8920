package net.pellato.android.duxue.common.util.volley;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

/**
 * The app's one Volley queue, sending through OnStartHurlStack, and the image loader on it.
 * Every add method does the same: tag the request when a tag is given, then queue it.
 */
public class VolleyUtil {

    private static RequestQueue requestQueue;

    private static ImageLoader imageLoader;

    public static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(MyApplication.getInstance(), new OnStartHurlStack());
        }
        return requestQueue;
    }

    /** Tells of a failed request: the server's own message when it gave one, else the network error. */
    public static void showError(VolleyError error) {
        showError(error, R.string.internet_error);
    }

    /** Tells of a failed request: the server's own message when it gave one, else the fallback message. */
    public static void showError(VolleyError error, int fallback) {
        if (error instanceof CustomError) {
            CustomError customError = (CustomError) error;
            if (customError.getResponse() != null && customError.getResponse().getError() != null
                    && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                Toast.makeText(MyApplication.getInstance(), customError.getResponse().getError().getError(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(MyApplication.getInstance(), fallback, Toast.LENGTH_SHORT).show();
    }

    public static void addRequest(Request<?> request) {
        getRequestQueue().add(request);
    }

    public static void addRequest(Request<?> request, Object tag) {
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static void addToRequestQueue(Request<?> request) {
        addRequest(request);
    }

    public static void addToRequestQueue(Request<?> request, Object tag) {
        addRequest(request, tag);
    }

    public static void add(Request<?> request) {
        addRequest(request);
    }

    public static void add(Request<?> request, Object tag) {
        addRequest(request, tag);
    }

    public static void sendRequest(Request<?> request, Object tag) {
        addRequest(request, tag);
    }

    public static void addRequestWithTag(Request<?> request, Object tag) {
        addRequest(request, tag);
    }

    public static void addTaggedRequest(Request<?> request, Object tag) {
        addRequest(request, tag);
    }

    public static void cancelRequests(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    public static void cancelRequest(Object tag) {
        cancelRequests(tag);
    }

    /**
     * The body Volley cached under the key, or null when nothing is cached.
     */
    public static byte[] getCacheData(String cacheKey) {
        Cache.Entry entry = getRequestQueue().getCache().get(cacheKey);
        return entry != null ? entry.data : null;
    }

    /**
     * Bitmaps stay in memory up to an eighth of the heap.
     */
    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 8)));
        }
        return imageLoader;
    }

    public static ImageLoader getInstance() {
        return getImageLoader();
    }
}
