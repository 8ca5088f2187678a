package c3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Static entry points: socket, file and stream adapters come from Platform, buffered wrappers from
 * RealOkio.
 */
public final class Io {

    public static final boolean isAndroidGetsocknameError(AssertionError assertionError) {
        return Platform.isAndroidGetsocknameError(assertionError);
    }

    /**
     * Only the socket overloads declare IOException; the file and stream overloads declare none.
     */
    public static final Sink sink(Socket socket) throws IOException {
        return Platform.sink(socket);
    }

    public static final Source source(Socket socket) throws IOException {
        return Platform.source(socket);
    }

    public static final Source source(File file) {
        return Platform.source(file);
    }

    public static final Source source(InputStream inputStream) {
        return Platform.source(inputStream);
    }

    public static final BufferedSource buffer(Source source) {
        return RealOkio.buffer(source);
    }

    public static final BufferedSink buffer(Sink sink) {
        return RealOkio.buffer(sink);
    }
}
