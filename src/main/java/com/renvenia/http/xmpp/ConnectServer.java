/*
 * Declares an empty class with no fields or methods.
 */
package com.renvenia.http.xmpp;

public class ConnectServer {

}
