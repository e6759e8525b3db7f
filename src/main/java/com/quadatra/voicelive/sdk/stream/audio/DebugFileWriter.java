package com.quadatra.voicelive.sdk.stream.audio;

import com.quadatra.voicelive.sdk.util.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Debug dump of the audio passing one stage, written to path. Where the path cannot be opened,
 * for example when its folder is missing, every call does nothing; no folders are created.
 */
public final class DebugFileWriter {
    private final File file;
    private OutputStream out;

    public DebugFileWriter(String path) {
        this.file = new File(path);
    }

    /**
     * Creates the empty file when its folder exists.
     */
    public final void create() {
        try {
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
                out = new BufferedOutputStream(new FileOutputStream(file, true));
            } catch (IOException e) {
                LogUtil.d("debug file not opened: " + file);
            }
        }
    }

    public final void start() {
        create();
        open();
    }

    /**
     * Samples are written little-endian.
     */
    public final synchronized void write(short[] samples) {
        if (out != null && samples != null) {
            byte[] bytes = new byte[samples.length << 1];
            for (int i = 0; i < samples.length; i++) {
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            write(bytes);
        }
    }

    public final synchronized void write(byte[] data) {
        if (out != null && data != null) {
            try {
                out.write(data);
            } catch (IOException e) {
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
            out = null;
        }
    }
}
