/*
 * Defines the callbacks a typed request reports to, from its start through cached and live results
 * to errors.
 */
package net.pellato.android.duxue.common.util.volley;

import com.android.volley.VolleyError;

public interface ResponseListener<T> {

    /**
     *在{@link OnStartHurlStack}的{@link OnStartHurlStack#notifyRequestStarted}中回调
     */
    void onStart();


    void onCache(T response);

    void onSuccess(T response);

    void onFinish2();

    void onError(VolleyError error);
}
