/*
 * Static entry point for push registration and connection state, active only in the main process.
 * init runs once: it launches Pike, starts SharkPushService, relays PushManager state changes to
 * ConnectionListeners and registers the built-in "logan_shark_push" command.
 * registerCommandWithFlags splits a '|'-separated command string, tries Pike first for each name
 * and falls back to PushManager, then records the accepted commands under a fresh registration id.
 * getState chooses its source according to the shared-tunnel setting.
 */
package com.dianping.sharkpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dianping.networklog.NetworkLogger;
import com.dianping.networklog.ProcessUtils;
import com.dianping.nvnetwork.NetworkGlobal;
import com.dianping.nvnetwork.NetworkSettings;
import com.dianping.nvnetwork.util.LogUtils;
import com.dianping.sdk.pike.PikeLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class SharkPush {

    static boolean debug = false;

    /**
     * Starts as true, so listeners are first notified when the state first moves to anything other
     * than 2.
     */
    private static AtomicBoolean connected = new AtomicBoolean(true);

    private static CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null until init runs in the main process; volatile so that getState can read it without
     * locking.
     */
    private static volatile SharkPushService service;

    /**
     * Maps each registration id to the commands accepted in that call.
     */
    private static ConcurrentHashMap<Integer, List<PushCommand>> registrations = new ConcurrentHashMap<>();

    public static void init() {
        // Outside the main process init does nothing, so service stays null there.
        if (!ProcessUtils.isMainProcess(NetworkGlobal.getContext())) {
            return;
        }
        if (service != null) {
            return;
        }
        synchronized (SharkPush.class) {
            // Checked again under the lock, so concurrent first calls start only one service.
            if (service != null) {
                return;
            }
            SharkPush.initPike();
            service = new SharkPushService(NetworkGlobal.getContext());
            service.start();

            PushManager.getInstance().setListener(new ConnectStateListener() {

                @Override
                public void onConnectState(int newState) {
                    // Only state 2 counts as connected, and listeners hear only real transitions.
                    // From the initial true, state 1 notifies false, and a following state 3
                    // notifies nothing.
                    if (connected.get() != (newState == 2)) {
                        connected.set(newState == 2);
                        for (ConnectionListener l : listeners) {
                            l.onStateChanged(connected.get());
                        }
                    }
                }
            });
            SharkPush.registerLoganPush();
        }
    }

    private static void initPike() {
        PikeLauncher.launch(NetworkGlobal.getContext(), NetworkGlobal.getAppId(), new PikeLauncher.KeyProvider() {
            @Override
            public String getKey() {
                return NetworkGlobal.getKey();
            }
        });
    }

    private static void registerLoganPush() {
        registerCommand("logan_shark_push", new PushCommand.PushCallback() {
            @Override
            public void onMessage(String command, byte[] data) {
                // The callback acts only on its own command name and ignores any other.
                if (!"logan_shark_push".equals(command)) {
                    return;
                }
                try {
                    Context context = NetworkGlobal.getContext();
                    if (context == null) {
                        NetworkLogger.log("sharkpush: logan push received, but context is null!", 4);
                        return;
                    }
                    Intent intent = new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE.SHARK_PUSH_LOGAN");
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in a
                    // stopped package, and setPackage limits delivery to this app.
                    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // The payload is decoded with the platform default charset.
                    intent.putExtra("message", new String(data));
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                } catch (Exception ex) {
                    NetworkLogger.log("sharkpush: logan push err!" + ex.getMessage(), 4);
                }
            }

            @Override
            public void onError(String command, int code, String message) {
                if (SharkPush.debug) {
                    LogUtils.warn("sharkpush", "logan push command:" + command + " throws error code:" + code + "  errorMsg:" + message);
                }
            }
        });
    }

    /**
     * When the shared tunnel is on, the state comes from NetworkGlobal; otherwise it comes from
     * service, or from NetworkGlobal while service is null before init has run.
     */
    public static int getState() {
        SharkPushService current = service;
        // service is read once into a local, so the value that was null-checked is the same value
        // that gets used.
        if (!NetworkSettings.getInstance().isSharedTunnelEnabled() && current != null) {
            return current.getState();
        } else {
            return NetworkGlobal.getTunnelState();
        }
    }

    public static int registerCommand(String command, PushCommand.PushCallback callback) {
        // Defaults to persistent, direct delivery.
        return registerCommandWithFlag(command, true, callback);
    }

    public static int registerCommandWithFlag(String command, boolean direct, PushCommand.PushCallback callback) {
        // Always persistent; only the direct flag comes from the caller.
        return registerCommandWithFlags(command, true, direct, callback);
    }

    public static int registerCommandWithFlags(String command, boolean persistent, boolean direct, PushCommand.PushCallback callback) {
        // Returns -1 outside the main process and registers nothing.
        if (!ProcessUtils.isMainProcess(NetworkGlobal.getContext())) {
            return -1;
        }
        if (TextUtils.isEmpty(command) || callback == null) {
            throw new IllegalArgumentException("cmd or PushCallback not be null! ");
        }
        // An id is taken even if no command is accepted; an empty list is then stored under it.
        int registId = SharkUtils.nextRequestId();
        // Splits on a literal '|': "a|b" registers "a" and "b", each as its own PushCommand with
        // id 0.
        String[] commands = command.split("\\|");
        List<PushCommand> pushCommands = new ArrayList<>(commands.length);
        PushCommand pushCommand;
        for (String cmd : commands) {
            pushCommand = new PushCommand(cmd, 0, persistent, direct, callback);
            // Pike takes the command when adaptation allows it. Otherwise PushManager must accept
            // it, and a refusal is reported as an already-registered command.
            if (PikeAdapter.getInstance().startPikeClient(pushCommand)) {
                pushCommands.add(pushCommand);
            } else {
                if (!PushManager.getInstance().addListener(pushCommand)) {
                    // In debug builds a refused command throws. This stops the loop, so later
                    // names are not registered and nothing is recorded. Otherwise the refusal is
                    // only logged and the name is skipped.
                    if (NetworkGlobal.isDebug()) {
                        throw new RuntimeException("command " + cmd + " already registered.please fix it!");
                    } else {
                        LogUtils.warn("sharkpush", "command " + cmd + " already registered.please fix it!");
                    }
                } else {
                    pushCommands.add(pushCommand);
                }
            }
        }
        registrations.put(registId, pushCommands);
        return registId;
    }

    public interface ConnectionListener {
        abstract void onStateChanged(boolean connected);
    }
}
