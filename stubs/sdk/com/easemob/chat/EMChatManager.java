// Stand-in for the Easemob chat SDK 2.x EMChatManager (not served by any registry): sends and receives through the backend stand-in's chat relay.
package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Relay contract (HTTP on the backend stand-in; base = system property easemob.relay, default
 * http://www.school-app.example/):
 * <pre>
 * POST {base}im/send   Content-Type: application/json; charset=UTF-8
 *   {"msg_id":"..","from":"12","to":"34","chat_type":"chat"|"groupchat","type":"txt"|"cmd",
 *    "text":"..." (txt) | "action":"..." (cmd),"attributes":{"body":"..",...},"time":1700000000000}
 *   chat: queue it for user "to"; groupchat: "to" is a room's easemob_id, queue it for every
 *   member of that room but "from". Answer 200 (any JSON body) when queued, an error status
 *   otherwise (unknown group: 404).
 * GET {base}im/poll?user=12&session=S[&login=1]
 *   200 {"messages":[ message objects as above, oldest first ]}; each message is returned once.
 *   login=1 makes S the user's current session; a poll of any other session of the user answers
 *   409 (the user logged in elsewhere). Without session: the waiting messages, no check.
 * </pre>
 * Login is the first successful poll (the password is not checked); received messages are then
 * fetched every easemob.poll.interval ms (default 1000) on a background thread. A 409 ends the
 * session: the connection listeners hear CONNECTION_CONFLICT.
 */
public class EMChatManager {

    private static final String TAG = "EMChatManager";
    private static final EMChatManager INSTANCE = new EMChatManager();

    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(daemon("EMChatManager-send"));
    private volatile String currentUser;
    private volatile boolean connected;
    private volatile String session;
    private Thread poller;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** Logs in on a background thread: callback.onSuccess once the relay answers a first poll. */
    public void login(final String user, String password, final EMCallBack callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                List<EMMessage> waiting;
                String newSession = UUID.randomUUID().toString();
                try {
                    waiting = poll(user, newSession, true);
                } catch (IOException | JSONException e) {
                    callback.onError(EMError.NETWORK_ERROR, "login failed: " + e);
                    return;
                }
                stopPolling();
                currentUser = user;
                session = newSession;
                setConnected(true);
                startPolling(user, newSession);
                callback.onSuccess();
                deliver(waiting);
            }
        });
    }

    public void logout(EMCallBack callback) {
        stopPolling();
        currentUser = null;
        session = null;
        setConnected(false);
        synchronized (conversations) {
            conversations.clear();
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Kept in memory only, so there is nothing to load. */
    public void loadAllConversations() {
    }

    /** The nick only named push notifications, which are not rebuilt: accepted while logged in. */
    public boolean updateCurrentUserNick(String nick) {
        return currentUser != null;
    }

    /** The conversation with a user or group, made on first use. */
    public EMConversation getConversation(String username) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation(username);
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    /** Sends on a background thread and reports through the callback. */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (currentUser == null) {
                    message.setError(EMError.NOT_LOGGED_IN);
                    callback.onError(EMError.NOT_LOGGED_IN, "not logged in");
                    return;
                }
                try {
                    int status = request("POST", "im/send", message.toJson().toString()).status;
                    if (status / 100 != 2) {
                        throw new IOException("relay answered " + status);
                    }
                } catch (IOException | JSONException e) {
                    message.setError(EMError.NETWORK_ERROR);
                    callback.onError(EMError.NETWORK_ERROR, e.toString());
                    return;
                }
                message.setError(0);
                callback.onSuccess();
            }
        });
    }

    private synchronized void startPolling(final String user, final String mySession) {
        final long interval = Long.getLong("easemob.poll.interval", 1000L);
        poller = daemon("EMChatManager-poll").newThread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted() && user.equals(currentUser)) {
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        List<EMMessage> messages = poll(user, mySession, false);
                        if (messages == null) {
                            conflict(mySession);
                            return;
                        }
                        setConnected(true);
                        deliver(messages);
                    } catch (IOException | JSONException e) {
                        Log.w(TAG, "poll failed: " + e);
                        setConnected(false);
                    }
                }
            }
        });
        poller.start();
    }

    private synchronized void stopPolling() {
        if (poller != null) {
            poller.interrupt();
            poller = null;
        }
    }

    /** The relay has another session of this user: this one ends, as a logout the app didn't ask for. */
    private void conflict(String oldSession) {
        synchronized (this) {
            if (!oldSession.equals(session)) {
                return;
            }
            poller = null;
            session = null;
            currentUser = null;
        }
        connected = false;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(EMError.CONNECTION_CONFLICT);
        }
    }

    private void setConnected(boolean connected) {
        if (this.connected == connected) {
            return;
        }
        this.connected = connected;
        for (EMConnectionListener listener : connectionListeners) {
            if (connected) {
                listener.onConnected();
            } else {
                listener.onDisconnected(EMError.NETWORK_ERROR);
            }
        }
    }

    private void deliver(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            String partner = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            getConversation(partner).addMessage(message);
            for (EMMessageListener listener : messageListeners) {
                listener.onMessageReceived(message);
            }
        }
    }

    /** The messages waiting for the user; null when the relay has another session of the user. */
    private List<EMMessage> poll(String user, String session, boolean login) throws IOException, JSONException {
        Response response = request("GET", "im/poll?user=" + URLEncoder.encode(user, "UTF-8") + "&session=" + session
                + (login ? "&login=1" : ""), null);
        if (response.status == 409) {
            return null;
        }
        if (response.status != 200) {
            throw new IOException("relay answered " + response.status);
        }
        JSONArray array = new JSONObject(response.body).optJSONArray("messages");
        List<EMMessage> messages = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                messages.add(EMMessage.fromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                Log.w(TAG, "message dropped: " + e);
            }
        }
        return messages;
    }

    private static final class Response {
        final int status;
        final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Response request(String method, String path, String json) throws IOException {
        String base = System.getProperty("easemob.relay", "http://www.school-app.example/");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            if (json != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                }
            }
            return new Response(status, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
