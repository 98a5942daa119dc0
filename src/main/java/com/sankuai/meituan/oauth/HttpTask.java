/*
 * Runs one HTTPS request on a new background thread and delivers the outcome to overridable
 * callbacks through a Handler created with the task. The caller thread runs onStart first. The
 * worker thread then sends a form POST when params are present, or a GET otherwise. It reads the
 * body as text and posts either a success message carrying the string or an error message carrying
 * the exception, followed by a completion message. Because that Handler holds the task only
 * weakly, messages arriving after the task is garbage-collected are dropped without any callback.
 */
package com.sankuai.meituan.oauth;

import android.os.Handler;
import android.os.Message;

import com.meituan.metrics.traffic.hurl.ConnectionWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpTask {

    private String url;
    /**
     * Flat array of alternating names and values; only length/2 pairs are sent, so a trailing
     * unpaired element is ignored.
     */
    private String[] params;

    /**
     * Built in the constructor with Handler's default looper, so every callback except onStart
     * runs on the thread that constructed the task.
     */
    private Handler handler;

    /**
     * Assigned on the worker thread and read again in its finally block to disconnect.
     */
    private HttpsURLConnection connection;
    private InputStream inputStream;

    public HttpTask() {
        this.handler = new WeakHandler(this);
    }

    public HttpTask(String url) {
        this(url, null);
    }

    public HttpTask(String url, String[] params) {
        this.url = url;
        this.params = params;
        this.handler = new WeakHandler(this);
    }

    /**
     * The outer catch only sees exceptions thrown synchronously by onStart or by starting the
     * thread; network failures are reported through the handler instead.
     */
    public void execute() {
        try {
            onStart();
            // 耗时操作放到线程执行
            new Thread() {
                @Override
                public void run() {
                    // Obtained before the try so the success path and the catch path fill in and
                    // send the same message object.
                    Message msg = handler.obtainMessage();
                    try {
                        URL realUrl = new URL(url);
                        connection = (HttpsURLConnection) ConnectionWrapper.wrap(realUrl.openConnection());
                        if (params != null && params.length != 0) {
                            connection.setRequestMethod("POST");
                            connection.addRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded");
                            connection.setDoInput(true);
                            connection.setDoOutput(true);
                            StringBuffer buff = new StringBuffer();
                            // Pairs are joined without encoding: {"a","1","b","2"} gives i=0
                            // "a=1", then i=1 "&b=2", so the body is "a=1&b=2".
                            for (int i = 0; i < params.length / 2; i++) {
                                if (i != 0) buff.append("&");
                                buff.append(params[i * 2]);
                                buff.append("=");
                                buff.append(params[i * 2 + 1]);
                            }
                            // The body must be written before getResponseCode, which is what sends
                            // the request and waits for the reply.
                            connection.getOutputStream().write(buff.toString().getBytes());
                        } else {
                            connection.setRequestMethod("GET");
                        }
                        // Any status other than 200 reads the error stream and throws its text as
                        // the exception message, which the catch below turns into an error
                        // message.
                        if (HttpsURLConnection.HTTP_OK != connection.getResponseCode()) { // 错误处理

                            String response = readStream(connection.getErrorStream());
                            throw new Exception(response);
                        }

                        // 正常获取
                        inputStream = connection.getInputStream();
                        msg.obj = readStream(inputStream);
                        msg.what = 1;
                        msg.sendToTarget();
                        inputStream.close();
                    } catch (Exception e) {
                        msg.what = 2;
                        msg.obj = e;
                        msg.sendToTarget();
                    } finally {
                        // Sent from the same thread after the success or error message, so the
                        // handler's queue runs onComplete after onSuccess or onError.
                        Message complete = handler.obtainMessage();
                        complete.what = 3;
                        complete.sendToTarget();
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }.start();
        } catch (Exception e) {
            onError(e);
        }
    }


    /**
     * Decodes the whole stream with the platform default charset and does not close it.
     */
    public static String readStream(InputStream in) {
        StringWriter writer = new StringWriter();
        copy(new InputStreamReader(in), writer);
        return writer.toString();
    }

    /**
     * Returns -1 when more characters were copied than an int can hold.
     */
    public static int copy(Reader input, Writer output) {
        long count = copyLong(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        } else {
            return (int) count;
        }
    }

    /**
     * Copies in 4096-char chunks until read returns -1, wrapping any IOException in a
     * RuntimeException.
     */
    public static long copyLong(Reader input, Writer output) throws RuntimeException {
        try {
            char[] buffer = new char[1024 * 4];
            int n = 0;
            long count = 0;
            while (-1 != (n = input.read(buffer))) {
                output.write(buffer, 0, n);
                count += n;
            }
            return count;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected void onStart() {
    }

    protected void onError(Exception e) {
    }

    /**
     * An exception thrown here is caught by the handler and passed to onError, so a rejected body
     * still ends with onError then onComplete.
     */
    protected void onSuccess(String responseBody) throws Exception {
    }

    protected void onComplete() {
    }


    private static class WeakHandler extends Handler {

        WeakReference<HttpTask> owner;

        public WeakHandler(HttpTask task) {
            this.owner = new WeakReference<HttpTask>(task);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null here means the task was garbage-collected, so the message is dropped.
            HttpTask parent = owner.get();
            if (parent == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    try {
                        parent.onSuccess((String) msg.obj);
                    } catch (Exception e) {
                        parent.onError(e);
                    }
                    break;
                case 2:
                    parent.onError((Exception) msg.obj);
                    break;
                case 3:
                    parent.onComplete();
                    break;
                default:
                    break;
            }
        }
    }
}
