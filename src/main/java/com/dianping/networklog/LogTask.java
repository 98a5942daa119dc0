/*
 * Wraps one unit of work for the log thread: a write, a send or a flush, each with the payload its
 * type needs.
 */
package com.dianping.networklog;

class LogTask {
    enum TaskType {
        WRITE, SEND, FLUSH
    }

    TaskType type;

    LogRecord sendTask;
    NetLogEntry writeTask;

    /**
     * A FLUSH needs no payload; any other type, or a null type, is rejected.
     */
    boolean isValid() {
        if (type == null) {
            return false;
        } else if (type == TaskType.SEND && sendTask != null && sendTask.isValid()) {
            return true;
        } else if (type == TaskType.WRITE && writeTask != null && writeTask.hasHost()) {
            return true;
        } else if (type == TaskType.FLUSH) {
            return true;
        }
        return false;
    }
}
