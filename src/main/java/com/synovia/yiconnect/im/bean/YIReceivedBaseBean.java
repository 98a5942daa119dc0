/*
 * A plain holder with accessors and a toString that prints every field, including data, in full.
 */
package com.synovia.yiconnect.im.bean;

/**
 * Envelope of every server reply and push: command, sequence, result code and the data, kept as
 * JSON text to be parsed by the receiver.
 */
public class YIReceivedBaseBean {
    private String cmd;
    private String seq;
    /**
     * If read by JsonCodec, a missing code stays 0 and text such as "200" is parsed to 200.
     */
    private int code;
    private String msg;
    /**
     * Because data is a String, JsonCodec stores a nested object here as its JSON text, ready for
     * a second JsonCodec.parse into a payload bean such as YIOptionData.
     */
    private String data;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "YIReceivedBaseBean{cmd=" + cmd + ", seq=" + seq + ", code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
