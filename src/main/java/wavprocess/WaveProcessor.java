package wavprocess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import wavio.WaveData;
import wavio.WaveReader;
import wavio.WaveWriter;

/**
 * Reads a WAVE file, runs it through the added filters in order, writes the result with the
 * writer, and copies that file to the path that writeTo names.
 */
public class WaveProcessor {

    private final WaveReader reader;
    private final WaveWriter writer;
    private final List<WaveFilter> filters = new ArrayList<>();

    public WaveProcessor(WaveReader reader, WaveWriter writer) {
        this.reader = reader;
        this.writer = writer;
    }

    public void addFilter(WaveFilter filter) {
        filters.add(filter);
    }

    public void writeTo(String path) throws IOException {
        WaveData data = reader.read();
        for (WaveFilter filter : filters) {
            data = filter.apply(data);
        }
        writer.write(data);
        if (!new File(path).getAbsolutePath().equals(new File(writer.getPath()).getAbsolutePath())) {
            Files.copy(new File(writer.getPath()).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
