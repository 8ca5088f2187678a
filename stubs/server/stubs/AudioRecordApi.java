/*
 * Stand-in for the SDK platform's endpoints that audiorecordlib (voice test, environment check,
 * settings) and the hand-over to a person call, added to SdkApi under /sdk/, and for the speed
 * test's download file at the base URL's host. Answers come in the platform's envelope
 * {"code":…,"message":…,"data":…}. Speech is neither synthesised nor recognised: TTS gives a plain
 * tone as long as the text would take to say at the asked rate, ASR and anti-recapture answer from
 * what they can measure (sound in the recording, a picture in the upload).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AudioRecordApi {

    /** The speed test's download file (CheckUtils), at the root of the base URL's host. */
    static final String SPEED_TEST_FILE = "/0e3d0e4a0d5d4da5963e9e7617e8de101565841097849.mp4";
    private static final int SPEED_TEST_SIZE = 4 << 20;

    /** The hours in which a person takes over (the stand-in's own service hours). */
    static LocalTime serviceOpens = LocalTime.of(8, 0);
    static LocalTime serviceCloses = LocalTime.of(20, 0);

    /** The platform's environment check list: storage MB, battery %, up/down KB/s, noise dB. */
    private static final String CHECK_LIST = "["
            + check(1, "存储空间", "storage", "MB", 500, 200, "存储空间充足", "存储空间偏少，建议清理", "存储空间不足，无法录制")
            + "," + check(2, "电量", "electricity", "%", 30, 10, "电量充足", "电量偏低，建议充电", "电量不足，请充电后办理")
            + "," + check(3, "上行网速", "upNet", "KB/s", 100, 20, "上行网络良好", "上行网络一般", "上行网络不可用")
            + "," + check(4, "下行网速", "downNet", "KB/s", 100, 20, "下行网络良好", "下行网络一般", "下行网络不可用")
            + "," + check(5, "环境噪音", "noise", "dB", 50, 70, "环境安静", "环境略嘈杂", "环境嘈杂，请换个安静的地方")
            + "]";

    private final StubServer server;

    AudioRecordApi(StubServer server) {
        this.server = server;
        SdkApi sdk = server.sdk;
        sdk.route("dataEx/queue/getWorkTimeAndIsYc", (ex, path, body) -> workTime(ex));
        sdk.route("dataEx/ai/channel/1000", (ex, path, body) -> ok(ex, "\"1\""));
        sdk.route("dataEx/ai/process", this::process);
        sdk.route("dataEx/merchant/checkBase/getCheckBaseByMerchantBid", (ex, path, body) -> ok(ex, StubServer.quote(CHECK_LIST)));
        sdk.route("dataEx/merchant/checkBase/checkUpNet", (ex, path, body) -> ok(ex, "{\"size\":" + body.length + "}"));
        sdk.route("dataEx/checkLog/save", (ex, path, body) -> {
            Files.write(new File(server.dir, "check-logs.txt").toPath(), (new String(body, StandardCharsets.UTF_8) + "\n")
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return ok(ex, "null");
        });
        server.handle(SPEED_TEST_FILE, AudioRecordApi::speedTestFile);
    }

    private static String check(int num, String name, String type, String unit, int pass, int notAllowed,
                                String passMessage, String warnMessage, String notAllowedMessage) {
        return "{\"checkNum\":\"" + num + "\",\"checkName\":\"" + name + "\",\"checkType\":\"" + type + "\",\"unit\":\"" + unit
                + "\",\"passValue\":" + pass + ",\"notAllowedValue\":" + notAllowed + ",\"warnBeginValue\":" + Math.min(pass, notAllowed)
                + ",\"warnEndValue\":" + Math.max(pass, notAllowed) + ",\"passMessage\":\"" + passMessage
                + "\",\"warnMessage\":\"" + warnMessage + "\",\"notAllowedMessage\":\"" + notAllowedMessage + "\"}";
    }

    private static boolean ok(HttpExchange ex, String data) throws IOException {
        StubServer.send(ex, 200, "{\"code\":200,\"success\":true,\"message\":\"ok\",\"data\":" + data + "}");
        return true;
    }

    /** Every product may be handed over, within the service hours. */
    private static boolean workTime(HttpExchange ex) throws IOException {
        LocalTime now = LocalTime.now();
        boolean open = !now.isBefore(serviceOpens) && now.isBefore(serviceCloses);
        String message = open ? "" : "当前为非服务时间段，人工服务时间为" + serviceOpens + "-" + serviceCloses;
        return ok(ex, "{\"isYc\":true,\"isWorkTime\":" + open + ",\"message\":" + StubServer.quote(message) + "}");
    }

    /** The AI services on the shared path: 1000 TTS, 1001 ASR, 1005 anti-recapture. */
    private boolean process(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) return false;
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        for (StubServer.Part part : StubServer.multipart(body, type)) {
            if (part.filename == null) fields.put(part.name, part.text());
            else file = part.data;
        }
        switch (String.valueOf(fields.get("atomServiceBid"))) {
            case "1000":
                return tts(ex, fields);
            case "1001":
                if (file == null) return ok(ex, "{\"result\":false}");
                return ok(ex, "{\"result\":" + (loudness(file) > 500) + "}");
            case "1005":
                boolean picture = file != null && file.length > 3 && (file[0] & 0xff) == 0xFF && (file[1] & 0xff) == 0xD8;
                return ok(ex, "{\"code\":" + (picture ? 0 : 1) + "}");
            default:
                return false;
        }
    }

    /** A WAV file (mono, 16 bit) kept as the platform's file, answered with its fileId. */
    private boolean tts(HttpExchange ex, Map<String, String> fields) throws IOException {
        String text = fields.getOrDefault("data[text]", "").trim();
        if (text.isEmpty()) {
            StubServer.send(ex, 200, "{\"code\":400,\"message\":\"text missing\"}");
            return true;
        }
        // "1" asks for 8 kHz, as commonlib's TTSAudioRecordHelper reads the answer; else 16 kHz
        int rate = "1".equals(fields.get("data[sampleRate]")) ? 8000 : 16000;
        float speed = 100;
        try {
            speed = Float.parseFloat(fields.getOrDefault("data[speechRate]", "100"));
        } catch (NumberFormatException ignored) {
        }
        // about four characters a second at the normal rate
        int samples = (int) (rate * text.length() / 4f * 100f / Math.max(speed, 10f));
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < samples; i++) {
            pcm.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        String fileId = UUID.randomUUID().toString().replace("-", "");
        File files = new File(server.dir, "ifs");
        files.mkdirs();
        Files.write(new File(files, fileId).toPath(), wav(pcm.array(), rate));
        return ok(ex, "{\"fileId\":\"" + fileId + "\"}");
    }

    static byte[] wav(byte[] pcm, int rate) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(header.array());
        out.writeBytes(pcm);
        return out.toByteArray();
    }

    /** Root mean square of the 16-bit samples (after a WAV header, if there is one). */
    private static double loudness(byte[] audio) {
        int from = audio.length > 44 && new String(audio, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") ? 44 : 0;
        ByteBuffer samples = ByteBuffer.wrap(audio, from, audio.length - from).order(ByteOrder.LITTLE_ENDIAN);
        double sum = 0;
        int n = 0;
        while (samples.remaining() >= 2) {
            double s = samples.getShort();
            sum += s * s;
            n++;
        }
        return n == 0 ? 0 : Math.sqrt(sum / n);
    }

    /** The speed test's download: a few MB of bytes, streamed. */
    private static void speedTestFile(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, SPEED_TEST_SIZE);
        byte[] chunk = new byte[64 << 10];
        try (OutputStream out = ex.getResponseBody()) {
            for (int sent = 0; sent < SPEED_TEST_SIZE; sent += chunk.length) {
                out.write(chunk, 0, Math.min(chunk.length, SPEED_TEST_SIZE - sent));
            }
        } catch (IOException stopped) {
            // the app stops reading once its measurement is over
        }
    }
}
