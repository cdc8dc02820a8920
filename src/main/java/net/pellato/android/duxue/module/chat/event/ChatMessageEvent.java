/*
 * Pairs a chat message with the kind of change made to it, so a receiver can branch on the type
 * before using the message.
 */
package net.pellato.android.duxue.module.chat.event;

import net.pellato.android.duxue.entity.bean.ChatMessage;

public class ChatMessageEvent {

    private ChatMessage message;
    private TYPE type;

    public ChatMessageEvent(TYPE type, ChatMessage message) {
        this.type = type;
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * The three change kinds an event can report.
     */
    public enum TYPE {
        ADD, UPDATE, DELETE
    }

}
