/*
 * Stand-in for the servers the app and its SDK parts call (hosts that can't be had here): a small
 * HTTP server on this machine's loopback. It stores what is uploaded under its folder and answers
 * in the shapes the callers parse. Tests start it in-process on a free port; the README's start
 * command runs it on the port that the app's settings name.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer implements AutoCloseable {

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private final HttpServer server;
    private final AtomicInteger busy = new AtomicInteger();
    /** The port callers reach: each connection's request goes on to server (see relay). */
    private final ServerSocket front;
    public final File dir;
    final SdkApi sdk;

    private StubServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        handle("/", this::upload);
        handle("/files/", this::download);
        sdk = new SdkApi(this);
        new AudioRecordApi(this);
        FaceApi.register(sdk);
        new SelfRecordApi(sdk, dir);
        handle(SdkApi.PREFIX, sdk::handle);
        new LocalrecApi(this, sdk);
        new CardApi(this);
        server.start();
        Thread accept = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    new Thread(() -> relay(client), "stub-relay").start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "stub-front");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * The JDK's server refuses with 400 a request line whose target java.net.URI can't parse, and the
     * room server's callers send JSON raw in the query. So the request line is taken as sent and
     * its target passed on with such characters percent-encoded, one request per connection
     * ("Connection: close" goes first among the request's and the answer's headers).
     */
    private void relay(Socket client) {
        try (client; Socket back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String sent = line(in);
            if (sent == null) return;
            int from = sent.indexOf(' ') + 1;
            int to = Math.max(from, sent.lastIndexOf(' '));
            StringBuilder target = new StringBuilder();
            for (char c : sent.substring(from, to).toCharArray()) {
                if (c > ' ' && c < 127 && (Character.isLetterOrDigit(c) || "_-!.~'()*,;:$&+=?/@%".indexOf(c) >= 0)) target.append(c);
                else target.append(String.format("%%%02X", (int) c));
            }
            OutputStream out = back.getOutputStream();
            out.write((sent.substring(0, from) + target + sent.substring(to) + "\r\nConnection: close\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            new Thread(() -> {
                try {
                    in.transferTo(out);
                } catch (IOException ended) {
                    // the caller went away, or the answer is in and the relay closed both sides
                }
                try {
                    back.shutdownOutput(); // a request cut short ends there for the server too
                } catch (IOException closed) {
                    // closed already
                }
            }, "stub-relay-up").start();
            String status = line(back.getInputStream());
            if (status == null) return;
            client.getOutputStream().write((status + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
            back.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ended) {
            // the caller went away
        }
    }

    /** One line of an HTTP head, without its end (null: the stream ended first). */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) return null;
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    /** Starts on port (0: a free one), storing files under dir. */
    public static StubServer start(int port, File dir) throws IOException {
        return new StubServer(port, dir);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /** Lets each part of the project add the endpoints it needs. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, ex -> {
            busy.incrementAndGet();
            try {
                handler.handle(ex);
            } finally {
                busy.decrementAndGet();
            }
        });
    }

    /** Stops once the answers under way are sent (within 2 s), so no caller's answer is cut off. */
    @Override
    public void close() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closed already
        }
        for (int i = 0; i < 200 && busy.get() > 0; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        server.stop(0);
    }

    /**
     * The page's uploads (MainActivity through network.Downloader): any POST of a multipart form.
     * Each file part is stored; the answer lists them with the form's fields.
     */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.startsWith("multipart/")) {
            send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        StringBuilder files = new StringBuilder();
        Map<String, String> fields = new LinkedHashMap<>();
        for (Part part : multipart(readAll(ex.getRequestBody()), type)) {
            if (part.filename == null) {
                fields.put(part.name, part.text());
                continue;
            }
            File stored = new File(dir, System.nanoTime() + "-" + new File(part.filename).getName());
            Files.write(stored.toPath(), part.data);
            if (files.length() > 0) files.append(',');
            files.append("{\"name\":").append(quote(part.filename)).append(",\"size\":").append(part.data.length)
                    .append(",\"url\":").append(quote(baseUrl() + "files/" + stored.getName())).append('}');
        }
        StringBuilder body = new StringBuilder("{\"code\":200,\"path\":").append(quote(ex.getRequestURI().getPath()));
        for (Map.Entry<String, String> e : fields.entrySet()) {
            body.append(',').append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        body.append(",\"files\":[").append(files).append("]}");
        send(ex, 200, body.toString());
    }

    /** GET /files/NAME: a stored file. */
    private void download(HttpExchange ex) throws IOException {
        File file = new File(dir, new File(ex.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            send(ex, 404, "{\"code\":404,\"msg\":\"no such file\"}");
            return;
        }
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** The fields of a URL-encoded form or query (null: none). */
    public static Map<String, String> urlDecoded(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null) return map;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Splits a multipart/form-data body at the boundary that its Content-Type names. */
    public static List<Part> multipart(byte[] body, String contentType) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            parts.add(new Part(param(headers, "name"), param(headers, "filename"), data));
            at = next;
        }
        return parts;
    }

    private static String param(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
