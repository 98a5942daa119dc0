/*
 * Builds per-request trackers that report one HTTP exchange to TrafficProcessor. A tracker claims
 * a new id and creates the record when built, merges default headers when the request starts, and
 * wraps the body streams in byte-counting streams. Written byte counts become the request body
 * size. Read byte counts become the response body size and, in the same step, complete the request
 * so it is timed and dispatched. A failure pushes pending output bytes and then drops the record,
 * so nothing is dispatched for it.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.util.ByteCounter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrafficTrackerFactory {

    public static TrafficTracker createTracker(String url, TrafficProcessor processor) {
        return new TrackerImpl(url, processor);
    }

    private static final class TrackerImpl implements TrafficTracker {

        private final TrafficProcessor processor;
        private TrackingOutputStream outputStream;
        private TrackingInputStream inputStream;
        /**
         * Fixed at construction; every call on this tracker addresses this one record.
         */
        private final int requestId;

        private TrackerImpl(String url, TrafficProcessor processor) {
            this.processor = processor;
            this.requestId = generateRequestId();
            // The record exists from construction on and stays until it is completed, failed, or
            // swept.
            startRequest(requestId, url);
        }

        @Override
        public void onRequestSent() {
            completeOutputStream(requestId);
        }

        @Override
        public void onRequestFailed(String url) {
            failRequest(requestId, url);
        }

        @Override
        public OutputStream wrapOutputStream(OutputStream stream) {
            onRequestBegin(requestId);
            outputStream = new TrackingOutputStream(stream, this, processor);
            return outputStream;
        }

        @Override
        public void onRequestStart(String url, Map<String, List<String>> headers) {
            recordRequest(requestId, url, headers);
        }

        @Override
        public void onResponseReceived(int status, String statusText, Map<String, List<String>> headers) {
            // The order matters: pending output bytes go first, then the response is recorded,
            // which also classifies the request. Pending input bytes go last, because that report
            // completes and removes the record; reversing it would make recordResponse find no
            // record and skip it.
            if (outputStream != null && outputStream.hasUnreportedBytes()) {
                outputStream.reportPendingBytes();
            }
            recordResponse(requestId, status, statusText, headers);
            if (inputStream != null && inputStream.hasUnreportedBytes()) {
                inputStream.reportPendingBytes();
            }
        }

        @Override
        public InputStream wrapInputStream(InputStream stream) {
            // Pushes any unreported request-body count before reading of the response begins.
            finishOutputStream(requestId);
            inputStream = new TrackingInputStream(stream, this, processor);
            return inputStream;
        }

        @Override
        public void setBodySize(long bytes) {
            // Shares a setter with the output counter's report, so whichever call comes last sets
            // the request body size.
            processor.setRequestBodySize(requestId, bytes);
        }

        private int generateRequestId() {
            return processor.nextRequestId();
        }

        private void onRequestBegin(int id) {
        }

        private void startRequest(int requestId, String url) {
            processor.createRequest(requestId, url);
        }

        private void recordRequest(int requestId, String url, Map<String, List<String>> headers) {
            // Default Connection/User-Agent from system properties, overridden by the given headers
            String keepAlive = System.getProperty("http.keepAlive", "");
            Map<String, List<String>> newHeaders = new HashMap<>();
            if (keepAlive.length() > 0) {
                newHeaders.put("Connection", Collections.singletonList(keepAlive));
            }
            String agent = System.getProperty("http.agent", "");
            if (agent.length() > 0) {
                newHeaders.put("User-Agent", Collections.singletonList(agent));
            }
            // If neither property is set, the given headers pass on unchanged, even when null.
            // Because putAll runs last, a given "User-Agent" beats http.agent; a key spelled
            // "user-agent" would not replace it, since HashMap keys are case-sensitive.
            if (newHeaders.size() > 0) {
                if (headers != null) {
                    newHeaders.putAll(headers);
                }
                headers = newHeaders;
            }
            processor.setRequestHeaders(requestId, url, headers);
        }

        private void recordResponse(int requestId, int status, String statusText,
                                    Map<String, List<String>> headers) {
            processor.recordResponse(requestId, status, statusText, headers);
        }

        private void finishOutputStream(int id) {
            if (outputStream != null && outputStream.hasUnreportedBytes()) {
                outputStream.reportPendingBytes();
            }
        }

        private void completeOutputStream(int id) {
            if (outputStream != null && outputStream.hasUnreportedBytes()) {
                outputStream.reportPendingBytes();
            }
        }

        private void failRequest(int id, String err) {
            if (outputStream != null && outputStream.hasUnreportedBytes()) {
                outputStream.reportPendingBytes();
            }
            // Any pending output count is reported first, but removing the record means no
            // completion or dispatch follows.
            processor.removeRequest(id);
        }
    }

    /**
     * Counts bytes written to the delegate; when the counter's flush callback fires, the count is
     * reported as the request body size.
     */
    private static final class TrackingOutputStream extends OutputStream {

        private final OutputStream delegate;
        private final TrafficProcessor processor;
        private final ByteCounter byteCounter;
        private final TrackerImpl tracker;
        private boolean firstWrite;
        /**
         * Set by the first callback; after that hasUnreportedBytes stays false, so the tracker no
         * longer pushes this stream, though close still flushes.
         */
        private boolean reported;

        TrackingOutputStream(OutputStream delegate, TrackerImpl tracker, TrafficProcessor processor) {
            this.firstWrite = true;
            this.reported = false;
            this.byteCounter = new ByteCounter(new ByteCounter.Callback() {
                @Override
                public void onFlush(int bytes) {
                    reportWrite(tracker.requestId, bytes);
                }
            });
            this.delegate = delegate;
            this.tracker = tracker;
            this.processor = processor;
        }

        @Override
        public void close() throws IOException {
            delegate.close();
            // The delegate is closed, then the count is flushed, so the request size is reported
            // on close even if the tracker never pushed it.
            byteCounter.flush();
            onBytesCounted(tracker.requestId);
        }

        @Override
        public void flush() throws IOException {
            // Only forwards to the delegate; it does not report the count.
            delegate.flush();
        }

        @Override
        public void write(byte[] buf, int offset, int length) throws IOException {
            if (firstWrite) {
                onBytesFlushed(tracker.requestId);
                firstWrite = false;
            }
            byteCounter.add(length);
            delegate.write(buf, offset, length);
        }

        @Override
        public void write(int oneByte) throws IOException {
            if (firstWrite) {
                onBytesFlushed(tracker.requestId);
                firstWrite = false;
            }
            byteCounter.add(1);
            delegate.write(oneByte);
        }

        @Override
        public void write(byte[] buf) throws IOException {
            // Routed through the three-argument write, so each byte is counted once.
            write(buf, 0, buf.length);
        }

        private void onBytesCounted(int id) {
        }

        private void onBytesFlushed(int id) {
        }

        private void reportWrite(int id, int totalBytes) {
            reported = true;
            processor.setRequestBodySize(id, totalBytes);
        }

        public boolean hasUnreportedBytes() {
            // True only before the first report and while the counter holds a positive count, so
            // the tracker's checks never report an empty body.
            return !reported && byteCounter.getCount() > 0;
        }

        public void reportPendingBytes() {
            byteCounter.flush();
        }
    }

    /**
     * Input counterpart of the output stream: counts bytes read, and its report both sets the
     * response body size and completes the request.
     */
    private static final class TrackingInputStream extends InputStream {

        private final InputStream delegate;
        private final TrafficProcessor processor;
        private final ByteCounter byteCounter;
        private final TrackerImpl tracker;
        private boolean reported;
        private boolean firstRead;

        TrackingInputStream(InputStream delegate, TrackerImpl tracker, TrafficProcessor processor) {
            this.reported = false;
            this.firstRead = true;
            this.byteCounter = new ByteCounter(new ByteCounter.Callback() {
                @Override
                public void onFlush(int bytes) {
                    reportRead(tracker.requestId, bytes);
                }
            });
            this.delegate = delegate;
            this.tracker = tracker;
            this.processor = processor;
        }

        @Override
        public int available() throws IOException {
            return delegate.available();
        }

        @Override
        public boolean markSupported() {
            return delegate.markSupported();
        }

        @Override
        public void mark(int readLimit) {
            delegate.mark(readLimit);
        }

        @Override
        public void reset() throws IOException {
            delegate.reset();
        }

        @Override
        public void close() throws IOException {
            delegate.close();
            // Closing the response stream reports the count and thereby completes the request,
            // unless an earlier report already did.
            byteCounter.flush();
            onBytesCounted(tracker.requestId);
        }

        @Override
        public int read(byte[] buf) throws IOException {
            return read(buf, 0, buf.length);
        }

        @Override
        public int read() throws IOException {
            if (firstRead) {
                onBytesFlushed(tracker.requestId);
                firstRead = false;
            }
            int readBytes = delegate.read();
            // read() returns the byte value, so one byte was read unless end of stream
            byteCounter.add(readBytes < 0 ? readBytes : 1);
            return readBytes;
        }

        @Override
        public int read(byte[] buf, int offset, int length) throws IOException {
            if (firstRead) {
                onBytesFlushed(tracker.requestId);
                firstRead = false;
            }
            int readBytes = delegate.read(buf, offset, length);
            byteCounter.add(readBytes);
            return readBytes;
        }

        private void onBytesCounted(int id) {
        }

        @Override
        public long skip(long byteCount) throws IOException {
            if (firstRead) {
                onBytesFlushed(tracker.requestId);
                firstRead = false;
            }
            return delegate.skip(byteCount);
        }

        private void onBytesFlushed(int id) {
        }

        private void reportRead(int id, int totalBytes) {
            reported = true;
            processor.setResponseBodySize(id, totalBytes);
            // Completing removes the record, so if the callback fires again for this id, both
            // processor calls find no record and return early.
            processor.completeRequest(id);
        }

        public boolean hasUnreportedBytes() {
            return !reported && byteCounter.getCount() > 0;
        }

        public void reportPendingBytes() {
            byteCounter.flush();
        }
    }
}
