// Stand-in for the Easemob chat SDK 2.x EMMessage (not served by any registry): a text or command message with string attributes.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    /** On the wire as the lower-case name: "txt", "cmd". */
    public enum Type {
        /**
         * Only text and command messages exist here, unlike the SDK's Type, which also has image,
         * voice, video, location and file messages.
         */
        TXT, CMD
    }

    /** On the wire as the lower-case name: "chat", "groupchat". */
    public enum ChatType {
        Chat, GroupChat
    }

    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String msgId;
    private String from;
    private String to;
    private long msgTime;
    private int error;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    private EMMessage(Type type) {
        this.type = type;
    }

    /** A message from the logged-in user, with a new id. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.from = EMChatManager.getInstance().getCurrentUser();
        message.msgId = UUID.randomUUID().toString().replace("-", "");
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** Sets the receiver: a user name, or a group id for a group chat. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    /** The error code of the last failed send, 0 otherwise. */
    public int getError() {
        return error;
    }

    void setError(int error) {
        this.error = error;
    }

    /**
     * Only string values can be set in this stub, unlike the SDK, whose setAttribute also takes
     * boolean, int and JSON values.
     */
    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        String value = attributes.get(key);
        if (value == null) {
            throw new EaseMobException("attribute " + key + " not found");
        }
        return value;
    }

    public String getStringAttribute(String key, String defaultValue) {
        String value = attributes.get(key);
        return value == null ? defaultValue : value;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("msg_id", msgId);
        json.put("from", from);
        json.put("to", to);
        json.put("chat_type", chatType.name().toLowerCase(Locale.US));
        json.put("type", type.name().toLowerCase(Locale.US));
        if (body instanceof TextMessageBody) {
            json.put("text", ((TextMessageBody) body).getMessage());
        } else if (body instanceof CmdMessageBody) {
            json.put("action", ((CmdMessageBody) body).action);
        }
        json.put("attributes", new JSONObject(attributes));
        json.put("time", msgTime);
        return json;
    }

    /** A received message; an unknown type or chat type is refused. */
    static EMMessage fromJson(JSONObject json) throws JSONException {
        String typeName = json.getString("type");
        String chatType = json.optString("chat_type", "chat");
        if (!"txt".equals(typeName) && !"cmd".equals(typeName)) {
            throw new JSONException("unknown type " + typeName);
        }
        if (!"groupchat".equals(chatType) && !"chat".equals(chatType)) {
            throw new JSONException("unknown chat_type " + chatType);
        }
        Type type = "txt".equals(typeName) ? Type.TXT : Type.CMD;
        EMMessage message = new EMMessage(type);
        message.chatType = "groupchat".equals(chatType) ? ChatType.GroupChat : ChatType.Chat;
        message.msgId = json.optString("msg_id", UUID.randomUUID().toString().replace("-", ""));
        message.from = json.optString("from", "");
        message.to = json.optString("to", "");
        message.msgTime = json.optLong("time", System.currentTimeMillis());
        message.body = type == Type.TXT ? new TextMessageBody(json.optString("text", ""))
                : new CmdMessageBody(json.optString("action", ""));
        JSONObject attributes = json.optJSONObject("attributes");
        if (attributes != null) {
            for (Iterator<String> keys = attributes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.attributes.put(key, attributes.getString(key));
            }
        }
        return message;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", body:" + body + "}";
    }
}
