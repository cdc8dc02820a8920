// Stand-in for the Easemob chat SDK 2.x message event listener (not served by any registry): told of each message the relay delivers.
package com.easemob.chat;

public interface EMMessageListener {

    void onMessageReceived(EMMessage message);
}
