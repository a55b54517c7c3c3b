package com.example.cursorspectrum;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Test helpers: waiting for the app's worker threads, and test media. */
public final class TestHost {

    /** Idles the main looper until the condition holds, at most ten seconds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; idling before each check lets results posted
        // by worker threads run.
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not reached in 10 s");
    }

    /** A WAV of 100 bytes a second (100 Hz, 8-bit mono), as long as asked. */
    public static File wav(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        // At 100 bytes a second, 3 s gives 300 data bytes and a 344-byte file.
        int n = seconds * 100;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8, so 36 + n; then the fmt fields: size 16, PCM
        // 1, mono, 100 Hz, 100 bytes/s, block align 1, 8 bits.
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(100).putInt(100).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(n);
        Files.write(file.toPath(), b.array());
        return file;
    }
}
