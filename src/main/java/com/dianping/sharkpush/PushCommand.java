/*
 * Immutable description of one push registration: the command name, an id, persistence and
 * direct-callback flags, and the callback that receives messages and errors. Equality uses the
 * callback's identity, the command name and the id.
 */
package com.dianping.sharkpush;

public class PushCommand {

    private String command;
    private int id;
    private boolean persistent;
    private boolean directCallback;

    private PushCallback callback;

    public PushCommand(String command, int id, boolean persistent, boolean directCallback, PushCallback callback) {
        this.command = command;
        this.id = id;
        this.persistent = persistent;
        this.directCallback = directCallback;
        this.callback = callback;
    }

    public String getCommand() {
        return command;
    }

    public int getId() {
        return id;
    }

    public PushCallback getCallback() {
        return callback;
    }

    public boolean isPersistent() {
        return persistent;
    }

    /**
     * 是否直接在部分内部业务线程回调数据
     */
    public boolean isDirectCallback() {
        return directCallback;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof PushCommand)) {
            return false;
        }
        PushCommand cmd = ((PushCommand) o);
        // The persistent and directCallback flags play no part in equality. A null command makes
        // equals return false, even when an object is compared with itself.
        return callback == cmd.getCallback() && command != null && command.equals(cmd.command) && id == cmd.id;
    }

    /**
     * Receives messages and errors for registered commands. The command name is passed in, so one
     * callback can serve several commands.
     */
    public interface PushCallback {
        abstract void onMessage(String command, byte[] data);

        abstract void onError(String command, int code, String message);
    }
}
