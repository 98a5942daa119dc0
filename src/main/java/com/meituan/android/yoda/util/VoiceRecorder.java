/*
 * Records microphone audio at 16 kHz, 16-bit PCM into a private PCM file, reports a loudness
 * figure every 100 ms, and on a non-cancelled stop converts the PCM to a WAV file for the save
 * listener. start creates the AudioRecord, submits the read loop to a single-thread executor and
 * starts a Timer that polls volume. readAudio writes samples and updates the volatile volume until
 * stop clears the volatile recording flag. The recorder field is guarded by this object's lock,
 * shared between stop and the read loop.
 */
package com.meituan.android.yoda.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.meituan.android.yoda.widget.view.VoicePrintView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceRecorder {
    private Timer timer;
    private AudioRecord recorder;
    private Context context;
    /**
     * Written only by readAudio on the executor thread and closed when its loop ends; it stays
     * null if the PCM file cannot be opened.
     */
    DataOutputStream output = null;
    /**
     * start sets this to the minimum size in bytes, but readAudio allocates that many shorts. Each
     * read therefore asks for bufferSize samples, that is 2 × bufferSize bytes, matching the
     * AudioRecord buffer.
     */
    private int bufferSize = 0;
    // 是否正在录音
    private volatile boolean recording = false;
    // 音量大小
    private volatile double volume = 0;
    // PCM 文件
    private File pcmFile = null;
    // Wav 文件
    private File wavFile = null;

    private VolumeListener volumeListener;
    private VoicePrintView.SaveListener saveListener;

    // 录音的 task 线程通过 `executor` 执行
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public VoiceRecorder(Context context) {
        this.context = context;
    }

    /**
     * Streams the PCM bytes after a generated 44-byte header and closes both streams on every
     * path; errors are printed, not propagated.
     */
    private static void copyPcmToWav(FileInputStream inFile,
                                     FileOutputStream outFile, int sampleRateInHz,
                                     int channelCount, int byteCountPerSample) {
        final byte[] buffer = new byte[1024];
        try {
            // 计算传输率
            long bytePerSecond = sampleRateInHz * channelCount
                    * byteCountPerSample / 8;
            // 计算需要补充的 WAV 文件头的长度（pcm 文件无文件头）
            long totalHeaderLen = 36;
            long totalAudioLen = inFile.getChannel().size();
            // 36 is the header length after the RIFF size field (44 − 8), so the RIFF size is the
            // audio length plus 36; for example, 32000 bytes of audio gives 32036.
            long totalDataLen = totalAudioLen + totalHeaderLen;
            // 写入 WAV 的文件头
            writeWavHeader(outFile, totalAudioLen, totalDataLen, sampleRateInHz, channelCount, bytePerSecond);
            int partReaded = 0;
            // 开始读取和写入文件内容
            while ((partReaded = inFile.read(buffer)) > 0) {
                outFile.write(buffer, 0, partReaded);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inFile != null) {
                try {
                    inFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outFile != null) {
                try {
                    outFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the 44-byte RIFF/WAVE header for uncompressed PCM, writing each multi-byte field
     * little-endian by shifting and masking one byte at a time. For example, totalDataLen 32036
     * (0x7D24) goes out as 0x24, 0x7D, 0, 0.
     */
    private static void writeWavHeader(FileOutputStream out, long totalAudioLen,
                                       long totalDataLen, int sampleRateInHz, int channelCount, long bytePerSecond)
            throws IOException {

        byte[] header = new byte[44];

        header[0] = 'R'; // RIFF

        header[1] = 'I';

        header[2] = 'F';

        header[3] = 'F';

        header[4] = (byte) (totalDataLen & 0xff);// 数据大小

        header[5] = (byte) ((totalDataLen >> 8) & 0xff);

        header[6] = (byte) ((totalDataLen >> 16) & 0xff);

        header[7] = (byte) ((totalDataLen >> 24) & 0xff);

        header[8] = 'W';// WAVE

        header[9] = 'A';

        header[10] = 'V';

        header[11] = 'E';

        header[12] = 'f'; // 'fmt ' 块

        header[13] = 'm';

        header[14] = 't';

        header[15] = ' ';

        header[16] = 16; // 4 bytes: size of 'fmt ' chunk

        header[17] = 0;

        header[18] = 0;

        header[19] = 0;

        header[20] = 1; // format = 1

        header[21] = 0;

        header[22] = (byte) channelCount;

        header[23] = 0;

        header[24] = (byte) (sampleRateInHz & 0xff);

        header[25] = (byte) ((sampleRateInHz >> 8) & 0xff);

        header[26] = (byte) ((sampleRateInHz >> 16) & 0xff);

        header[27] = (byte) ((sampleRateInHz >> 24) & 0xff);

        header[28] = (byte) (bytePerSecond & 0xff);// 传输速率

        header[29] = (byte) ((bytePerSecond >> 8) & 0xff);

        header[30] = (byte) ((bytePerSecond >> 16) & 0xff);

        header[31] = (byte) ((bytePerSecond >> 24) & 0xff);

        // Bytes per sample frame, derived with a fixed 16 bits per sample: one channel gives 2.
        header[32] = (byte) (channelCount * 16 / 8); // block align

        header[33] = 0;

        header[34] = 16; // bits per sample

        header[35] = 0;

        header[36] = 'd';

        header[37] = 'a';

        header[38] = 't';

        header[39] = 'a';

        header[40] = (byte) (totalAudioLen & 0xff);// 实际音频数据大小

        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);

        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);

        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        out.write(header, 0, 44);
    }

    public interface VolumeListener {
        void onVolume(double volume);
    }

    /**
     * Opens a VOICE_RECOGNITION source at 16 kHz, 16-bit PCM, with twice the minimum buffer.
     * recording is set before the read loop is submitted so the loop's first check passes.
     */
    public synchronized void start() {
        bufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 16000, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        recording = true;
        recorder.startRecording();
        executor.execute(RecordRunnable.create(this));
        timer = new Timer();
        // Runs on the Timer's own thread and calls the volume listener without a null check, so
        // the listener has to be set before start.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                volumeListener.onVolume(volume);
            }
        };
        // The first report comes after 100 ms, then one every 100 ms with the latest volume.
        timer.scheduleAtFixedRate(task, 100, 100);
    }

    /**
     * Runs on the executor thread until recording is cleared or the recorder is swapped out,
     * appending each read buffer to the PCM file and updating volume.
     */
    final void readAudio() {
        short[] buffer = new short[bufferSize];
        File rootDir = context.getFilesDir();
        if (rootDir.exists()) {
            // openFileOutput with this name in MODE_PRIVATE truncates the same files-dir file, so
            // each recording overwrites the previous one.
            pcmFile = new File(rootDir.getPath(), "voice_veri.pcm");
        }
        try {
            if (pcmFile != null) {
                output = new DataOutputStream(context.openFileOutput(pcmFile.getName(),
                        Context.MODE_PRIVATE));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        int read = 0;
        long v = 0;
        AudioRecord rec;
        // The recorder is snapshotted under the lock; comparing it with the field inside the loop
        // ends the loop once stop nulls the field or a later start replaces it.
        synchronized (this) {
            rec = recorder;
        }
        while (recording) {
            synchronized (this) {
                if (!recording || rec == null || recorder != rec) {
                    break;
                }
                // Because the read holds the lock, the synchronized stop waits for the current
                // read to return before stopping and releasing the recorder.
                read = rec.read(buffer, 0, buffer.length);
            }
            v = 0;
            for (short one : buffer) {
                // One square is at most 32768² = 1073741824, which fits in an int; the running sum
                // is kept in a long.
                v += one * one;
                if (output != null && read > 0) {
                    try {
                        // Low byte first, then high byte, giving the little-endian 16-bit PCM that
                        // the WAV header declares.
                        output.writeByte(one & 0xFF);
                        output.writeByte((one >> 8) & 0xFF);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Mean-square energy in decibels: a full read of samples all equal to 100 gives v /
            // read = 10000 and a volume of 40; a read of 0 gives 0.
            volume = read == 0 ? 0 : 10 * Math.log10(v / (double) read);
        }
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing recording first ends the read loop. The release happens under the lock, so it never
     * overlaps a read in progress.
     */
    public synchronized void stop(boolean isCancel) {
        recording = false;
        recorder.stop();
        recorder.release();
        recorder = null;
        // Ends the periodic onVolume calls.
        timer.cancel();
        if (!isCancel) {
            // The export runs on the same single-thread pool after the read task, so the PCM file
            // has been closed by then.
            executor.execute(SaveWavRunnable.create(this));
        }
    }

    /**
     * Converts the PCM file into voice_veri.wav in the files dir as 16 kHz, one channel, 16-bit.
     * It then deletes the PCM file and passes the WAV to the save listener. A file-open failure is
     * printed and skips the listener; copy errors are swallowed inside copyPcmToWav, so deletion
     * and the callback still happen.
     */
    final void exportWav() {
        try {
            File rootDir = context.getFilesDir();
            if (rootDir.exists()) {
                wavFile = new File(rootDir.getPath(), "voice_veri.wav");
            }
            context.openFileInput(pcmFile.getName());
            FileInputStream inputStream = new FileInputStream(pcmFile);
            FileOutputStream outputStream = new FileOutputStream(wavFile);
            copyPcmToWav(inputStream, outputStream, 16000, 1, 16);
            pcmFile.delete();
            if (saveListener != null) {
                saveListener.onSaved(wavFile);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void setSaveListener(VoicePrintView.SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }
}
