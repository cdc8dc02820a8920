package net.pellato.android.duxue.common.util.volley;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renvenia.application.MyApplication;
import com.renvenia.russula.R;

/**
 * Gives ResponseListener empty callbacks so callers override only those they need. Its only
 * non-empty callback, onError, shows a short toast.
 */
public class ResponseAdapter<T> implements ResponseListener<T> {


    @Override
    public void onStart() {

    }

    @Override
    public void onCache(T t) {

    }

    @Override
    public void onSuccess(T t) {

    }

    @Override
    public void onFinish2() {

    }

    /**
     * Shows the server's error message if there is one, otherwise a generic network error.
     */
    @Override
    public void onError(VolleyError error) {
        if (error instanceof CustomError) {
            CustomError customError = (CustomError) error;
            // The server text is used only when every link from the error down to the text is
            // present and non-empty. A CustomError built from a plain string has no response, so
            // it gets the generic text.
            if (customError != null
                    && customError.getResponse() != null
                    && customError.getResponse().getError()
                    != null && !TextUtils.isEmpty(customError.getResponse().getError().getError())) {
                // The toast is made with the application instance as its context.
                Toast.makeText(MyApplication.getInstance(),
                        customError.getResponse().getError().getError(),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Any other VolleyError, timeouts included, gets the generic string resource.
            Toast.makeText(MyApplication.getInstance(), R.string.internet_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

}
