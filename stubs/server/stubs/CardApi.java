/*
 * Stand-in for the card and face services that selfai, ocr.standard and app.ai call (no OCR or
 * face engine can be had here):
 * <ul>
 * <li>the AI server under /ai/ (app.ai's OcrClient and FaceClient): token init
 * (aiconsole/userApp/init), ID-card and bank-card reading (apiocr/*), face comparison (aiface/*).
 * It checks what app.ai's CryptoUtil does: the AES key in the parameterKey header (RSA with this
 * server's key pair, whose public half is {@link #publicKey()}), the signed, encrypted para and
 * the token; its answers are encrypted the same way (reply key under the private key);</li>
 * <li>the platform's card OCR under /sdk/ (selfai): dataEx/ai/process for ID front 1002, back 1011
 * and bank card 1019 (FaceApi serves the serials and the police check 1031); a front read keeps
 * its photo in SdkApi's files, and dataEx/hbtrust/filePathToId answers its file id for a path
 * ending in that photo's file name (an uploaded file's name too);</li>
 * <li>the OCR usage-log points (/aicloud/sdk/{idcard,bankcard}/point), kept in usage-log/.</li>
 * </ul>
 * An upload that is not an image fails. Card fields can't be read from an image here: every card
 * is the one sample card below (a plain stand-in). Two faces
 * are the same person only when their images are the same bytes.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves three groups of requests from one server: encrypted AI calls, the platform's card OCR
 * routes, and usage-log uploads. An AI call is handled in a fixed order. The AES key is unwrapped
 * from the header with the private RSA key. The para is then decrypted and its MD5 sign is checked
 * over the sorted fields plus appSecret. Any path other than init needs a token that init issued,
 * and each uploaded file must decrypt to an image. The fixed answer is encrypted under a fresh
 * random key, which is wrapped with the private key. A front-card upload on the platform route is
 * kept so that filePathToId can map its path back to a file id.
 */
public final class CardApi {

    static final String AI_PREFIX = "/ai/";

    /** The sample card: what every readable card image reads as. */
    static final String NAME = "张三";
    static final String ID_NUMBER = "11010519491231002X";
    static final String ADDRESS = "北京市朝阳区示例路1号";
    static final String NATIONALITY = "汉";
    static final String VALIDITY = "20200101-20400101";
    static final String ISSUER = "北京市公安局朝阳分局";
    static final String BANK_NAME = "示例银行";
    static final String BANK_CARD_NUMBER = "6222000000000000000";

    private static final KeyPair KEYS = keyPair();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    CardApi(StubServer server) {
        this.server = server;
        server.handle(AI_PREFIX, this::ai);
        server.handle("/aicloud/sdk/", this::usageLog);
        server.sdk.route("dataEx/ai/process", this::process);
        server.sdk.route("dataEx/hbtrust/filePathToId", this::filePathToId);
    }

    /** The AI server's public key (X.509, Base64), which the app is given with its appKey. */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    // ---- the AI server ----

