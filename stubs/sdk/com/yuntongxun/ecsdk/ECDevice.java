package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud IM SDK's (yuntongxun ECSDK) device entry point. There is no server:
 * an in-process hub (static, one per process) keeps who is signed in and the messages waiting
 * for users who are not. This device signs in one account at a time (initial, then login); a
 * message sent to a signed-in user reaches that user's OnChatReceiveListener at once, otherwise
 * it waits and comes as offline messages at that user's next login. Signing an account in
 * elsewhere (connect) kicks this device off: CONNECT_FAILED with ERROR_KICKED_OFF. Every
 * callback runs on the main thread.
 */
public final class ECDevice {

    public enum ECConnectState { CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED }

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnectState(ECConnectState state, ECError error);
    }

    public interface OnLogoutListener {
        void onLogout();
    }

    public static final int ERROR_NOT_INITIALIZED = 170001;
    public static final int ERROR_PARAM = 170002;
    public static final int ERROR_KICKED_OFF = 170003;
    public static final int ERROR_NOT_LOGGED_IN = 170004;
    public static final int ERROR_NO_RECIPIENT = 170005;
    public static final int ERROR_FILE = 170006;

    /** One signed-in client: this device, or a peer signed in through connect(). */
    static final class Session {
        String userId;
        OnChatReceiveListener receiver;
        OnECDeviceConnectListener connectListener;
        final ECChatManager chatManager = new ECChatManager(this);
    }

    private static final Map<String, Session> online = new HashMap<>();
    private static final Map<String, List<ECMessage>> offline = new HashMap<>();
    private static final Session device = new Session();
    private static boolean initialized;
    private static File storeDir;
    private static Handler handler;
    private static HttpServer fileServer;

    private ECDevice() {
    }

    public static synchronized void initial(Context context, InitListener listener) {
        storeDir = new File(context.getApplicationContext().getFilesDir(), "ecsdk");
        initialized = true;
        post(listener::onInitialized);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /** Logs out and forgets the initialisation. */
    public static synchronized void unInitial() {
        online.remove(device.userId, device);
        device.userId = null;
        initialized = false;
    }

    public static synchronized void setOnChatReceiveListener(OnChatReceiveListener listener) {
        device.receiver = listener;
    }

    public static synchronized void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        device.connectListener = listener;
    }

    /** Signs this device in as userId (the account of another user signed in here is signed out first). */
    public static synchronized void login(String userId) {
        if (!initialized) {
            notifyState(device, ECConnectState.CONNECT_FAILED, new ECError(ERROR_NOT_INITIALIZED, "not initialized"));
        } else if (TextUtils.isEmpty(userId)) {
            notifyState(device, ECConnectState.CONNECT_FAILED, new ECError(ERROR_PARAM, "no user id"));
        } else {
            online.remove(device.userId, device);
            device.userId = userId;
            notifyState(device, ECConnectState.CONNECTING, new ECError(ECError.SUCCESS, "connecting"));
            signIn(device);
        }
    }

    public static synchronized void logout(OnLogoutListener listener) {
        online.remove(device.userId, device);
        device.userId = null;
        if (listener != null) {
            post(listener::onLogout);
        }
    }

    /** Null before initial. Sends fail while this device is not signed in. */
    public static synchronized ECChatManager getECChatManager() {
        return initialized ? device.chatManager : null;
    }

    /**
     * Test hook: another client (a test's peer) signs in as userId with its own receive listener,
     * taking the account over from whoever held it, and gets the chat manager that sends as it.
     */
    public static synchronized ECChatManager connect(String userId, OnChatReceiveListener receiver) {
        Session peer = new Session();
        peer.userId = userId;
        peer.receiver = receiver;
        signIn(peer);
        return peer.chatManager;
    }

    private static void signIn(Session session) {
        Session old = online.put(session.userId, session);
        if (old != null && old != session) {
            notifyState(old, ECConnectState.CONNECT_FAILED, new ECError(ERROR_KICKED_OFF, "signed in elsewhere"));
        }
        notifyState(session, ECConnectState.CONNECT_SUCCESS, new ECError(ECError.SUCCESS, "connected"));
        final OnChatReceiveListener receiver = session.receiver;
        final List<ECMessage> waiting = receiver == null ? null : offline.remove(session.userId);
        if (waiting != null) {
            post(() -> {
                int count = waiting.size();
                receiver.onOfflineMessageCount(count);
                int take = receiver.onGetOfflineMessage();
                if (take != 0) {
                    receiver.onReceiveOfflineMessage(take < 0 || take >= count ? waiting : waiting.subList(count - take, count));
                }
                receiver.onReceiveOfflineMessageCompletion();
            });
        }
    }

    static synchronized boolean isOnline(Session session) {
        return session.userId != null && online.get(session.userId) == session;
    }

    /** Hands a message to its receiver now, or keeps it until the receiver signs in. */
    static synchronized void deliver(final ECMessage msg) {
        Session to = online.get(msg.getTo());
        final OnChatReceiveListener receiver = to == null ? null : to.receiver;
        if (receiver != null) {
            post(() -> receiver.OnReceivedMessage(msg));
        } else {
            List<ECMessage> waiting = offline.get(msg.getTo());
            if (waiting == null) {
                offline.put(msg.getTo(), waiting = new ArrayList<>());
            }
            waiting.add(msg);
        }
    }

    /** Where the hub keeps the files of the messages it carries. */
    static synchronized File storeDir() {
        return storeDir;
    }

    /** The download url of a file in the store: the hub serves the store over HTTP on this machine, as the IM's file server. */
    static synchronized String fileUrl(File stored) throws IOException {
        if (fileServer == null) {
            fileServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            fileServer.createContext("/", exchange -> {
                String name = exchange.getRequestURI().getPath().substring(1);
                File file = new File(storeDir(), name);
                byte[] data = name.matches("[\\w.-]+") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
                if (data != null) {
                    exchange.getResponseBody().write(data);
                }
                exchange.close();
            });
            fileServer.start();
        }
        return "http://127.0.0.1:" + fileServer.getAddress().getPort() + "/" + stored.getName();
    }

    private static void notifyState(Session session, final ECConnectState state, final ECError error) {
        final OnECDeviceConnectListener listener = session.connectListener;
        if (listener != null) {
            post(() -> listener.onConnectState(state, error));
        }
    }

    static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    static void post(Runnable runnable) {
        handler().post(runnable);
    }
}
