/*
 * Stand-in for the SDK platform's endpoints that the self-service double recording (selfmsxflib)
 * calls, added to SdkApi under /sdk/: special phones, product rule, business data and identity
 * check, device check, order (added, edited) and AI logs (the check list is AudioRecordApi's;
 * process, TTS and quality are LocalrecApi's; the customer serial is FaceApi's). What the platform
 * is configured with (special phones, product rules, device rules) is its data,
 * stubs/selfrecord/platform.json; what the flow sends is kept under the server's folder (orders/,
 * ai-logs.txt) and in memory (business data). Answers come in the platform's envelope.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class SelfRecordApi {

    private final File dir;
    private final File ifs;
    private final JsonObject platform;
    private final Map<String, JsonObject> business = new ConcurrentHashMap<>();
    private final AtomicInteger serials = new AtomicInteger();

    SelfRecordApi(SdkApi sdk, File dir) {
        this.dir = dir;
        this.ifs = new File(dir, "ifs");
        try {
            platform = JsonParser.parseString(new String(Files.readAllBytes(
                    new File("stubs/selfrecord/platform.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("stubs/selfrecord/platform.json", e);
        }
        sdk.route("dataEx/questionDevice/1/list", (ex, path, body) -> ok(ex, platform.get("specialPhones")));
        sdk.route("dataEx/v3/flowBaseRule/getByProductCode", (ex, path, body) -> productRule(ex, json(body)));
        sdk.route("dataEx/hbtrust/pushBusinessData", (ex, path, body) -> pushBusinessData(ex, json(body)));
        sdk.route("dataEx/hbtrust/idAuth", (ex, path, body) -> idAuth(ex, json(body)));
        sdk.route("dataEx/checkDevice/checkDevice", (ex, path, body) -> checkDevice(ex, json(body)));
        sdk.route("dataEx/v3/order/addOrder", (ex, path, body) -> addOrder(ex, json(body)));
        sdk.route("dataEx/ai/logBatch", (ex, path, body) -> {
            Files.write(new File(dir, "ai-logs.txt").toPath(), (new String(body, StandardCharsets.UTF_8) + "\n")
                    .getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return ok(ex, null);
        });
        sdk.route("dataEx/app/order/editOrder", (ex, path, body) -> editOrder(ex, json(body)));
    }

    private static JsonObject json(byte[] body) {
        JsonElement e = JsonParser.parseString(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static boolean ok(HttpExchange ex, JsonElement data) throws IOException {
        StubServer.send(ex, 200, "{\"code\":200,\"success\":true,\"message\":\"ok\",\"data\":" + (data == null ? "null" : data) + "}");
        return true;
    }

    private static boolean fail(HttpExchange ex, int code, String message) throws IOException {
        StubServer.send(ex, 200, "{\"code\":" + code + ",\"success\":false,\"message\":" + StubServer.quote(message) + "}");
        return true;
    }

    /** The rule configured for the product (and scene, where one is configured for it). */
    private boolean productRule(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject rules = platform.getAsJsonObject("productRules");
        String product = text(req, "productCode");
        String scene = text(req, "sceneCode");
        JsonElement rule = rules.has(product + "/" + scene) ? rules.get(product + "/" + scene) : rules.get(product);
        return rule == null ? fail(ex, 500, "产品" + product + "未配置流程规则") : ok(ex, rule);
    }

    /**
     * Keeps the business record by its certificate number and answers with the file id of the
     * ID card's front photo: the stored file that idCardFront names, or the photo it carries in
     * Base64, stored now.
     */
    private boolean pushBusinessData(HttpExchange ex, JsonObject req) throws IOException {
        String front = text(req, "idCardFront");
        if (text(req, "certificateNo").isEmpty() || front.isEmpty()) {
            return fail(ex, 400, "证件信息不完整");
        }
        String fileId = front;
        if (!front.matches("[0-9a-zA-Z]+") || !new File(ifs, front).isFile()) {
            byte[] photo;
            try {
                photo = Base64.getMimeDecoder().decode(front.substring(front.indexOf(',') + 1));
            } catch (IllegalArgumentException e) {
                return fail(ex, 400, "身份证正面照片无效");
            }
            fileId = UUID.randomUUID().toString().replace("-", "");
            ifs.mkdirs();
            Files.write(new File(ifs, fileId).toPath(), photo);
        }
        business.put(text(req, "certificateNo"), req);
        return ok(ex, new com.google.gson.JsonPrimitive(fileId));
    }

    /** The identity check: the name must be the one pushed with that certificate number. */
    private boolean idAuth(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject known = business.get(text(req, "identNo"));
        boolean match = known != null && text(known, "userName").equals(text(req, "chinNm")) && !text(req, "picture").isEmpty();
        JsonObject data = new JsonObject();
        data.addProperty("resultDetailCode", match ? "00" : "01");
        StubServer.send(ex, 200, "{\"code\":200,\"success\":true,\"resultDetailMsg\":"
                + StubServer.quote(match ? "" : "身份信息不一致") + ",\"data\":" + data + "}");
        return true;
    }

    /** The device passes unless its brand/model is refused or its system is older than allowed. */
    private boolean checkDevice(HttpExchange ex, JsonObject req) throws IOException {
        JsonObject rules = platform.getAsJsonObject("deviceRules");
        boolean deviceOk = true;
        for (JsonElement refused : rules.getAsJsonArray("refused")) {
            JsonObject r = refused.getAsJsonObject();
            if (text(r, "brand").equalsIgnoreCase(text(req, "brand"))
                    && (text(r, "device").isEmpty() || text(r, "device").equals(text(req, "device")))) {
                deviceOk = false;
            }
        }
        int version;
        try {
            version = Integer.parseInt(text(req, "systemVersion").replaceAll("^\\D*(\\d+).*$", "$1"));
        } catch (NumberFormatException e) {
            version = 0;
        }
        boolean systemOk = version >= rules.get("minSystemVersion").getAsInt();
        JsonObject data = new JsonObject();
        data.addProperty("deviceResult", deviceOk ? 1 : 2);
        data.addProperty("systemVersionResult", systemOk ? 1 : 2);
        data.addProperty("message", deviceOk && systemOk ? "" : !deviceOk ? "当前设备不支持视频双录，请更换设备"
                : "系统版本过低，请升级到Android " + rules.get("minSystemVersion").getAsInt() + "及以上");
        return ok(ex, data);
    }

    /** An order for a configured product with at least one customer, kept as orders/N.json. */
    private boolean addOrder(HttpExchange ex, JsonObject req) throws IOException {
        if (!platform.getAsJsonObject("productRules").has(text(req, "productCode"))) {
            return fail(ex, 500, "产品不存在");
        }
        if (!req.has("customerList") || !req.get("customerList").isJsonArray() || req.getAsJsonArray("customerList").size() == 0) {
            return fail(ex, 400, "客户信息为空");
        }
        String number = "OD" + System.currentTimeMillis() + serials.incrementAndGet();
        // the caller's number is the customer serial, by which the order is edited
        req.addProperty("customerSerialNumber", text(req, "orderSerialNumber"));
        req.addProperty("orderSerialNumber", number);
        keepFile("orders", number, req);
        JsonObject data = new JsonObject();
        data.addProperty("orderSerialNumber", number);
        return ok(ex, data);
    }

    /** The kept order of the customer serial number takes the states the call sends. */
    private boolean editOrder(HttpExchange ex, JsonObject req) throws IOException {
        String serial = text(req, "customerSerialNumber");
        File[] orders = new File(dir, "orders").listFiles();
        for (File f : serial.isEmpty() || orders == null ? new File[0] : orders) {
            JsonObject order = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            if (serial.equals(text(order, "customerSerialNumber"))) {
                for (String key : new String[]{"commitStatusCode", "orderStatus", "orderState"}) {
                    if (req.has(key)) order.add(key, req.get(key));
                }
                keepFile("orders", text(order, "orderSerialNumber"), order);
                return ok(ex, order);
            }
        }
        return fail(ex, 500, "订单不存在");
    }

    private void keepFile(String folder, String name, JsonObject content) throws IOException {
        File f = new File(dir, folder);
        f.mkdirs();
        Files.write(new File(f, new File(name).getName() + ".json").toPath(), content.toString().getBytes(StandardCharsets.UTF_8));
    }
}