    private void ai(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(AI_PREFIX.length());
        byte[] body = StubServer.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String aesKey;
        try {
            aesKey = new String(rsa(Cipher.DECRYPT_MODE, KEYS.getPrivate(),
                    Base64.getDecoder().decode(ex.getRequestHeaders().getFirst("parameterKey"))), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            StubServer.send(ex, 200, "{\"code\":401,\"message\":\"parameterKey\"}");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            for (StubServer.Part part : StubServer.multipart(body, type)) {
                if (part.filename == null) fields.put(part.name, part.text());
                else files.put(part.name, part.data);
            }
        } else {
            fields.putAll(StubServer.urlDecoded(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, String> para = para(fields.get("para"), aesKey);
        if (para == null) {
            StubServer.send(ex, 200, "{\"code\":400,\"message\":\"para not signed\"}");
            return;
        }
        if (path.equals("aiconsole/userApp/init")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            StubServer.send(ex, 200, "{\"code\":200,\"message\":\"ok\",\"data\":{\"token\":\"" + token + "\"}}");
            return;
        }
        if (!tokens.contains(fields.get("token"))) {
            StubServer.send(ex, 200, "{\"code\":401,\"message\":\"token\"}");
            return;
        }
        Map<String, byte[]> images = new HashMap<>();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            byte[] image = aes(Cipher.DECRYPT_MODE, aesKey, file.getValue());
            if (image == null || !isImage(image)) {
                StubServer.send(ex, 200, "{\"code\":400,\"message\":\"not an image: " + file.getKey() + "\"}");
                return;
            }
            images.put(file.getKey(), image);
        }
        String answer;
        if (path.equals("apiocr/idcard") && images.containsKey("fileData")) {
            answer = "F".equals(para.get("fileCategory"))
                    ? json("name", NAME, "gender", "男", "nationality", NATIONALITY, "birthday", ID_NUMBER.substring(6, 14),
                    "address", ADDRESS, "id_number", ID_NUMBER, "text_check_result", "NORMAL", "face_check_result", "NORMAL")
                    : json("issue_org", ISSUER, "validity", VALIDITY, "text_check_result", "NORMAL");
        } else if (path.equals("apiocr/bankcard") && images.containsKey("fileData")) {
            answer = json("cardNum", BANK_CARD_NUMBER, "bankName", BANK_NAME, "cardName", "借记卡", "cardType", "DC", "validTime", "");
        } else if (path.equals("aiface/facecplive") && images.size() == 2) {
            answer = compare(images.get("face_file"), images.get("live_file"), null);
        } else if (path.equals("aiface/facecpidcard") && images.size() == 2) {
            answer = compare(images.get("idcard_file"), images.get("live_file"),
                    "1".equals(para.get("face")) ? images.get("live_file") : null);
        } else {
            StubServer.send(ex, 404, "{\"code\":404,\"message\":\"not found\"}");
            return;
        }
        String resultKey = randomKey();
        StubServer.send(ex, 200, "{\"code\":200,\"message\":\"ok\",\"data\":{\"resultKey\":\""
                + Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, KEYS.getPrivate(), resultKey.getBytes(StandardCharsets.UTF_8)))
                + "\",\"result\":\"" + Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, resultKey, answer.getBytes(StandardCharsets.UTF_8)))
                + "\"}}");
    }

    /** The decrypted para, or null when it can't be read or its sign doesn't match. */
    private static Map<String, String> para(String para, String aesKey) {
        byte[] plain = para == null ? null : aes(Cipher.DECRYPT_MODE, aesKey, Base64.getDecoder().decode(para));
        Map<String, String> map = plain == null ? null : flatJson(new String(plain, StandardCharsets.UTF_8));
        if (map == null || map.get("sign") == null || map.get("appSecret") == null) return null;
        Map<String, String> signed = new TreeMap<>(map);
        String sign = signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        text.append(map.get("appSecret"));
        return sign.equals(md5(text.toString())) ? map : null;
    }

    private static String compare(byte[] first, byte[] second, byte[] facePic) {
        boolean same = Arrays.equals(first, second);
        return "{\"result\":" + same + ",\"resultScore\":" + (same ? "1.0" : "0.0")
                + (facePic == null ? "" : ",\"facePic\":\"" + Base64.getEncoder().encodeToString(facePic) + "\"") + "}";
    }

    // ---- the platform's card calls ----

    private boolean process(HttpExchange ex, String path, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/")) return false;
        Map<String, String> fields = new HashMap<>();
        StubServer.Part file = null;
        for (StubServer.Part part : StubServer.multipart(body, type)) {
            if (part.filename == null) fields.put(part.name, part.text());
            else if ("data[file]".equals(part.name)) file = part;
        }
        String bid = fields.get("atomServiceBid");
        String data;
        if ("1002".equals(bid)) {
            data = json("name", NAME, "gender", "1", "nationality", NATIONALITY, "idNumber", ID_NUMBER, "address", ADDRESS);
        } else if ("1011".equals(bid)) {
            data = json("validDate", VALIDITY, "issuer", ISSUER);
        } else if ("1019".equals(bid)) {
            data = json("bankName", BANK_NAME, "bankCardId", BANK_CARD_NUMBER, "bankCardName", "借记卡", "bankCardType", "DC", "validDate", "");
        } else {
            return false;
        }
        if (file == null || !isImage(file.data)) {
            StubServer.send(ex, 200, "{\"code\":400,\"message\":\"识别失败\"}");
        } else {
            if ("1002".equals(bid)) server.sdk.keep(file.filename, file.data);
            StubServer.send(ex, 200, "{\"code\":200,\"message\":\"ok\",\"data\":" + data + "}");
        }
        return true;
    }

    /** The file id of the ID front photo kept under the file name that idCardFrontPath ends in. */
    private boolean filePathToId(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> req = flatJson(new String(body, StandardCharsets.UTF_8));
        String fileId = req == null || req.get("idCardFrontPath") == null ? null : server.sdk.fileIdOf(req.get("idCardFrontPath"));
        StubServer.send(ex, 200, fileId == null ? "{\"code\":404,\"message\":\"no such photo\"}"
                : "{\"code\":200,\"message\":\"ok\",\"data\":" + json("idCardFrontFileId", fileId) + "}");
        return true;
    }

    // ---- the OCR usage log ----

    private void usageLog(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = StubServer.readAll(ex.getRequestBody());
        if (type == null || !type.startsWith("multipart/")) {
            StubServer.send(ex, 400, "{\"code\":400,\"message\":\"multipart expected\"}");
            return;
        }
        File dir = new File(server.dir, "usage-log");
        dir.mkdirs();
        String name = new File(ex.getRequestURI().getPath()).getParentFile().getName();
        StringBuilder fields = new StringBuilder();
        for (StubServer.Part part : StubServer.multipart(body, type)) {
            if (part.filename != null) {
                Files.write(new File(dir, name + "-" + System.nanoTime() + ".txt").toPath(), part.data);
            } else {
                fields.append(part.name).append('=').append(part.text()).append('\n');
            }
        }
        Files.write(new File(dir, name + "-" + System.nanoTime() + ".fields").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
        StubServer.send(ex, 200, "{\"code\":200,\"message\":\"ok\"}");
    }

    // ---- helpers ----

    private static boolean isImage(byte[] data) {
        try {
            return ImageIO.read(new ByteArrayInputStream(data)) != null;
        } catch (IOException e) {
            return false;
        }
    }

    private static String json(String... keyValues) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            if (i > 0) b.append(',');
            b.append(StubServer.quote(keyValues[i])).append(':').append(StubServer.quote(keyValues[i + 1]));
        }
        return b.append('}').toString();
    }

    /** A JSON object of string values only (the para), or null when it is anything else. */
    private static Map<String, String> flatJson(String text) {
        Map<String, String> map = new HashMap<>();
        int[] at = {text.indexOf('{') + 1};
        if (at[0] == 0) return null;
        while (true) {
            skipSpaces(text, at);
            if (text.charAt(at[0]) == '}') return map;
            String key = string(text, at);
            skipSpaces(text, at);
            if (key == null || text.charAt(at[0]++) != ':') return null;
            skipSpaces(text, at);
            String value = string(text, at);
            if (value == null) return null;
            map.put(key, value);
            skipSpaces(text, at);
            if (text.charAt(at[0]) == ',') at[0]++;
        }
    }

    private static void skipSpaces(String text, int[] at) {
        while (Character.isWhitespace(text.charAt(at[0]))) at[0]++;
    }

    private static String string(String text, int[] at) {
        if (text.charAt(at[0]) != '"') return null;
        StringBuilder b = new StringBuilder();
        for (int i = at[0] + 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                at[0] = i + 1;
                return b.toString();
            }
            if (c == '\\') {
                char e = text.charAt(++i);
                if (e == 'u') {
                    b.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    b.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                }
            } else {
                b.append(c);
            }
        }
        return null;
    }

    private static String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return key.toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES/ECB/PKCS5Padding with a 16-character key; null when the data doesn't decrypt. */
    private static byte[] aes(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] rsa(int mode, Key key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static KeyPair keyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
