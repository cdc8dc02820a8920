/*
 * Wraps a chat message with per-row list state, a selection flag and an unread count, so one item
 * can be updated in place through its setters.
 */
package net.pellato.android.duxue.module.chat.entity;

import net.pellato.android.duxue.entity.bean.ChatMessage;

public class ChatListItem {

    private ChatMessage message;
    private boolean selected;
    /**
     * Starts at 0 until set; the setter stores any int as given, including negatives.
     */
    private int unreadCount;

    public ChatListItem(ChatMessage message) {
        this.message = message;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

}
