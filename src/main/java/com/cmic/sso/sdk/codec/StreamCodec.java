/*
 * Drives a chunked transformation from an input stream to an output stream, with subclasses
 * supplying the steps. transform wraps the input in a PushbackInputStream that it passes to every
 * hook and writes a prefix. It then loops over blocks: each length from readChunkLength is split
 * into writeChunk calls of at most getChunkSize bytes, then writeBlockEnd runs. Only a
 * StreamEndException ends the loop, after which writeSuffix runs.
 */
package com.cmic.sso.sdk.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

public abstract class StreamCodec {

    protected abstract int getDefaultLength();

    protected abstract int getChunkSize();

    protected void writePrefix(PushbackInputStream pushbackinputstream,
                               OutputStream outputstream) throws IOException {
    }

    protected void writeSuffix(PushbackInputStream pushbackinputstream,
                               OutputStream outputstream) throws IOException {
    }

    protected int readChunkLength(PushbackInputStream pushbackinputstream,
                                  OutputStream outputstream) throws IOException {
        return getDefaultLength();
    }

    protected void writeBlockEnd(PushbackInputStream pushbackinputstream,
                                 OutputStream outputstream) throws IOException {
    }

    protected void writeChunk(PushbackInputStream pushbackinputstream,
                              OutputStream outputstream, int i) throws IOException {
        // With this default, the first chunk ends the transform, so a subclass that keeps it
        // produces only the prefix and the suffix.
        throw new StreamEndException();
    }

    /**
     * Reads up to j bytes one at a time into abyte0 from offset i. It returns j when all of them
     * arrive, the count read when the stream ends early, or -1 when it ends before any byte; for j
     * = 4 and a stream holding 2 bytes, it returns 2.
     */
    protected int readBytes(InputStream inputstream, byte abyte0[], int i, int j)
            throws IOException {
        int k = 0;
        do {
            if (k >= j)
                break;
            int l = inputstream.read();
            if (l == -1)
                return k != 0 ? k : -1;
            abyte0[i + k] = (byte) l;
            k++;
        } while (true);
        return j;
    }

    public void transform(InputStream inputstream, OutputStream outputstream)
            throws IOException {
        PushbackInputStream pushbackinputstream = new PushbackInputStream(
                inputstream);
        writePrefix(pushbackinputstream, outputstream);
        try {
            // Runs until writeChunk signals the end of the stream
            do {
                int j = 0;
                int k = 0;
                // Full chunks are written while one more full chunk would still leave bytes over;
                // for chunk size 3 and j = 7 this writes 3 and 3, and the tail below writes 1.
                for (j = readChunkLength(pushbackinputstream, outputstream); k
                        + getChunkSize() < j; k += getChunkSize())
                    writeChunk(pushbackinputstream, outputstream,
                            getChunkSize());

                // An exact multiple ends with a full chunk (j = 6 gives 3 then 3), otherwise the
                // remainder is written. So writeChunk runs at least once per block, with 0 when j
                // is 0.
                if (k + getChunkSize() == j)
                    writeChunk(pushbackinputstream, outputstream,
                            getChunkSize());
                else
                    writeChunk(pushbackinputstream, outputstream, j - k);
                writeBlockEnd(pushbackinputstream, outputstream);
            } while (true);
        } catch (StreamEndException streamendexception) {
            writeSuffix(pushbackinputstream, outputstream);
        }
    }

    public byte[] transformString(String s) throws IOException {
        byte abyte0[] = new byte[s.length()];
        // This String.getBytes overload keeps only the low 8 bits of each char, which is why the
        // array holds exactly one byte per char.
        s.getBytes(0, s.length(), abyte0, 0);
        ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(
                abyte0);
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        transform(bytearrayinputstream, bytearrayoutputstream);
        return bytearrayoutputstream.toByteArray();
    }
}
