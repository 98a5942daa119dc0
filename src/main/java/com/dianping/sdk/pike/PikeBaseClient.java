/*
 * Base for a push client bound to one biz id. Start turns on the shared PushService, schedules
 * alias binding when an alias is configured, and then calls the subclass hook. Stop calls the
 * hook, cancels pending alias retries, sends a logout packet and clears the started flag. Alias
 * and tag requests go out as packets only while the global switch is on and the client is started.
 * Failed alias binds are retried with Fibonacci-spaced delays, and the dispatch helpers deliver
 * callbacks on the main thread.
 */
package com.dianping.sdk.pike;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.nvtunnelkit.core.TaskScheduler;
import com.dianping.nvtunnelkit.utils.NetUtils;
import com.dianping.nvtunnelkit.utils.StrUtils;
import com.dianping.sdk.pike.packet.AddAliasPacket;
import com.dianping.sdk.pike.packet.BizLogoutPacket;
import com.dianping.sdk.pike.packet.TagPacket;
import com.dianping.sdk.pike.service.PushService;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PikeBaseClient {

    protected final PushService pikeService;
    protected final PikeConfig config;
    /**
     * Set once by start and cleared at the end of stop; isReady checks it before every alias and
     * tag request.
     */
    private final AtomicBoolean started;
    private Handler mainHandler;
    /**
     * Counts alias-binding attempts; nothing in this class resets it, so a later start continues
     * from the previous delay.
     */
    private int retryCount;

    /**
     * Each run sends the configured alias; a success ends the chain, and a failure with any code
     * except -11 reposts this task after the computed delay.
     */
    private Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            //重试逻辑
            retryCount++;
            // The cap bounds the wait: attempts 1 to 5 wait 1, 1, 2, 3 and 5 seconds before the
            // next try, and from the tenth attempt on every wait is fibonacci(10) = 55 seconds.
            if (retryCount > 10) {
                retryCount = 10;
            }
            final long delayMillis = NetUtils.fibonacci(retryCount) * 1000L;
            // If the client is not ready or the alias is empty, addAliasWithCallback returns
            // without invoking this callback, so no retry is scheduled and the chain stops.
            addAliasWithCallback(config.getAlias(), new PikeCallback() {
                @Override
                public void onSuccess(String result) {

                }

                @Override
                public void onFailed(int code, String message) {
                    //联网失败重试逻辑
                    if (code != -11) {
                        TaskScheduler.getInstance().postDelayed(retryTask, delayMillis);
                    }
                }
            });
        }
    };

    /**
     * An empty biz id is only logged here; start and stop later return early for it.
     */
    protected PikeBaseClient(Context context, PikeConfig config) {
        this.config = config;
        this.pikeService = PushService.getInstance(context.getApplicationContext());
        started = new AtomicBoolean(false);
        if (StrUtils.isEmpty(config.getBizId())) {
            PikeLog.warn("PikeBaseClient", "biz id can not be empty.");
        }
    }

    protected abstract void onStart(String bizId);

    protected abstract void onStop(String bizId);

    public void start() {
        if (!PikeSwitch.isEnabled()) {
            PikeLog.info("PikeBaseClient", "pike disable.");
            return;
        }
        final String bizId = config.getBizId();
        if (StrUtils.isEmpty(bizId)) {
            PikeLog.warn("PikeBaseClient", "biz id can not be empty.");
            return;
        }
        // compareAndSet lets only one caller proceed until stop resets the flag, even if start is
        // called concurrently.
        if (started.compareAndSet(false, true)) {
            pikeService.start();
            //有别名，直接bind
            if (StrUtils.isNotEmpty(config.getAlias())) {
                // The first bind attempt goes through the scheduler rather than running inline,
                // and it passes isReady because started is already true.
                TaskScheduler.getInstance().post(retryTask);
            } else {
                PikeLog.info("PikeBaseClient", "start-> bizId: " + bizId + ", add alias is null.");
            }
            onStart(bizId);
        }
    }

    public void stop() {
        stop(null);
    }

    public void stop(final PikeCallback callback) {
        if (!PikeSwitch.isEnabled()) {
            PikeLog.info("PikeBaseClient", "pike disable.");
            return;
        }

        if (!started.get()) {
            PikeLog.info("PikeBaseClient", "stop pike, not started.");
            return;
        }

        final String bizId = config.getBizId();
        if (StrUtils.isEmpty(bizId)){
            PikeLog.warn("PikeBaseClient", "biz id can not be empty.");
            return;
        }

        onStop(bizId);
        // Drops any delayed alias retry so it is not posted again after the logout.
        TaskScheduler.getInstance().remove(retryTask);
        BizLogoutPacket packet = new BizLogoutPacket();
        packet.bizId = bizId;
        // The wrapper exists because the caller's callback may be null.
        pikeService.send(packet, new PikeCallback() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        });
        // Cleared as soon as the logout is handed to the service, not when it completes, so later
        // requests fail isReady at once.
        started.set(false);
    }

    /**
     * 绑定用户id
     */
    public void addAlias(String alias) {
        addAliasWithCallback(alias, null);
    }

    /**
     * When not ready, the request is dropped without calling the callback; an empty alias is
     * logged and also dropped.
     */
    public void addAliasWithCallback(String alias, final PikeCallback callback) {
        if (!isReady()) {
            return;
        }

        if (StrUtils.isEmpty(alias)) {
            PikeLog.warn("PikeBaseClient", "add alias is null.");
            return;
        }

        AddAliasPacket pkt = new AddAliasPacket();
        pkt.alias = alias;
        pkt.bizId = config.getBizId();
        pikeService.send(pkt, callback);
    }

    /**
     * 绑定PIKE标签
     */
    public void bindTag(String tag) {
        bindTagWithCallback(tag, null);
    }

    public void bindTagWithCallback(String tag, final PikeCallback callback) {
        if (!isReady()) {
            return;
        }

        if (StrUtils.isEmpty(tag)) {
            PikeLog.warn("PikeBaseClient", "bind tag is null.");
            return;
        }

        TagPacket tagPacket = new TagPacket();
        tagPacket.bizId = config.getBizId();
        tagPacket.tag = tag;
        // operation 1 binds the tag; unbind sends the same packet with operation 0.
        tagPacket.operation = 1;
        pikeService.send(tagPacket, callback);
    }

    /**
     * 解绑定PIKE标签
     */
    public void unbindTag(String tag) {
        unbindTagWithCallback(tag, null);
    }

    public void unbindTagWithCallback(String tag, final PikeCallback callback) {
        if (!isReady()) {
            return;
        }

        if (StrUtils.isEmpty(tag)) {
            PikeLog.warn("PikeBaseClient", "unbind tag is null.");
            return;
        }

        TagPacket packet = new TagPacket();
        packet.bizId = config.getBizId();
        packet.tag = tag;
        // Same packet as bindTagWithCallback, but operation 0 asks for removal.
        packet.operation = 0;
        pikeService.send(packet, callback);
    }

    protected boolean isReady() {
        if (!PikeSwitch.isEnabled()) {
            PikeLog.info("PikeBaseClient", "pike disable.");
            return false;
        }

        if (!started.get()) {
            PikeLog.warn("PikeBaseClient", "pike not started, plz call start first.");
            return false;
        }

        return true;
    }

    /**
     * Creates the main-looper handler on first call and reuses it afterwards.
     */
    public Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * A positive delay is always posted. With zero or less, the task runs synchronously if the
     * caller is on the main thread, and otherwise is posted to the main thread.
     */
    public void post2(Runnable r, long delay) {
        //if current thread is mainThread, run task on current thread
        if (delay > 0) {
            getHandler().postDelayed(r, delay);
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                r.run();
            } else {
                getHandler().post(r);
            }
        }
    }

    /**
     * Uses post2 with no delay, so a caller already on the main thread receives the result before
     * this method returns.
     */
    public void dispatchSuccess(final PikeCallback callback, final String result) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        }, 0);
    }

    public void dispatchError(final PikeCallback callback, final int code, final String message) {
        post2(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed(code, message);
                }
            }
        }, 0);
    }
}
