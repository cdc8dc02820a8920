// Stand-in for the Easemob chat SDK 2.x MessageBody (not served by any registry).
package com.easemob.chat;

public abstract class MessageBody {
}
