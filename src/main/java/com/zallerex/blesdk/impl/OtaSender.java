/*
 * Drives a firmware transfer over the OTA characteristic as a state machine fed by the device's
 * notify responses. onOtaResponse dispatches on the first byte. A start response leads either to a
 * reconnect or to OTA INFO, data requests make it send windows of data packets, and a result byte
 * ends the transfer with a second reconnect or a failure. Within each window, a java.util.Timer
 * task writes one packet per period, while a one-second CountDownTimer resends the window's first
 * packet if no request for the next window arrives. BleManager supplies the image bytes, its
 * aligned length, the callbacks and the shared auth timer that guards each request/reply step.
 */
package com.zallerex.blesdk.impl;

import android.os.CountDownTimer;
import android.util.Log;

import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.conn.ConnValueCallback;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleState;
import com.zallerex.blesdk.common.BleUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

class OtaSender {
    private BleConnection connection;
    /**
     * Set to true only when a request for the next window arrives; startWindow clears it again.
     */
    private boolean ackReceived = false;
    private int resendCount = 0;
    private CountDownTimer ackTimer;
    private Timer resendTimer;
    private ResendTask resendTask;
    /**
     * currentSeq and windowEnd bound the packets ResendTask still has to send for the current
     * window. The task advances currentSeq on the Timer's own thread.
     */
    private int currentSeq;
    private int windowEnd;

    OtaSender(BleConnection connection) {
        // Created once and restarted by each startWindow; it runs for 1 s and ticks every 100 ms.
        // It reads ackReceived and connection only when it fires, so building it before connection
        // is assigned below works.
        ackTimer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (ackReceived) {
                    BleLog.info("数据包对端已收到!");
                    ackTimer.cancel();
                } else {
                    BleLog.warn("数据包对端尚未收到，继续计时!");
                }
            }

