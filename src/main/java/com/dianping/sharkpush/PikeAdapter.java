/*
 * Routes push commands to Pike clients when the Pike switches allow it. isPikeCommand decides for
 * each command name, and startPikeClient creates or reuses one PikeClient per biz id, adds the
 * command to that biz id's set and starts the client. The clients and commands maps share the same
 * keys. Each incoming message batch is fanned out to the callback of every command in the set,
 * either on the delivering thread or through TaskScheduler. A single process-wide instance is
 * created lazily with the global network context.
 */
package com.dianping.sharkpush;

import android.content.Context;

import com.dianping.nvtunnelkit.core.TaskScheduler;
import com.dianping.nvtunnelkit.utils.StrUtils;
import com.dianping.sdk.pike.PikeClient;
import com.dianping.sdk.pike.PikeConfig;
import com.dianping.sdk.pike.PikeSwitch;
import com.dianping.sdk.pike.message.MessageListener;
import com.dianping.sdk.pike.message.PushMessage2;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class PikeAdapter {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PikeAdapter instance;

    private Map<String, PikeClient> clients = new ConcurrentHashMap<>();

    /**
     * For each biz id, the commands whose callbacks receive that client's messages. The
     * copy-on-write sets let the listener iterate while new commands are added.
     */
    private Map<String, Set<PushCommand>> commands = new ConcurrentHashMap<>();

    public String tag = "";

    private Context context;

    private PikeAdapter(Context context) {
        this.context = context;
    }

    public static PikeAdapter getInstance() {
        if (instance == null) {
            synchronized (PikeAdapter.class) {
                if (instance == null) {
                    instance = new PikeAdapter(com.dianping.nvnetwork.NetworkGlobal.getContext());
                }
            }
        }
        return instance;
    }

    public boolean isPikeCommand(String cmd) {
        // A null or empty command, or a disabled adaptation switch, always keeps the command off
        // Pike.
        if (!PikeSwitch.isPikeAdaptEnabled() || !StrUtils.isNotEmpty(cmd))
            return false;
        try {
            if (PikeSwitch.isAllCommandsAdapted())
                return true;
            Map<String, Boolean> pikeCommands = PikeSwitch.getAdaptedCommands();
            // A command missing from the map is not adapted; a present key returns its mapped
            // Boolean. Any exception while reading the switches, including unboxing a null value,
            // is logged and treated as false.
            if (pikeCommands.containsKey(cmd))
                return pikeCommands.get(cmd);
        } catch (Exception e) {
            SharkUtils.log("SharkPushPikeAdapter", e.toString());
        }
        return false;
    }

    public boolean startPikeClient(final PushCommand command) {
        if (command == null || context == null)
            return false;
        // The command name is used directly as the Pike biz id.
        final String bizId = command.getCommand();
        if (!isPikeCommand(bizId))
            return false;
        SharkUtils.log("SharkPushPikeAdapter", "sharkpush adapt to pike client start, bzId: " + bizId);
        PikeClient client;
        // One client is kept per biz id; its listener serves every command registered for it.
        if (clients.containsKey(bizId)) {
            client = clients.get(bizId);
        } else {
            // The set is created before the client and listener are built, so commands.get(bizId)
            // inside the listener finds it.
            commands.put(bizId, new CopyOnWriteArraySet<PushCommand>());
            client = PikeClient.create(context, new PikeConfig.Builder().setBizId(bizId).setAlias(PikeSwitch.getAlias()).build());
            client.setMessageListener(new MessageListener() {
                @Override
                public void onMessages(final List<PushMessage2> messages) {
                    try {
                        for (final PushMessage2 message : messages) {
                            for (final PushCommand command : commands.get(bizId)) {
                                // Messages with a null payload, and commands without a callback,
                                // are skipped.
                                if (message.getPayload() != null && command.getCallback() != null) {
                                    // Direct commands are called on the listener's thread. Other
                                    // commands are handed to TaskScheduler, so their callbacks may
                                    // run after onMessages returns.
                                    if (command.isDirectCallback()) {
                                        command.getCallback().onMessage(bizId, message.getPayload());
                                    } else {
                                        TaskScheduler.getInstance().execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                command.getCallback().onMessage(bizId, message.getPayload());
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        SharkUtils.log("SharkPushPikeAdapter", e.toString());
                    }
                }
            });
            clients.put(bizId, client);
        }
        // CopyOnWriteArraySet compares by equals, so a command equal to one already present (same
        // callback, name and id) is not added twice.
        commands.get(bizId).add(command);
        // Called on every registration, including when the client is reused.
        client.start();
        return true;
    }
}
