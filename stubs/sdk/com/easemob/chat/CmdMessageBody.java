// Stand-in for the Easemob chat SDK 2.x CmdMessageBody (not served by any registry): a command that is not shown as chat text.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

    public final String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return "cmd:\"" + action + "\"";
    }
}
