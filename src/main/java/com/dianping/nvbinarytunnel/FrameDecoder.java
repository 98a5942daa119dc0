/*
 * Splits incoming TLS response bytes into BinaryFrame objects, keeping a separate FrameParser per
 * channel id. Each FrameParser is a resumable state machine: feed reads a type byte, then for type
 * 2 a flags byte, a variable-length size and that many payload bytes. Its flags remember how far
 * it got, so a frame cut across several responses is finished by later feeds. Completed frames
 * wait in the parser's queue until the caller polls them.
 */
package com.dianping.nvbinarytunnel;

import com.dianping.nvtlstunnel.TlsResponse;
import com.dianping.nvtunnelkit.utils.BufferUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class FrameDecoder {

    private final Map<Integer, FrameParser> decoders = new HashMap();

    void decode(TlsResponse p, int channelId) throws Exception {
        FrameParser decoder;
        // A parser is created on a channel's first data and kept for later calls.
        if (this.decoders.containsKey(channelId)) {
            decoder = this.decoders.get(channelId);
        } else {
            decoder = new FrameParser();
            this.decoders.put(channelId, decoder);
        }
        decoder.feed(p);
    }

    Queue<BinaryFrame> getFrames(int channelId) {
        // Only valid after decode has run for this channel; otherwise no parser exists and this
        // throws NullPointerException.
        FrameParser decoder = this.decoders.get(channelId);
        return decoder.getFrames();
    }

    static class FrameParser {
        private final Queue<BinaryFrame> frames = new LinkedList();
        private BinaryFrame currentFrame;
        private boolean headerSeen;
        private boolean typeRead;
        private boolean lengthReady;
        private boolean lengthBytesDone;
        private boolean finished;
        private ByteArrayOutputStream lengthBuffer;
        private boolean ready;

        FrameParser() {
            this.lengthBuffer = new ByteArrayOutputStream();
            reset();
        }

        void feed(TlsResponse p) throws Exception {
            ByteBuffer frameBuff = p.getBuffer();
            do {
                if (!this.headerSeen && frameBuff.hasRemaining()) {
                    int type = frameBuff.get() & 0xFF;
                    // A heartbeat frame carries no body and is queued at once; headerSeen stays
                    // false, so the next byte is read as a new type.
                    if (type == 0) {
                        this.currentFrame = new BinaryFrame();
                        this.currentFrame.type = (byte) 0;
                        this.frames.add(this.currentFrame);
                    } else if (type == 2) {
                        this.currentFrame = new BinaryFrame();
                        this.currentFrame.type = (byte) 2;
                        // Marks that further feeds should continue this frame's body instead of
                        // reading a type byte.
                        this.headerSeen = true;
                    }
                }
                if (this.currentFrame.type == 2) {
                    parseBody(frameBuff);
                }
                // Resetting before queuing clears the progress flags, so the loop can start the
                // next frame from the remaining bytes of the same buffer.
                if (this.ready) {
                    reset();
                    this.frames.add(this.currentFrame);
                }
            } while (frameBuff.hasRemaining());
        }

        void parseBody(ByteBuffer content) throws Exception {
            if (content == null) {
                return;
            }
            if (!this.typeRead && content.hasRemaining()) {
                // The byte after the type is stored as flags; the encoder writes the protocol
                // version there.
                this.currentFrame.flags = (byte) (content.get() & 0xFF);
                this.typeRead = true;
            }
            readLength(content);
            readPayload(content);
        }

        private void readLength(ByteBuffer content) throws Exception {
            assert (content != null);
            if (!this.lengthBytesDone && content.hasRemaining()) {
                readLengthBytes(content);
                if (this.lengthReady) {
                    this.lengthReady = false;
                    // Length bytes may arrive over several feeds; lengthBuffer accumulates them
                    // until the last one, and the payload buffer is sized from the decoded value.
                    this.currentFrame.length = decodeLength(this.lengthBuffer.toByteArray());
                    this.lengthBuffer.reset();
                    this.currentFrame.payload = ByteBuffer.allocate(this.currentFrame.length);
                    this.currentFrame.payload.clear();
                    this.lengthBytesDone = true;
                }
            }
        }

        private void readPayload(ByteBuffer content) {
            assert (content != null);
            if (!this.ready && content.hasRemaining()) {
                // Copies as much as fits; once the payload buffer is full, it is flipped for
                // reading and the frame is marked ready.
                BufferUtils.transfer(content, this.currentFrame.payload);
                if (!this.currentFrame.payload.hasRemaining()) {
                    this.currentFrame.payload.flip();
                    this.finished = true;
                    this.ready = true;
                }
            }
        }

        // Collects length bytes until one without the continuation bit (0x80) arrives.
        private void readLengthBytes(ByteBuffer content) {
            if (content != null || content.hasRemaining()) {
                byte b;
                do {
                    b = content.get();
                    this.lengthBuffer.write(b);
                    if (!content.hasRemaining()) {
                        break;
                    }
                } while ((b & 0x80) != 0);
                if ((b & 0x80) == 0) {
                    this.lengthReady = true;
                }
            }
        }

        // Each byte carries 7 bits of the length, lowest group first.
        private int decodeLength(byte[] bytes) throws Exception {
            // Example: bytes 0x96 0x01 give 22 + 1 * 128 = 150; more than four bytes exceeds the
            // 28-bit range and throws.
            if (bytes.length > 4) {
                throw new Exception("length too long.");
            }
            int multiplier = 1;
            int value = 0;
            for (int i = 0; i < bytes.length; i++) {
                value += (bytes[i] & 0x7F) * multiplier;
                multiplier *= 128;
                if (multiplier > 268435456) {
                    throw new Exception("length too long.");
                }
            }
            return value;
        }

        /**
         * Leaves currentFrame and the queue alone; lengthBuffer and lengthReady are cleared in
         * readLength when a length completes.
         */
        private void reset() {
            this.headerSeen = false;
            this.typeRead = false;
            this.lengthBytesDone = false;
            this.finished = false;
            this.ready = false;
        }

        Queue<BinaryFrame> getFrames() {
            return this.frames;
        }
    }
}
