/*
 * Serializes a WaveData into one WAVE file image held in a single little-endian buffer: a 44-byte
 * header describing 16-bit PCM at the data's rate and channel count, followed by every sample in
 * order, then written in one call to the path given at construction, replacing any file there.
 */
package wavio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Writes 16-bit PCM as a RIFF/WAVE file.
 */
public class WaveWriter {

    private final String path;

    public WaveWriter(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void write(WaveData data) throws IOException {
        // Each sample is two bytes. For example, 1000 samples give 2000 data bytes, a 2044-byte
        // buffer and 2036 in the RIFF size field, which counts everything after that field.
        int bytes = data.samples.length * 2;
        ByteBuffer buf = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        buf.putInt(0x46464952).putInt(36 + bytes).putInt(0x45564157);
        buf.putInt(0x20746d66).putInt(16).putShort((short) 1).putShort((short) data.channels)
                .putInt(data.sampleRate).putInt(data.sampleRate * data.channels * 2)
                .putShort((short) (data.channels * 2)).putShort((short) 16);
        buf.putInt(0x61746164).putInt(bytes);
        for (short s : data.samples) {
            buf.putShort(s);
        }
        Files.write(new File(path).toPath(), buf.array());
    }
}
