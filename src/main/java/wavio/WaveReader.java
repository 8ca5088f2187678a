package wavio;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * Reads a RIFF/WAVE file of 16-bit PCM.
 */
public class WaveReader {

    private final String path;

    public WaveReader(String path) {
        this.path = path;
    }

    public WaveData read() throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        if (buf.remaining() < 12 || buf.getInt(0) != 0x46464952 || buf.getInt(8) != 0x45564157) {
            throw new IOException("not a WAVE file: " + path);
        }
        int rate = 0, channels = 0, bits = 0, pos = 12;
        while (pos + 8 <= buf.limit()) {
            int id = buf.getInt(pos);
            int size = buf.getInt(pos + 4);
            int body = pos + 8;
            if (id == 0x20746d66) { // "fmt "
                if (buf.getShort(body) != 1) {
                    throw new IOException("not PCM: " + path);
                }
                channels = buf.getShort(body + 2);
                rate = buf.getInt(body + 4);
                bits = buf.getShort(body + 14);
            } else if (id == 0x61746164) { // "data"
                if (bits != 16 || channels < 1) {
                    throw new IOException("only 16-bit PCM is read: " + path);
                }
                int n = Math.min(size, buf.limit() - body) / 2;
                short[] samples = new short[n];
                for (int i = 0; i < n; i++) {
                    samples[i] = buf.getShort(body + 2 * i);
                }
                return new WaveData(rate, channels, samples);
            }
            pos = body + size + (size & 1);
        }
        throw new IOException("no data chunk: " + path);
    }
}
