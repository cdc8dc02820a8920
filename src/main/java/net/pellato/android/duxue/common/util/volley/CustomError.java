/*
 * Carries a server's InterfaceResponse through Volley's error path, with the server's error text
 * as the message.
 */
package net.pellato.android.duxue.common.util.volley;

import com.android.volley.VolleyError;

import net.pellato.android.duxue.entity.response.InterfaceResponse;

public class CustomError extends VolleyError {
    private InterfaceResponse response;

    /**
     * With this constructor the response stays null.
     */
    public CustomError(String message) {
        super(message);
    }

    public CustomError(InterfaceResponse response) {
        // Falls back to the message "CustomError" when the response has no error object.
        super((response.getError() != null ? response.getError().getError() : "CustomError"));
        this.response = response;
    }

    public InterfaceResponse getResponse() {
        return response;
    }
}