            @Override
            public void onFinish() {
                ackTimer.cancel();
                if (ackReceived) {
                    BleLog.info("数据包对端已收到!");
                } else {
                    // resendCount is reset when a window is fully acknowledged, so the 5-resend
                    // limit counts per window.
                    if (resendCount < 5) {
                        BleLog.warn("数据包对端尚未收到，重发此数据包!");
                        // Resends only the window's first packet, once per expiry.
                        sendPacketAt(getWindowBase());
                        resendCount++;
                    } else {
                        BleLog.warn("重发次数已经达到最大值, OTA失败!");
                        // After five resends without acknowledgement the transfer is abandoned:
                        // the state returns to NORMAL and the BLE callback receives ERROR_UNKNOWN.
                        OtaSender.this.connection.setState(BleState.NORMAL);
                        BleManager.getInstance().getBleCallback().onTimer(TimerEvent.create(TimerEvent.ERROR_UNKNOWN));
                    }
                }
            }
        };

        resendTimer = new Timer();

        this.connection = connection;
    }

    /**
     * Start responses and results need at least two bytes, and data requests need three; a shorter
     * array throws ArrayIndexOutOfBoundsException. An unknown first byte is only logged.
     */
    void onOtaResponse(byte[] response) {
        BleLog.debug("---> 收到OTAResponse!");

        //收到 OTA_RSP
        if (response[0] == 0x02) {
            BleLog.debug("---> 收到 OTA_RSP!");
            handleStartResponse(response);
        } else if (response[0] == 0x04) {//收到 OTA_DATA_REQ
            BleLog.debug("---> 收到 OTA_DATA_REQ!");
            handleDataRequest(response);
        } else if (response[0] == 0x07) {//收到 OTA_RESULT
            BleLog.debug("---> 收到 OTA_RESULT!");
            onOtaResult(response[1]);
        } else {
            BleLog.warn("---> 收到非法 OTA response!");
        }
    }

    private void handleStartResponse(byte[] response) {
        // 0x04 means the request was accepted and the device restarts. The auth timer is
        // cancelled, the state becomes OTA_PRE_SEND_RESTART and a reconnect starts; OTA INFO is
        // sent later, from the startOta subscription, once that state is seen. 0x01 sends OTA INFO
        // at once, without reconnecting.
        if (response[1] == 0x04) {
            //Connection is accepted
            BleLog.info("---> 收到第一步 OTA_REQ 的 OTA_RSP! Accepted! 外设准备重启，等待重连，进入OTA第二阶段...!");
            BleManager.getInstance().getAuthTask().cancelTimer();
            connection.setState(BleState.OTA_PRE_SEND_RESTART);
            connection.reconnect(connection.getMac());
            BleManager.getInstance().getBleCallback().onStateChanged(0, BleState.OTA_PRE_SEND_RESTART);

        } else if (response[1] == 0x01) {
            sendOtaInfo();

        } else {
            // Any other code is a rejection, mapped to a specific message for 0x03, 0x05 or 0x02
            // and to a generic one otherwise. Without a BLE callback only a warning is logged, and
            // neither the state nor the auth timer is touched.
            if (BleManager.getInstance().getBleCallback() != null) {
                BleLog.info("---> 收到第一步 OTA_REQ 的 OTA_RSP! But Rejected!");
                BleManager.getInstance().getAuthTask().cancelTimer();
                connection.setState(BleState.NORMAL);
                if (response[1] == 0x03) {//低电量拒绝ota
                    BleManager.getInstance().getBleCallback().onTimer(TimerEvent.create(TimerEvent.OTA_LOW_BATTERY_MSG));
                } else if (response[1] == 0x05) {//开锁状态拒绝ota
                    BleManager.getInstance().getBleCallback().onTimer(TimerEvent.create(TimerEvent.OTA_UNLOCKED_MSG));
                } else if (response[1] == (byte) 0x02) {//烧写ota拒绝
                    BleManager.getInstance().getBleCallback().onTimer(TimerEvent.create(TimerEvent.OTA_CONFLICT_MSG));
                } else {
                    BleManager.getInstance().getBleCallback().onTimer(TimerEvent.create(TimerEvent.OTA_UNKOWN_REJECT_MSG));
                }
            } else {
                BleLog.warn("ZallerexBle.otaListener == null!");
            }
        }
    }

    /**
     * This subscription is what resumes the transfer after a reconnect. On every result it reports
     * the disconnect, re-reads the OTA characteristics, then continues according to the connection
     * state. Subscription errors are ignored.
     */
    void startOta() {
        BleManager.getInstance().subscribe(connection.getMac(), new ConnValueCallback<Void>() {
            @Override
            public void onResult(Void unused) {
                BleManager.getInstance().getDisconnectCallback().onResult(null);
                BleManager.getInstance().getGattProfile().initOtaService();
                onRestartState();
            }

            @Override
            public void onTimer(TimerEvent error) {
            }
        });
    }

    /**
     * OTA INFO is 7 bytes: 0x03, then the four bytes intToLeBytes returns for the image length,
     * then the first two bytes BleUtil.appendCrc returns for the image.
     */
    private void sendOtaInfo() {
        byte[] otaInfo = BleUtil.intToLeBytes(BleManager.getInstance().getRawData().length);
        byte[] otaCrc = BleUtil.appendCrc(BleManager.getInstance().getRawData());

        byte[] ota_info = {0x03, otaInfo[0], otaInfo[1], otaInfo[2], otaInfo[3], otaCrc[0],
                otaCrc[1]};

        BleLog.info("OTA第二步：发送 OTA INFO --->  ota_info = " + BleUtil.bytesToHex(ota_info));
        BleManager.getInstance().getGattProfile().getOtaChar().setValue(ota_info);
        connection.writeCharacteristic(connection.getMac(), BleManager.getInstance().getGattProfile().getOtaChar());

        // Arms a fresh kind-2 timer (10 s) with no type set. If no reply cancels it, onFinish
        // matches no type and reports ERROR_UNKNOWN to the BLE callback. The data request for
        // sequence 0 cancels it.
        BleManager.getInstance().setAuthTask(new BleTimer(2, BleManager.getInstance().getBleCallback()));
        BleManager.getInstance().getAuthTask().startByKind();
    }

    private void handleDataRequest(byte[] response) {
        // The requested sequence number sits in bytes 1 and 2, in the order leBytesToInt expects.
        byte[] seqBytes = {response[1], response[2]};
        int seq = BleUtil.leBytesToInt(seqBytes);

        BleLog.info("---> 收到第三步 OTA_DATA_REQ 请求! 请求序列号 = " + seq);

        //暂停 OTA 时不再发送数据包
        if (BleConstants.DEBUG) {
            BleLog.info("pauseOTA = true! 暂停 OTA!");
            return;
        }

        if (seq == 0) {//第一个WINDOW
            BleLog.info("开始发送第一个WINDOW 的 OTA_DATA!");
            BleManager.getInstance().getAuthTask().cancelTimer();
            sendWindow(seq);

        } else if (isSeqOutOfRange(seq)) {//所有WINDOW已经发送完成，发送 OTA END
            connection.setState(BleState.OTA_SEND_COMPLETE);
            BleManager.getInstance().getBleCallback().onStateChanged(1, BleState.OTA_SEND_COMPLETE);
            sendOtaEnd();

        } else if (seq == this.getWindowBase() + BleConstants.MAX_RETRY) {//上一个WINDOW的包发送完整
            BleLog.info("上一个WINDOW的数据包对端均已收到, 准备发送下一个WINDOW的数据包!");
            ackReceived = true;
            resendCount = 0;
            ackTimer.cancel();
            sendWindow(seq);
        } else {
            //中途出现中断等异常!
            BleLog.info("中途出现中断等异常!继续发送...");
            sendWindow(seq);
        }
    }

    private boolean isSeqOutOfRange(int seq) {
        return seq > BleManager.getInstance().getAlignedLength();
    }

    private void sendOtaEnd() {
        BleLog.info("OTA第四步：发送 OTA END --->");
        byte[] otaEnd = {0x06};
        BleManager.getInstance().getGattProfile().getOtaChar().setValue(otaEnd);
        connection.writeCharacteristic(connection.getMac(), BleManager.getInstance().getGattProfile().getOtaChar());

        BleManager.getInstance().setAuthTask(new BleTimer(2, BleManager.getInstance().getBleCallback()));
        BleManager.getInstance().getAuthTask().startByKind();
    }

    //Send OTA data.
    private void sendWindow(int seq) {
        startWindow(seq);
        DecimalFormat df = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
        // Progress is (seq + 1) / aligned length, rounded to three decimals; for example, seq 9 of
        // 200 gives 10 / 200 = 0.050. Locale.US keeps the decimal separator a dot, so
        // Double.parseDouble accepts the formatted text.
        double percentage = Double.parseDouble(df.format(((float) (seq + 1)) / (float) BleManager.getInstance
                ().getAlignedLength()));
        connection.setState(BleState.OTA_SEND_INPROGRESS);
        BleManager.getInstance().getBleCallback().onStateChanged(percentage, BleState.OTA_SEND_INPROGRESS);
        Log.d("percentage", "total = " + BleManager.getInstance().getAlignedLength() + ", current seq = " + seq +
                ", percentage = " + percentage);
    }

    private void startWindow(int seq) {
        // The window covers sequences from seq up to, but not including, seq + MAX_RETRY.
        this.currentSeq = seq;
        this.windowEnd = seq + BleConstants.MAX_RETRY;

        //重发Timer
        if (resendTask != null) {
            // Cancelling the previous task stops any packets still pending from the old window;
            // the Timer itself is reused.
            resendTask.cancel();
        }
        resendTask = new ResendTask();
        // The first packet goes out at once, then one more every BleConstants.TIMEOUT_SECONDS, a
        // value scheduleAtFixedRate takes as milliseconds.
        resendTimer.scheduleAtFixedRate(resendTask, 0, BleConstants.TIMEOUT_SECONDS);

        ackReceived = false;  // 每次准备发送这个Window时，重置ackReceived 为 false.
        BleLog.info("OTA第三步：发送 OTA DATA ---> 序号为: " + seq + ", 开始计时...");
        setWindowBase(seq);
        // Starting the CountDownTimer again restarts its one-second count from now.
        ackTimer.start();
    }

    private void sendPacketAt(int seq) {
        // Sequences past the aligned length are dropped, which can happen at the tail of the last
        // window.
        if (isSeqOutOfRange(seq)) {
            return;
        }

        byte[] otaData = buildDataPacket(seq);

        BleLog.info("发出 otaData = " + BleUtil.bytesToHex(otaData));
        BleManager.getInstance().getGattProfile().getOtaChar().setValue(otaData);
        connection.writeCharacteristic(connection.getMac(), BleManager.getInstance().getGattProfile().getOtaChar(), false);
    }

    private byte[] buildDataPacket(int seq) {
        // The number of image bytes left from this packet's offset; it is zero or negative once
        // seq is past the end of the image.
        int remainLength = BleManager.getInstance().getRawData().length - BleConstants.PACKET_SIZE * seq;

        // Every packet has the same size: a 3-byte header plus PACKET_SIZE payload bytes, with
        // Java zero-filling any bytes no data is copied into. For example, with a 1000-byte image
        // and a packet size of 16, seq 62 has 1000 - 992 = 8 bytes left, so bytes 3 to 10 carry
        // data and the rest stay zero.
        byte[] otaData = new byte[BleConstants.PACKET_SIZE + 3];

        if (remainLength > 0) {
            return fillDataPacket(otaData, seq, remainLength);

        } else { //所有有效字节已发送完，只写入包头
            writeHeader(otaData, seq);
        }

        return otaData;
    }

    private byte[] fillDataPacket(byte[] otaData, int seq, int remainLength) {
        writeHeader(otaData, seq);

        int length = remainLength >= BleConstants.PACKET_SIZE ? BleConstants.PACKET_SIZE : remainLength;
        System.arraycopy(BleManager.getInstance().getRawData(), seq * BleConstants.PACKET_SIZE, otaData, 3, length);

        return otaData;
    }

    private void writeHeader(byte[] otaData, int seq) {
        otaData[0] = 0x05;
        // Byte 0 is the data command 0x05, and bytes 1 and 2 are the two bytes shortToLeBytes
        // returns for seq.
        byte[] seqBytes = BleUtil.shortToLeBytes(seq);
        otaData[1] = seqBytes[0];
        otaData[2] = seqBytes[1];
    }

    private void onOtaResult(byte response) {
        // Cancels the guard armed by sendOtaEnd, whatever the result.
        BleManager.getInstance().getAuthTask().cancelTimer();
        if (response == 0x01) {
            BleLog.info("OTA 文件传输结束，结果: 锁端校验成功，准备进入第二次重启阶段，校验版本是否更新成功...");

            // Success leads to a second restart. When the reconnect completes, the startOta
            // subscription sees OTA_POST_SEND_RESTART and calls resumeAfterRestart.
            connection.setState(BleState.OTA_POST_SEND_RESTART);
            connection.reconnect(connection.getMac());
            BleManager.getInstance().getBleCallback().onStateChanged(0, BleState.OTA_POST_SEND_RESTART);
        } else {
            BleLog.info("OTA 文件传输结束，结果: 锁端校验失败, 恢复Normal状态!");
            connection.setState(BleState.NORMAL);
            BleManager.getInstance().getBleCallback().onTimer(TimerEvent.create(TimerEvent.OTA_FAIL_MSG));
        }
    }

    private int getWindowBase() {
        return windowBase;
    }

    private void setWindowBase(int windowBase) {
        this.windowBase = windowBase;
    }

    /**
     * The first packet index of the current window. The ack timer reads it to resend, and
     * handleDataRequest reads it to recognise the request for the next window.
     */
    private int windowBase;

    private void onRestartState() {

        // Other states do nothing here, so a reconnect outside the two OTA restarts only reports
        // the disconnect and re-reads the characteristics.
        if (connection.getState() == BleState.OTA_PRE_SEND_RESTART) {
            sendOtaInfo();

        } else if (connection.getState() == BleState.OTA_POST_SEND_RESTART) {
            resumeAfterRestart();
        }
    }

    private void resumeAfterRestart() {

    }

    /**
     * Runs on the java.util.Timer thread. Each run sends one packet and moves currentSeq forward,
     * and the task cancels itself once currentSeq reaches windowEnd.
     */
    private class ResendTask extends TimerTask {
        @Override
        public void run() {
            if (currentSeq < windowEnd) {
                sendPacketAt(currentSeq++);
            } else {
                cancel();
            }
        }
    }
}
