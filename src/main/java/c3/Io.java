package c3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Static entry points: socket, file and stream adapters and buffered wrappers come from okio.
 */
public final class Io {

    public static final boolean isAndroidGetsocknameError(AssertionError assertionError) {
        return Okio.isAndroidGetsocknameError(assertionError);
    }

    /**
     * The socket overloads declare IOException and the file overload FileNotFoundException; the
     * stream overload declares none.
     */
    public static final Sink sink(Socket socket) throws IOException {
        return Okio.sink(socket);
    }

    public static final Source source(Socket socket) throws IOException {
        return Okio.source(socket);
    }

    public static final Source source(File file) throws FileNotFoundException {
        return Okio.source(file);
    }

    public static final Source source(InputStream inputStream) {
        return Okio.source(inputStream);
    }

    public static final BufferedSource buffer(Source source) {
        return Okio.buffer(source);
    }

    public static final BufferedSink buffer(Sink sink) {
        return Okio.buffer(sink);
    }
}
