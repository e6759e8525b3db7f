/*
 * Writes raw audio to a file for debugging. start creates the file and then opens it for
 * appending, each write adds bytes to a buffered stream, and close flushes the stream and drops
 * it. One stream is shared by the synchronized methods, so calls from several threads do not
 * interleave within a call. After close or a failed write, writes do nothing until open is called
 * again, and repeated runs append to the same file.
 */
package com.quadatra.voicelive.sdk.stream.audio;

import com.quadatra.voicelive.sdk.account.LoginSession;
import com.quadatra.voicelive.sdk.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Debug dump of the audio passing one stage, written to the named file in the app's own cache
 * folder, which other apps cannot read. Where the file cannot be opened, every call does nothing;
 * no folders are created.
 */
public final class DebugFileWriter {
    private final File file;
    private OutputStream out;

    /**
     * The context comes from LoginSession, which must already hold one when a writer is built.
     */
    public DebugFileWriter(String name) {
        this.file = new File(LoginSession.getInstance().getContext().getCacheDir(), name);
    }

    /**
     * Creates the empty file when its folder exists.
     */
    public final void create() {
        try {
            // Does nothing when the folder is missing; createNewFile leaves an existing file as it
            // is, so earlier data is kept and appended to.
            if (file.getParentFile() != null && file.getParentFile().isDirectory()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LogUtil.d("debug file not created: " + file);
        }
    }

    /**
     * Opens the file for appending; a second call keeps the open stream.
     */
    public final synchronized void open() {
        if (out == null) {
            try {
                // Append mode puts bytes after whatever the file already holds. A missing folder
                // makes this constructor throw FileNotFoundException, an IOException, which is
                // caught and leaves out null.
                out = new BufferedOutputStream(new FileOutputStream(file, true));
            } catch (IOException e) {
                LogUtil.d("debug file not opened: " + file);
            }
        }
    }

    /**
     * Calling start again keeps an already open stream, since open only builds one when out is
     * null.
     */
    public final void start() {
        create();
        open();
    }

    /**
     * Samples are written little-endian.
     */
    public final synchronized void write(short[] samples) {
        if (out != null && samples != null) {
            // Two bytes per sample, low byte first: the sample 0x1234 becomes 0x34 then 0x12, and
            // -2 (0xFFFE) becomes 0xFE then 0xFF.
            byte[] bytes = new byte[samples.length << 1];
            for (int i = 0; i < samples.length; i++) {
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            // Calls the byte overload while the lock is still held; Java monitors are reentrant,
            // so this does not block.
            write(bytes);
        }
    }

    public final synchronized void write(byte[] data) {
        if (out != null && data != null) {
            try {
                // Buffered, so bytes may reach the file only when the buffer fills or close
                // flushes it.
                out.write(data);
            } catch (IOException e) {
                // After a failed write the stream is closed and dropped, so later writes are
                // skipped.
                close();
            }
        }
    }

    public final synchronized void close() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                LogUtil.d("debug file not closed: " + file);
            }
            // Cleared even when close throws, so the next open builds a fresh stream.
            out = null;
        }
    }
}
