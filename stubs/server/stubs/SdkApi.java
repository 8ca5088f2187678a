/*
 * Stand-in for the SDK platform's API (commonlib's ApiManager/OkHttpUtils), served under /sdk/:
 * the token exchange, file upload and download (files kept under the server's folder, in ifs/,
 * and known by their file names too),
 * and log reports (appended to log-reports.txt). Request signatures are not checked; the token is.
 * Answers come in the platform's envelope {"code":…,"message":…,"data":…}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SdkApi {

    static final String PREFIX = "/sdk/";

    private static final Pattern ID_NUMBER = Pattern.compile("\"idNumber\"\\s*:\\s*\"([^\"]*)\"");

    private final StubServer server;
    private final File files;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, List<Route>> routes = new ConcurrentHashMap<>();
    private final Map<String, String> named = new ConcurrentHashMap<>();

    /** An endpoint that a part of the stand-in adds (after the token check). */
    interface Route {
        /** Answers and returns true, or returns false to leave a shared path to the next route. */
        boolean answer(HttpExchange ex, String path, byte[] body) throws IOException;
    }

    /**
     * Adds an endpoint under its path (after PREFIX); several may share one path. A path ending in
     * "/" also takes the calls that add one last segment to it (an id in the path).
     */
    void route(String path, Route route) {
        routes.computeIfAbsent(path, k -> new CopyOnWriteArrayList<>()).add(route);
    }

    SdkApi(StubServer server) {
        this.server = server;
        this.files = new File(server.dir, "ifs");
    }

    void handle(HttpExchange ex) throws IOException {
        // the SDK joins its base URL and paths with a "/" of its own: "//" happens
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").substring(PREFIX.length());
        byte[] body = StubServer.readAll(ex.getRequestBody());
        if (path.equals("token")) {
            Matcher m = ID_NUMBER.matcher(new String(body, StandardCharsets.UTF_8));
            if (!m.find()) {
                StubServer.send(ex, 200, "{\"code\":400,\"message\":\"idNumber missing\"}");
                return;
            }
            String token = m.group(1) + "." + UUID.randomUUID();
            tokens.add(token);
            long expiredAt = System.currentTimeMillis() + 2 * 3600 * 1000L;
            StubServer.send(ex, 200, "{\"code\":200,\"success\":true,\"data\":{\"token\":" + StubServer.quote(token)
                    + ",\"expiredAt\":\"" + expiredAt + "\"}}");
            return;
        }
        List<String> sent = ex.getRequestHeaders().get("X-Token");
        if (sent == null || sent.stream().noneMatch(tokens::contains)) {
            StubServer.send(ex, 200, "{\"code\":401,\"message\":\"token expired\"}");
            return;
        }
        if (path.equals("dataEx/ifs/upload")) {
            upload(ex, body);
        } else if (path.startsWith("dataEx/ifs/download/")) {
            download(ex, path.substring("dataEx/ifs/download/".length()));
        } else if (path.equals("dataEx/logReport/add")) {
            Files.write(new File(server.dir, "log-reports.txt").toPath(),
                    (new String(body, StandardCharsets.UTF_8) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            StubServer.send(ex, 200, "{\"code\":200,\"success\":true,\"message\":\"ok\"}");
        } else {
            for (Route route : routes.getOrDefault(path,
                    routes.getOrDefault(path.substring(0, path.lastIndexOf('/') + 1), List.of()))) {
                if (route.answer(ex, path, body)) {
                    return;
                }
            }
            StubServer.send(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
        }
    }

    /** Multipart with a part "file": stored as ifs/FILEID, answered with the fileId. */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            StubServer.send(ex, 200, "{\"code\":400,\"message\":\"multipart expected\"}");
            return;
        }
        for (StubServer.Part part : StubServer.multipart(body, type)) {
            if ("file".equals(part.name) && part.filename != null) {
                String fileId = keep(part.filename, part.data);
                StubServer.send(ex, 200, "{\"code\":200,\"success\":true,\"data\":{\"fileId\":\"" + fileId
                        + "\",\"fileName\":" + StubServer.quote(part.filename) + "}}");
                return;
            }
        }
        StubServer.send(ex, 200, "{\"code\":400,\"message\":\"no file part\"}");
    }

    /** Stores data as ifs/FILEID, found again by its file name (fileIdOf); answers the fileId. */
    String keep(String name, byte[] data) throws IOException {
        String fileId = UUID.randomUUID().toString().replace("-", "");
        files.mkdirs();
        Files.write(new File(files, fileId).toPath(), data);
        named.put(new File(name).getName(), fileId);
        return fileId;
    }

    /** The fileId of the latest file kept under the file name of path, or null. */
    String fileIdOf(String path) {
        return named.get(new File(path).getName());
    }

    /** A stored file, as bytes (a JSON answer is an error to the SDK). */
    void download(HttpExchange ex, String fileId) throws IOException {
        File file = new File(files, new File(fileId).getName());
        if (!file.isFile()) {
            StubServer.send(ex, 404, "{\"code\":404,\"message\":\"no such file\"}");
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, file.length());
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }
}
