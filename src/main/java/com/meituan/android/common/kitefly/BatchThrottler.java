/*
 * Passes batches of logs from a producer thread to a consumer thread through a queue that holds at
 * most five batches, and gives each batch to the processor's processLogs. submit posts
 * enqueueBatch to the producer. Under the fair lock, enqueueBatch waits while five batches are
 * queued, adds the batch and signals notEmpty. The consumer loop is posted once by the
 * constructor. It waits on notEmpty, polls one batch, signals notFull and processes the batch
 * outside the lock. Throwables are logged and passed to listener.reportError.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;

import com.meituan.android.common.kitefly.utils.KiteLog;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 节流、降级、异步的具体实现
 */
class BatchThrottler {

    /**
     * Fair lock that keeps each size check and the offer or poll that follows it together, so the
     * bound of five and the waits see one consistent queue even though the queue itself is
     * concurrent.
     */
    private final ReentrantLock lock;

    /**
     * Signalled by enqueueBatch after each offer; the consumer waits on it while the queue is
     * empty.
     */
    private final Condition notEmpty;
    /**
     * Signalled by the consumer after each poll; enqueueBatch waits on it while five batches are
     * queued.
     */
    private final Condition notFull;

    private final ConcurrentLinkedQueue<List<Log>> batchQueue = new ConcurrentLinkedQueue<>();

    private OperateThread producer; // 生产线程
    private OperateThread consumer; // 消费线程

    private Context context;
    private LogProcessor listener;

    BatchThrottler(final Context context, final LogProcessor processor) {
        this.context = context;
        // true makes the lock fair, so waiting threads acquire it roughly in arrival order.
        lock = new ReentrantLock(true);
        notEmpty = lock.newCondition();
        notFull = lock.newCondition();
        if (null == producer) {
            producer = new OperateThread("productor", processor);
            producer.start();
            producer.prepareHandler();
        }
        if (null == consumer) {
            consumer = new OperateThread("consumer", processor);
            consumer.start();
            consumer.prepareHandler();
            // This task is one endless loop, so the consumer thread stays in it for as long as it
            // runs.
            consumer.postTask(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            final ReentrantLock lock = BatchThrottler.this.lock;
                            try {
                                lock.lockInterruptibly();
                            } catch (InterruptedException e1) {
                            }
                            List<Log> logLocal = null;
                            try {
                                // A while rather than an if, so the size is checked again after
                                // every wakeup from await.
                                while (batchQueue.size() == 0) {
                                    notEmpty.await();
                                }
                                logLocal = batchQueue.poll();
                                // One slot has just freed, so a producer waiting at the bound of
                                // five can go on.
                                notFull.signal();
                            } finally {
                                lock.unlock();
                            }

                            // The batch is processed after unlock, so the producer can enqueue
                            // meanwhile; a Throwable from processLogs is reported and the loop
                            // takes the next batch.
                            if (null != logLocal && null != processor) {
                                try {
                                    processor.processLogs(logLocal);
                                } catch (Throwable t) {
                                    KiteLog.error("FLY_DEBUG", "Throttler mConsumer", t);
                                    if (listener != null) {
                                        listener.reportError(t);
                                    }
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // Reached only when something outside processLogs throws, such as await;
                        // the consumer task then ends after reporting.
                        KiteLog.error("FLY_DEBUG", "Throttler mConsumer", t);
                        if (listener != null) {
                            listener.reportError(t);
                        }
                    }
                }
            });
        }
        listener = processor;
    }


    private void enqueueBatch(List<Log> logs) {
        if (null == logs) {
            return;
        }
        try {

            final ReentrantLock lock = this.lock;
            try {
                lock.lockInterruptibly();
            } catch (InterruptedException e1) {
            }
            try {
                KiteLog.info("FLY_DEBUG", "logQueues's length" + batchQueue.size());
                // Bound of five batches: with five queued, the producer thread calls onQueueFull
                // and waits; after the consumer polls one, the size is four, the loop exits and
                // the offer makes it five again.
                while (5 == batchQueue.size()) {
                    onQueueFull();
                    notFull.await();
                }
                batchQueue.offer(logs);
                notEmpty.signal();
            } finally {
                lock.unlock();
            }

        } catch (Throwable t) {
            KiteLog.error("FLY_DEBUG", "Throttler productor", t);
            if (listener != null) {
                listener.reportError(t);
            }
        }
    }

    private void onQueueFull() {
        // 队列满时暂不做处理
    }

    /**
     * Only posts the work; the wait at the bound happens inside the posted task, not in submit
     * itself.
     */
    void submit(final List<Log> logs) {
        producer.postTask(new Runnable() {
            @Override
            public void run() {
                enqueueBatch(logs);
            }
        });
    }

}
