// Stand-in for the Easemob chat SDK 2.x error codes (not served by any registry), as the relay stand-in reports them.
package com.easemob;

public class EMError {

    /** The relay could not be reached or refused the request. */
    public static final int NETWORK_ERROR = 1;
    /** No user is logged in. */
    public static final int NOT_LOGGED_IN = 2;
    /** The account was removed on the server. */
    public static final int USER_REMOVED = 3;
    /** The same account logged in on another device. */
    public static final int CONNECTION_CONFLICT = 4;
}
