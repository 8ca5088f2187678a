/*
 * Stand-in for the platform's face services that the liveness SDK (CombinationProcessHelper)
 * calls after a check: customer serials, the face compare of the live frame with the base image
 * (anti-remake asked for or not), and the police check of name and ID number (dataEx/ai/process
 * with atomServiceBid 1031). The compare engine is not rebuilt: two images match when their
 * 8x8 brightness patterns agree; the remake engine finds no remake; the police check accepts a
 * name with an ID number whose check digit is right.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class FaceApi {

    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"");

    private final Set<String> serials = ConcurrentHashMap.newKeySet();
    private final AtomicLong next = new AtomicLong(1);

    static void register(SdkApi sdk) {
        FaceApi api = new FaceApi();
        sdk.route("dataEx/managePlat/getCustomerSerial", (ex, path, body) -> api.serial(ex, body));
        sdk.route("dataEx/ai/combination/process", (ex, path, body) -> api.compare(ex, form(ex, body)));
        sdk.route("dataEx/ai/process", (ex, path, body) -> api.policeCheck(ex, form(ex, body)));
    }

    private boolean serial(HttpExchange ex, byte[] body) throws IOException {
        Matcher m = TYPE.matcher(new String(body, StandardCharsets.UTF_8));
        if (!m.find()) {
            return send(ex, "{\"code\":400,\"message\":\"type missing\"}");
        }
        String serial = m.group(1) + System.currentTimeMillis() + next.getAndIncrement();
        serials.add(serial);
        return send(ex, "{\"code\":200,\"data\":" + StubServer.quote(serial) + "}");
    }

    private boolean compare(HttpExchange ex, Map<String, StubServer.Part> form) throws IOException {
        if (!serials.contains(text(form, "customerSerialNumber"))) {
            return send(ex, "{\"code\":400,\"message\":\"unknown customerSerialNumber\"}");
        }
        long standard, target;
        try {
            standard = pattern(form.get("data[standard]"));
            target = pattern(form.get("data[target]"));
        } catch (IOException e) {
            return send(ex, "{\"code\":400,\"message\":" + StubServer.quote(e.getMessage()) + "}");
        }
        double confidence = 1 - Long.bitCount(standard ^ target) / 64.0;
        boolean same = confidence >= 0.9;
        String remake = "true".equals(text(form, "data[isEnableAntiRemakeDetect]"))
                ? ",\"antiRemakeDetect\":{\"code\":0,\"score\":0.0}" : "";
        return send(ex, "{\"code\":200,\"data\":{\"result\":" + same + ",\"faceCompare\":{\"result\":" + same
                + ",\"confidence\":" + confidence + "}" + remake + "}}");
    }

    private boolean policeCheck(HttpExchange ex, Map<String, StubServer.Part> form) throws IOException {
        if (!"1031".equals(text(form, "atomServiceBid"))) {
            return false;
        }
        if (!serials.contains(text(form, "customerSerialNumber")) || !form.containsKey("data[file]")) {
            return send(ex, "{\"code\":400,\"message\":\"customerSerialNumber and data[file] expected\"}");
        }
        boolean pass = !text(form, "data[name]").isBlank() && idNumberValid(text(form, "data[idCard]"));
        return send(ex, "{\"code\":200,\"data\":{\"verificationStatus\":" + (pass ? 1 : 2)
                + ",\"confidence\":" + (pass ? 1.0 : 0.0) + "}}");
    }

    /** An 18-character resident ID number whose last character is its ISO 7064 MOD 11-2 check. */
    static boolean idNumberValid(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /** One bit per cell of an 8x8 grid: brighter than the image's mean or not. */
    private static long pattern(StubServer.Part part) throws IOException {
        BufferedImage image = part == null ? null : ImageIO.read(new ByteArrayInputStream(part.data));
        if (image == null) {
            throw new IOException("image expected");
        }
        long[] cells = new long[64];
        long[] counts = new long[64];
        long total = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                int grey = ((rgb >> 16 & 255) + (rgb >> 8 & 255) + (rgb & 255)) / 3;
                int cell = y * 8 / image.getHeight() * 8 + x * 8 / image.getWidth();
                cells[cell] += grey;
                counts[cell]++;
                total += grey;
            }
        }
        long pixels = (long) image.getWidth() * image.getHeight();
        long bits = 0;
        for (int i = 0; i < 64; i++) {
            if (cells[i] * pixels > total * counts[i]) {
                bits |= 1L << i;
            }
        }
        return bits;
    }

    private static Map<String, StubServer.Part> form(HttpExchange ex, byte[] body) {
        Map<String, StubServer.Part> form = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            for (StubServer.Part part : StubServer.multipart(body, type)) {
                form.put(part.name, part);
            }
        }
        return form;
    }

    private static String text(Map<String, StubServer.Part> form, String name) {
        StubServer.Part part = form.get(name);
        return part == null ? "" : part.text();
    }

    private static boolean send(HttpExchange ex, String json) throws IOException {
        StubServer.send(ex, 200, json);
        return true;
    }
}
