/*
 * Stand-in for the hosts that the localrec part calls (can't be had here):
 * - the room server's REST API (RemoteApiManager), under /santi/: token, rooms (made by room/create
 *   or joined through the engine's stand-in, stubs/avd), media streams that play a TTS file of this
 *   server into a room, mix recordings (no media engine: a recording's file is the audio played
 *   into the room while it ran, or its silence when nothing was, WAV data under the mix's name <file_name>.mp3),
 *   and under /sdk/ the platform's record-file queries, the files at export/attachment/load/ID,
 *   and the agent calls (seat/...: work orders kept per serial number, images and signatures);
 * - the upload platform (AbilityPlatformApiManager), under /ability/: token, resumable chunked
 *   upload and merge (files kept in ability/ of the server's folder), media synthesis requests;
 * - the SDK platform's flow and quality endpoints (SdkApi routes): each product's process from
 *   localrec-process.json beside this file, and the quality records (TTS is AudioRecordApi's);
 * - the platform calls of the two presenters (SdkApi routes), from the same file's merchants,
 *   reservations and products, and the orders that SelfRecordApi keeps.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class LocalrecApi {

    private static final Pattern JSON_FIELD = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\"?([^\",}]*)");

    private final StubServer server;
    private final File abilityDir;
    private final Set<String> santiTokens = ConcurrentHashMap.newKeySet();
    /** room id -> play id -> [url, state]. */
    private final Map<String, Map<String, String[]>> rooms = new ConcurrentHashMap<>();
    private final Set<String> abilityTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Set<String> qualities = ConcurrentHashMap.newKeySet();
    /** localrec-process.json: merchants, reservations, products (speech rate, video channel, process). */
    private final JsonObject data;

    /** One resumable upload: the file it becomes and the pieces received. */
    private static final class Task {
        final String id = UUID.randomUUID().toString().replace("-", "");
        String name;
        String md5;
        long size;
        long chunkSize;
        final Set<Integer> received = new TreeSet<>();

        int count() {
            return (int) Math.max(1, (size + chunkSize - 1) / chunkSize);
        }
    }

    LocalrecApi(StubServer server, SdkApi sdk) {
        this.server = server;
        this.abilityDir = new File(server.dir, "ability");
        try {
            data = JsonParser.parseString(new String(Files.readAllBytes(
                    new File("stubs/server/stubs/localrec-process.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/server/stubs/localrec-process.json", e);
        }
        server.handle("/santi/", this::santi);
        server.handle("/ability/", this::ability);
        sdk.route("dataEx/v3/flow/getProcessJson", (ex, path, body) -> process(ex, body));
        presenters(sdk);
        recordFiles(sdk);
        agent(sdk);
        sdk.route("dataEx/managePlat/quality/updateQualityV3", (ex, path, body) -> {
            String serial = fields(ex, body).get("customerSerialNumber");
            if (serial == null || serial.isEmpty()) {
                StubServer.send(ex, 200, "{\"code\":400,\"message\":\"customerSerialNumber missing\"}");
            } else {
                qualities.add(serial);
                StubServer.send(ex, 200, "{\"code\":200,\"message\":\"ok\"}");
            }
            return true;
        });
        sdk.route("dataEx/managePlat/quality/getQualityCompositeStatus", (ex, path, body) -> {
            String serial = query(ex).get("customerSerialNumber");
            StubServer.send(ex, 200, "{\"code\":200,\"data\":\"" + (qualities.contains(serial) ? "1" : "0") + "\"}");
            return true;
        });
    }

    // ---- the room server: /santi/sdkapi/v2/... (answers {"ret":0,...}) ----

    private void santi(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
        String call = path.substring(path.indexOf("/sdkapi/v2/") + "/sdkapi/v2/".length());
        Map<String, String> q = query(ex);
        if (call.equals("app/get_token")) {
            if (empty(q.get("access_key")) || empty(q.get("secret_key"))) {
                ret(ex, 40001, "access_key and secret_key needed", "");
                return;
            }
            String token = UUID.randomUUID().toString();
            santiTokens.add(token);
            ret(ex, 0, "ok", ",\"token\":" + StubServer.quote(token));
            return;
        }
        if (!santiTokens.contains(q.get("token"))) {
            ret(ex, 40002, "token invalid", "");
            return;
        }
        String roomId = q.get("room_id");
        // the engine's join opens the room on this server: a room that users joined through the engine stand-in is open here
        if (roomId != null && cn.tee3.avd.Room.isOpen(roomId)) rooms.putIfAbsent(roomId, new ConcurrentHashMap<>());
        if (call.startsWith("room/mix_record/") || call.equals("room/get_record") || call.equals("transcode/query")) {
            record(ex, call, String.valueOf(roomId), q);
            return;
        }
        Map<String, String[]> plays = roomId == null ? null : rooms.get(roomId);
        switch (call) {
            case "room/create":
                if (empty(roomId)) {
                    ret(ex, 40003, "room_id needed", "");
                    return;
                }
                rooms.putIfAbsent(roomId, new ConcurrentHashMap<>());
                ret(ex, 0, "ok", ",\"room_id\":" + StubServer.quote(roomId));
                return;
            case "room/close":
                ret(ex, rooms.remove(String.valueOf(roomId)) == null ? 40004 : 0, "", "");
                return;
            case "media/create":
                if (plays == null) {
                    ret(ex, 40004, "no such room", "");
                    return;
                }
                String playId = UUID.randomUUID().toString().replace("-", "");
                plays.put(playId, new String[]{"", "created"});
                ret(ex, 0, "ok", ",\"play_id\":" + StubServer.quote(playId));
                return;
            default:
        }
        String[] play = plays == null ? null : plays.get(String.valueOf(q.get("play_id")));
        if (play == null) {
            ret(ex, 40081, "no such media stream", "");
            return;
        }
        switch (call) {
            case "media/play": {
                File file = localFile(q.get("url"));
                byte[] head = file == null || !file.isFile() ? new byte[0] : new byte[44];
                if (head.length > 0) {
                    try (java.io.InputStream in = new java.io.FileInputStream(file)) {
                        in.read(head);
                    }
                }
                String h = new String(head, StandardCharsets.ISO_8859_1);
                if (!h.startsWith("RIFF") || !h.startsWith("WAVE", 8)) {
                    ret(ex, 40086, "url is no WAV file of this server", "");
                    return;
                }
                play[0] = q.get("url");
                play[1] = "playing";
                Recording running = recording.get(roomId);
                if (running != null) running.played.add(file);
                // the users in the room hear it through the engine for the WAV's length (its data over the byte rate)
                int byteRate = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(28);
                cn.tee3.manager.service.MeetingManager.getInstance().mediaPlay(roomId, q.get("play_id"),
                        (file.length() - head.length) * 1000 / Math.max(byteRate, 1));
                ret(ex, 0, "ok", ",\"play_id\":" + StubServer.quote(q.get("play_id")) + ",\"room_id\":"
                        + StubServer.quote(roomId) + ",\"url\":" + StubServer.quote(play[0]) + ",\"size\":" + file.length());
                return;
            }
            case "media/pause":
            case "media/resume":
                play[1] = call.equals("media/pause") ? "paused" : "playing";
                ret(ex, 0, "ok", ",\"state\":\"" + play[1] + "\"");
                return;
            case "media/stop":
                plays.remove(q.get("play_id"));
                ret(ex, 0, "ok", "");
                return;
            default:
                StubServer.send(ex, 404, "{\"ret\":404,\"msg\":\"not found\"}");
        }
    }

    /** A file this server holds, by its address: /files/NAME, .../dataEx/ifs/download/ID or .../export/attachment/load/ID. */
    private File localFile(String url) {
        if (url == null) return null;
        URI uri = URI.create(url);
        if (!server.baseUrl().startsWith(uri.getScheme() + "://" + uri.getAuthority() + "/")) return null;
        String path = uri.getPath();
        if (path.startsWith("/files/")) return new File(server.dir, new File(path).getName());
        if (!path.contains("/dataEx/ifs/download/") && !path.contains("/export/attachment/load/")) return null;
        return new File(new File(server.dir, "ifs"), new File(path).getName());
    }

    private static void ret(HttpExchange ex, int ret, String msg, String more) throws IOException {
        StubServer.send(ex, 200, "{\"ret\":" + ret + ",\"msg\":" + StubServer.quote(msg) + more + "}");
    }

    // ---- mix recordings: /santi/.../room/mix_record/*, room/get_record, transcode/query, and the
    // platform's record-file queries (/sdk/dataEx/av/record...) ----

    /** One mix recording of a room; what is played into the room while it runs becomes its file. */
    private static final class Recording {
        final String id = UUID.randomUUID().toString().replace("-", "");
        final long start = System.currentTimeMillis();
        final List<File> played = new CopyOnWriteArrayList<>();
        String roomId;
        String fileName;
        long end;
        /** The mix's file, kept as the platform's file (ifs/ID) when stopped. */
        String fileId;
    }

    /** room id -> its running recording. */
    private final Map<String, Recording> recording = new ConcurrentHashMap<>();
    /** Every recording, the newest first. */
    private final List<Recording> recordings = new CopyOnWriteArrayList<>();

    private void record(HttpExchange ex, String call, String roomId, Map<String, String> q) throws IOException {
        Recording running = recording.get(roomId);
        switch (call) {
            case "room/mix_record/start": {
                if (!rooms.containsKey(roomId)) {
                    ret(ex, 40004, "no such room", "");
                    return;
                }
                if (!layout(q.get("videos"))) {
                    ret(ex, 40041, "videos is no layout", "");
                    return;
                }
                Recording r = new Recording();
                r.roomId = roomId;
                r.fileName = empty(q.get("file_name")) ? r.id : new File(q.get("file_name")).getName();
                if (recording.putIfAbsent(roomId, r) != null) {
                    ret(ex, 40040, "the room is being recorded", "");
                    return;
                }
                recordings.add(0, r);
                ret(ex, 0, "ok", ",\"record_id\":\"" + r.id + "\"");
                return;
            }
            case "room/mix_record/update_layout":
                if (running == null || !layout(q.get("videos"))) {
                    ret(ex, running == null ? 40042 : 40041, running == null ? "the room is not being recorded" : "videos is no layout", "");
                    return;
                }
                ret(ex, 0, "ok", ",\"record_id\":\"" + running.id + "\"");
                return;
            case "room/mix_record/stop":
                if (running == null || !recording.remove(roomId, running)) {
                    ret(ex, 40042, "the room is not being recorded", "");
                    return;
                }
                running.fileId = mix(running);
                running.end = System.currentTimeMillis();
                ret(ex, 0, "ok", ",\"record_id\":\"" + running.id + "\"");
                return;
            case "room/get_record": {
                StringBuilder files = new StringBuilder();
                for (Recording r : recordings) {
                    if (!r.roomId.equals(roomId)) continue;
                    String address = r.fileId == null ? "" : "\"" + server.baseUrl() + "sdk/";
                    files.append(files.length() == 0 ? "" : ",").append("{\"record_id\":\"").append(r.id)
                            .append("\",\"start_time\":\"").append(r.start).append("\",\"end_time\":\"").append(r.end)
                            .append("\",\"transcode_files\":{\"play_url\":[")
                            .append(address.isEmpty() ? "" : address + "export/attachment/load/" + r.fileId + "\"")
                            .append("],\"down_url\":[")
                            .append(address.isEmpty() ? "" : address + "dataEx/ifs/download/" + r.fileId + "\"").append("]}}");
                }
                ret(ex, 0, "ok", ",\"record_files\":[" + files + "]");
                return;
            }
            case "transcode/query":
                for (Recording r : recordings) {
                    if (r.roomId.equals(roomId) && r.id.equals(q.get("record_id"))) {
                        // 1 transcoding (still recording), 2 done
                        ret(ex, 0, "ok", ",\"status\":" + (r.end == 0 ? 1 : 2));
                        return;
                    }
                }
                ret(ex, 40043, "no such record", "");
                return;
            default:
                StubServer.send(ex, 404, "{\"ret\":404,\"msg\":\"not found\"}");
        }
    }

    /** A layout: a JSON array of the videos' places, each naming its video. */
    private static boolean layout(String videos) {
        return videos != null && videos.trim().startsWith("[") && videos.contains("\"video_name\"");
    }

    /** The WAV files played, their samples one after another in the first one's format (none: silence): a file in ifs/. */
    private String mix(Recording r) throws IOException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        byte[] format = null;
        for (File file : r.played) {
            byte[] wav = Files.readAllBytes(file.toPath());
            ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            byte[] fmt = null;
            for (int at = 12, next; at >= 12 && at + 8 <= wav.length && b.getInt(at + 4) >= 0; at = next) {
                next = at + 8 + b.getInt(at + 4) + (b.getInt(at + 4) & 1);
                String chunk = new String(wav, at, 4, StandardCharsets.ISO_8859_1);
                int size = Math.min(b.getInt(at + 4), wav.length - at - 8);
                if (chunk.equals("fmt ") && size >= 16) fmt = java.util.Arrays.copyOfRange(wav, at + 8, at + 24);
                if (!chunk.equals("data") || fmt == null || format != null && !java.util.Arrays.equals(format, fmt)) continue;
                format = fmt;
                pcm.write(wav, at + 8, size);
            }
        }
        if (format == null) {
            // nothing was played: what the room carried is the engine's silent microphones for the recording's length,
            // in the format of this server's TTS files at 16 kHz (their fmt chunk)
            format = java.util.Arrays.copyOfRange(AudioRecordApi.wav(new byte[0], 16000), 20, 36);
            pcm.write(new byte[(int) (System.currentTimeMillis() - r.start) * 32]);
        }
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.size()).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).put(format).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.size());
        String fileId = r.id + "-" + r.fileName + ".mp3";
        File ifs = new File(server.dir, "ifs");
        ifs.mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(new File(ifs, fileId))) {
            out.write(header.array());
            pcm.writeTo(out);
        }
        return fileId;
    }

    /** The platform's files at export/attachment/load/ID (the media server fetches them without a token). */
    private void attachment(HttpExchange ex) throws IOException {
        server.sdk.download(ex, new File(ex.getRequestURI().getPath()).getName());
    }

    /** The platform's queries for a room's recordings between startTime and endTime (ms), in three shapes. */
    private void recordFiles(SdkApi sdk) {
        server.handle(SdkApi.PREFIX + "export/attachment/load/", this::attachment);
        sdk.route("dataEx/av/record", (ex, path, body) -> recordFiles(ex, body, "{\"transcodeFiles\":{\"playUrl\":[\"%1$s\"],\"downUrl\":[\"%2$s\"]}}"));
        sdk.route("dataEx/av/record/refine", (ex, path, body) -> recordFiles(ex, body, "{\"fileRefine\":{\"audioAllUser\":{\"fileId\":\"%3$s\"}}}"));
        sdk.route("dataEx/av/record/refineFileList", (ex, path, body) -> recordFiles(ex, body,
                "{\"fileList\":[{\"fileId\":\"%3$s\",\"fileType\":\"audio\",\"fileUrl\":\"%1$s\"}]}"));
    }

    private boolean recordFiles(HttpExchange ex, byte[] body, String shape) throws IOException {
        Map<String, String> f = query(ex);
        f.putAll(fields(ex, body));
        long from;
        long to;
        try {
            from = Long.parseLong(f.get("startTime"));
            to = Long.parseLong(f.get("endTime"));
        } catch (NumberFormatException e) {
            StubServer.send(ex, 200, "{\"code\":400,\"message\":\"startTime and endTime needed\"}");
            return true;
        }
        StringBuilder data = new StringBuilder();
        for (Recording r : recordings) {
            if (!r.roomId.equals(f.get("roomId")) || r.fileId == null || r.start < from || r.end > to) continue;
            data.append(data.length() == 0 ? "" : ",").append(String.format(shape, server.baseUrl() + "sdk/export/attachment/load/" + r.fileId,
                    server.baseUrl() + "sdk/dataEx/ifs/download/" + r.fileId, r.fileId));
        }
        StubServer.send(ex, 200, "{\"code\":200,\"message\":\"ok\",\"data\":[" + data + "]}");
        return true;
    }

    // ---- the upload platform: /ability/... (answers {"code":0,...}) ----

    private void ability(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").substring("/ability/".length());
        if (call.startsWith("files/")) {
            File file = new File(new File(abilityDir, "files"), new File(call).getName());
            if (!file.isFile()) {
                StubServer.send(ex, 404, "{\"code\":404,\"message\":\"no such file\"}");
                return;
            }
            ex.sendResponseHeaders(200, file.length());
            try (OutputStream out = ex.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
            return;
        }
        byte[] body = StubServer.readAll(ex.getRequestBody());
        if (call.equals("token")) {
            Map<String, String> f = fields(ex, body);
            if (empty(f.get("userId")) || empty(f.get("serialNumber"))) {
                code(ex, 401, "userId and serialNumber needed", "");
                return;
            }
            String token = UUID.randomUUID().toString();
            abilityTokens.add(token);
            code(ex, 0, "ok", ",\"data\":{\"tokenId\":" + StubServer.quote(token) + "}");
            return;
        }
        if (!abilityTokens.contains(ex.getRequestHeaders().getFirst("token"))) {
            code(ex, 401, "token invalid", "");
            return;
        }
        switch (call) {
            case "file/create":
                create(ex, fields(ex, body));
                return;
            case "file/chunk":
                chunk(ex, body);
                return;
            case "file/merge":
                merge(ex, fields(ex, body).get("taskId"));
                return;
            case "media/synthesis":
                synthesis(ex, new String(body, StandardCharsets.UTF_8));
                return;
            default:
                StubServer.send(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
        }
    }

    /** A task for the file (the same file again finds its task); the reply lists missing pieces. */
    private void create(HttpExchange ex, Map<String, String> f) throws IOException {
        long size;
        long chunkSize;
        try {
            size = Long.parseLong(f.get("fileSize"));
            chunkSize = Long.parseLong(f.get("chunkSize"));
        } catch (NumberFormatException e) {
            code(ex, 400, "fileSize and chunkSize needed", "");
            return;
        }
        if (empty(f.get("fileMd5")) || empty(f.get("fileName")) || chunkSize <= 0) {
            code(ex, 400, "fileName and fileMd5 needed", "");
            return;
        }
        Task task = null;
        for (Task t : tasks.values()) {
            if (t.md5.equals(f.get("fileMd5")) && t.size == size && t.chunkSize == chunkSize) task = t;
        }
        if (task == null) {
            task = new Task();
            task.name = new File(f.get("fileName")).getName();
            task.md5 = f.get("fileMd5");
            task.size = size;
            task.chunkSize = chunkSize;
            tasks.put(task.id, task);
        }
        StringBuilder missing = new StringBuilder();
        synchronized (task) {
            for (int n = 1; n <= task.count(); n++) {
                if (task.received.contains(n)) continue;
                if (missing.length() > 0) missing.append(',');
                missing.append(n);
            }
        }
        code(ex, 0, "ok", ",\"data\":{\"taskId\":\"" + task.id + "\",\"uploadStatus\":\""
                + (missing.length() == 0 ? "2" : "1") + "\",\"chunks\":[" + missing + "]}");
    }

    /** Piece n (from 1): stored when its size is the one the task expects. */
    private void chunk(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) {
            code(ex, 400, "multipart expected", "");
            return;
        }
        Map<String, String> f = new LinkedHashMap<>();
        byte[] data = null;
        for (StubServer.Part part : StubServer.multipart(body, type)) {
            if (part.filename != null) data = part.data;
            else f.put(part.name, part.text());
        }
        Task task = tasks.get(String.valueOf(f.get("taskId")));
        int n;
        try {
            n = Integer.parseInt(f.get("chunk"));
        } catch (NumberFormatException e) {
            n = 0;
        }
        if (task == null || data == null || n < 1 || n > task.count()) {
            code(ex, 400, "no such task or piece", "");
            return;
        }
        long expected = n < task.count() ? task.chunkSize : task.size - (task.count() - 1) * task.chunkSize;
        if (data.length != expected) {
            code(ex, 10004, "piece " + n + " has " + data.length + " bytes, not " + expected, "");
            return;
        }
        File dir = new File(abilityDir, task.id);
        dir.mkdirs();
        Files.write(new File(dir, String.valueOf(n)).toPath(), data);
        synchronized (task) {
            task.received.add(n);
        }
        code(ex, 0, "ok", "");
    }

    /** Joins the pieces; the whole must have the MD5 the task was opened with. */
    private void merge(HttpExchange ex, String taskId) throws IOException {
        Task task = taskId == null ? null : tasks.get(taskId);
        if (task == null) {
            code(ex, 400, "no such task", "");
            return;
        }
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        synchronized (task) {
            if (task.received.size() < task.count()) {
                code(ex, 10005, "pieces missing: " + (task.count() - task.received.size()), "");
                return;
            }
            for (int n = 1; n <= task.count(); n++) {
                whole.write(Files.readAllBytes(new File(new File(abilityDir, task.id), String.valueOf(n)).toPath()));
            }
        }
        byte[] bytes = whole.toByteArray();
        if (!md5(bytes).equals(task.md5)) {
            code(ex, 10006, "MD5 of the pieces differs from the file's", "");
            return;
        }
        File files = new File(abilityDir, "files");
        files.mkdirs();
        String fileId = task.id + "-" + task.name;
        Files.write(new File(files, fileId).toPath(), bytes);
        code(ex, 0, "ok", ",\"data\":{\"fileId\":" + StubServer.quote(fileId) + ",\"filePath\":"
                + StubServer.quote("/ability/files/" + fileId) + ",\"fileUrl\":"
                + StubServer.quote(server.baseUrl() + "ability/files/" + fileId) + "}");
    }

    /** Takes a synthesis request whose camera video is a stored file; the request is logged. */
    private void synthesis(HttpExchange ex, String json) throws IOException {
        Matcher m = Pattern.compile("\"video_1\"\\s*:\\s*\\{\\s*\"file\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        if (!m.find() || !new File(new File(abilityDir, "files"), new File(m.group(1)).getName()).isFile()) {
            code(ex, 400, "video_1 is no stored file", "");
            return;
        }
        Files.write(new File(abilityDir, "synthesis.txt").toPath(), (json + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        code(ex, 0, "ok", "");
    }

    private static void code(HttpExchange ex, int code, String message, String more) throws IOException {
        StubServer.send(ex, 200, "{\"code\":" + code + ",\"message\":" + StubServer.quote(message) + more + "}");
    }

    // ---- the SDK platform's flow ----

    /** The process that localrec-process.json gives the product asked for. */
    private boolean process(HttpExchange ex, byte[] body) throws IOException {
        String product = fields(ex, body).get("productCode");
        JsonObject p = entry("products", product);
        return p == null ? platform(ex, 500, "产品" + product + "未配置流程", null) : platform(ex, 200, "ok", p.get("process").toString());
    }

    // ---- the presenters' platform calls (DoubleRecordPresenter, SeatDoubleRecordPresenter) ----

    /** The seat that took the customer of each queue. */
    private final Map<String, String> queues = new ConcurrentHashMap<>();

    private void presenters(SdkApi sdk) {
        // the double-recording type is open to the merchant; consIs: its sessions are reconciled
        sdk.route("manage/merchant/sdk/consumerHis/isDzMain", (ex, path, body) -> {
            Map<String, String> f = fields(ex, body);
            JsonObject merchant = entry("merchants", f.get("merchantCode"));
            boolean open = merchant != null
                    && merchant.getAsJsonArray("doubleTypes").contains(new JsonPrimitive(String.valueOf(f.get("doubleTypeCode"))));
            return platform(ex, 200, "ok", "{\"doubleIs\":" + open + ",\"consIs\":" + (open && merchant.get("consIs").getAsBoolean()) + "}");
        });
        sdk.route("app/speechRate/", (ex, path, body) -> product(ex, path.substring(path.lastIndexOf('/') + 1), "speechRate"));
        sdk.route("dataEx/video/selectVideoConfig", (ex, path, body) -> product(ex, fields(ex, body).get("productCode"), "videoChannel"));
        // the merchant's recordings under way on the channel (kept orders not yet edited) and its limit
        sdk.route("dataEx/app/order/queryCurrentCount", (ex, path, body) -> {
            Map<String, String> f = fields(ex, body);
            JsonObject merchant = entry("merchants", f.get("merchantBid"));
            if (merchant == null) return platform(ex, 500, "商户" + f.get("merchantBid") + "不存在", null);
            int count = 0;
            File[] orders = new File(server.dir, "orders").listFiles();
            for (File file : orders == null ? new File[0] : orders) {
                JsonObject order = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                if (f.get("merchantBid").equals(text(order, "merchantCode")) && text(order, "channelType").equals(f.get("channelType"))
                        && text(order, "orderStatus").equals("0")) count++;
            }
            return platform(ex, 200, "ok", "{\"currentCount\":" + count + ",\"concurrency\":" + merchant.get("concurrency") + "}");
        });
        // a seat may enter the room of a reservation made for it
        sdk.route("app/v3/reserve/joinVerify/", (ex, path, body) -> {
            String id = path.substring(path.lastIndexOf('/') + 1);
            JsonObject reservation = entry("reservations", id);
            if (reservation == null) return platform(ex, 500, "预约" + id + "不存在", null);
            if (!text(reservation, "seatAccount").equals(fields(ex, body).get("seatAccount"))) {
                return platform(ex, 403, "该预约不属于当前坐席", null);
            }
            JsonObject answer = reservation.deepCopy();
            answer.addProperty("reservationId", id);
            return platform(ex, 200, "ok", answer.toString());
        });
        // a seat takes the customer waiting in a queue; another seat then can't
        sdk.route("app/seat/v3/handle", (ex, path, body) -> {
            Map<String, String> f = fields(ex, body);
            String seat = f.get("seatAccount");
            if (empty(f.get("queueId")) || empty(seat)) return platform(ex, 400, "queueId and seatAccount needed", null);
            String taken = queues.putIfAbsent(f.get("queueId"), seat);
            if (taken != null && !taken.equals(seat)) return platform(ex, 409, "该客户已由其他坐席接入", null);
            return platform(ex, 200, "ok", "{\"queueId\":" + StubServer.quote(f.get("queueId")) + ",\"seatAccount\":"
                    + StubServer.quote(seat) + ",\"channel\":" + StubServer.quote(String.valueOf(f.get("channel"))) + "}");
        });
    }

    /** The product's field (speechRate, videoChannel), or the platform's error for an unknown product. */
    private boolean product(HttpExchange ex, String code, String field) throws IOException {
        JsonObject p = entry("products", code);
        return p == null ? platform(ex, 500, "产品" + code + "不存在", null)
                : platform(ex, 200, "ok", "{" + StubServer.quote(field) + ":" + p.get(field) + "}");
    }

    private JsonObject entry(String group, String key) {
        JsonElement e = key == null ? null : data.getAsJsonObject(group).get(key);
        return e == null ? null : e.getAsJsonObject();
    }

    /** The platform's envelope, {"code":…,"success":…,"message":…,"data":…} (data left out when null). */
    private static boolean platform(HttpExchange ex, int code, String message, String data) throws IOException {
        StubServer.send(ex, 200, "{\"code\":" + code + ",\"success\":" + (code == 200) + ",\"message\":"
                + StubServer.quote(message) + (data == null ? "" : ",\"data\":" + data) + "}");
        return true;
    }

    // ---- the agent's calls (/sdk/seat/...): work orders kept per customer serial number, the
    // agents' states, record dots, images, contracts and signature images (files in ifs/) ----

    /** One work order and what was added to it. */
    private static final class Order {
        String state = "open";
        int dots;
    }

    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, String> agents = new ConcurrentHashMap<>();

    private void agent(SdkApi sdk) {
        sdk.route("seat/subMission", (ex, path, body) -> order(ex, json(body), "submitted", "cancelled"));
        sdk.route("seat/cancel", (ex, path, body) -> order(ex, json(body), "cancelled", "submitted"));
        sdk.route("seat/hangUp", (ex, path, body) -> {
            JsonObject o = json(body);
            long talked;
            try {
                talked = Long.parseLong(text(o, "endTime")) - Long.parseLong(text(o, "startTime"));
            } catch (NumberFormatException e) {
                talked = -1;
            }
            if (serial(ex, o) == null) return true;
            if (talked < 0) return answer(ex, 400, "startTime and endTime needed", "null");
            return answer(ex, 200, "ok", "{\"customerSerialNumber\":" + StubServer.quote(text(o, "customerSerialNumber"))
                    + ",\"duration\":" + talked + "}");
        });
        sdk.route("seat/sign", (ex, path, body) -> {
            JsonObject o = json(body);
            String account = text(o, "accountNumber");
            if (account.isEmpty() || text(o, "sessionId").isEmpty() || text(o, "status").isEmpty()) {
                return answer(ex, 400, "accountNumber, sessionId and status needed", "null");
            }
            agents.put(account, text(o, "status"));
            return answer(ex, 200, "ok", "{\"accountNumber\":" + StubServer.quote(account) + ",\"status\":"
                    + StubServer.quote(agents.get(account)) + "}");
        });
        sdk.route("seat/fixLocation/save", (ex, path, body) -> {
            Order order = serial(ex, json(body));
            if (order == null) return true;
            synchronized (order) {
                return answer(ex, 200, "ok", "{\"count\":" + ++order.dots + "}");
            }
        });
        sdk.route("seat/upload/uploadImgBase64", (ex, path, body) -> {
            for (Map.Entry<String, com.google.gson.JsonElement> field : json(body).entrySet()) {
                String fileId = field.getValue().isJsonPrimitive() ? storeImage(field.getValue().getAsString()) : null;
                if (fileId != null) return answer(ex, 200, "ok", "{\"fileId\":\"" + fileId + "\"}");
            }
            return answer(ex, 400, "no Base64 image", "null");
        });
        sdk.route("seat/ai/getContractFileId", (ex, path, body) -> {
            Map<String, String> f = fields(ex, body);
            String fileId = String.valueOf(f.get("contractFileId"));
            if (!new File(new File(server.dir, "ifs"), new File(fileId).getName()).isFile()) {
                return answer(ex, 400, "contractFileId is no file of the platform", "null");
            }
            JsonObject o = new JsonObject();
            o.addProperty("customerSerialNumber", f.get("customerSerialNumber"));
            if (serial(ex, o) == null) return true;
            return answer(ex, 200, "ok", "{\"contractFileId\":" + StubServer.quote(fileId) + ",\"contractNumber\":"
                    + StubServer.quote(String.valueOf(f.get("contractNumber"))) + "}");
        });
        // the seal image becomes the signature image, served at seat/upload/getFile/ID
        sdk.route("seat/ai/signature", (ex, path, body) -> {
            JsonObject o = json(body);
            if (serial(ex, o) == null) return true;
            String fileId = null;
            try {
                JsonObject data = o.getAsJsonObject("data");
                fileId = storeImage(text(JsonParser.parseString(text(data, "sealsJson")).getAsJsonArray().get(0).getAsJsonObject(), "sealImage"));
            } catch (RuntimeException e) {
                // no seal in the request
            }
            if (fileId == null) return answer(ex, 400, "data.sealsJson has no seal image", "null");
            return answer(ex, 200, "ok", "{\"fileId\":\"" + fileId + "\"}");
        });
        server.handle(SdkApi.PREFIX + "seat/upload/getFile/", this::attachment);
    }

    /** The order's state becomes state, unless it is refusedFrom already. */
    private boolean order(HttpExchange ex, JsonObject o, String state, String refusedFrom) throws IOException {
        Order order = serial(ex, o);
        if (order == null) return true;
        synchronized (order) {
            if (order.state.equals(refusedFrom)) return answer(ex, 400, "the order is " + refusedFrom + " already", "null");
            order.state = state;
        }
        return answer(ex, 200, "ok", "{\"customerSerialNumber\":" + StubServer.quote(text(o, "customerSerialNumber"))
                + ",\"state\":\"" + state + "\"}");
    }

    /** The order of the call's customerSerialNumber (null: none sent, and refused). */
    private Order serial(HttpExchange ex, JsonObject o) throws IOException {
        String serial = text(o, "customerSerialNumber");
        if (serial.isEmpty()) {
            answer(ex, 400, "customerSerialNumber missing", "null");
            return null;
        }
        return orders.computeIfAbsent(serial, k -> new Order());
    }

    /** A PNG or JPEG image in Base64 (a data: URL too), stored in ifs/; its id, or null. */
    private String storeImage(String base64) throws IOException {
        byte[] image;
        int at = base64.indexOf("base64,");
        try {
            image = java.util.Base64.getMimeDecoder().decode(at < 0 ? base64 : base64.substring(at + 7));
        } catch (IllegalArgumentException e) {
            return null;
        }
        boolean png = image.length > 8 && (image[0] & 0xff) == 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        if (!png && !(image.length > 3 && (image[0] & 0xff) == 0xFF && (image[1] & 0xff) == 0xD8)) return null;
        String fileId = UUID.randomUUID().toString().replace("-", "");
        File ifs = new File(server.dir, "ifs");
        ifs.mkdirs();
        Files.write(new File(ifs, fileId).toPath(), image);
        return fileId;
    }

    private static boolean answer(HttpExchange ex, int code, String message, String data) throws IOException {
        StubServer.send(ex, 200, "{\"code\":" + code + ",\"message\":" + StubServer.quote(message) + ",\"data\":" + data + "}");
        return true;
    }

    private static JsonObject json(byte[] body) {
        try {
            com.google.gson.JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String text(JsonObject o, String key) {
        com.google.gson.JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    // ---- helpers ----

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> query(HttpExchange ex) {
        return StubServer.urlDecoded(ex.getRequestURI().getRawQuery());
    }

    /** The text fields of a form, a multipart form or a flat JSON object. */
    private static Map<String, String> fields(HttpExchange ex, byte[] body) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            Map<String, String> map = new LinkedHashMap<>();
            for (StubServer.Part part : StubServer.multipart(body, type)) {
                if (part.filename == null) map.put(part.name, part.text());
            }
            return map;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) return StubServer.urlDecoded(text);
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = JSON_FIELD.matcher(text);
        while (m.find()) map.putIfAbsent(m.group(1), m.group(2));
        return map;
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
