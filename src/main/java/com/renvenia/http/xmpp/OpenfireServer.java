/*
 * Holds a reassignable main port and a constant fallback port.
 */
package com.renvenia.http.xmpp;

public class OpenfireServer {
	public static int port = 5422;
	public static final int fallbackPort = 5423;

}
