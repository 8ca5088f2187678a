package app.ai;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signing and encryption of the AI server calls (OcrClient, FaceClient). Parameters and files go
 * out AES-encrypted with a per-request key; that key travels RSA-encrypted with the app's public
 * key; the server's reply key comes back RSA-encrypted with its private key. Keys and data are
 * Base64 text.
 */
public final class CryptoUtil {

    private static final String AES = "AES/ECB/PKCS5Padding";
    private static final String RSA = "RSA/ECB/PKCS1Padding";

    /** MD5 (hex) of the entries sorted by key, joined as k=v with '&', followed by the secret. */
    public static String sign(Map<String, String> params, String secret) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptPara(String key, String json) {
        return encode(aes(Cipher.ENCRYPT_MODE, key, json.getBytes(StandardCharsets.UTF_8)));
    }

    public static String encryptKey(String aesKey, String publicKey) {
        return encode(rsa(Cipher.ENCRYPT_MODE, publicKey, aesKey.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decryptKey(String resultKey, String publicKey) {
        return new String(rsa(Cipher.DECRYPT_MODE, publicKey, Base64.decode(resultKey, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    /** The plain text, or null when the data can't be decrypted with this key. */
    public static String decryptData(String key, String data) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE, key, Base64.decode(data, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void encryptFile(File file, String destPath, String key) {
        try (FileOutputStream out = new FileOutputStream(destPath)) {
            out.write(aes(Cipher.ENCRYPT_MODE, key, Files.readAllBytes(file.toPath())));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] aes(int mode, String key, byte[] data) {
        return crypt(AES, mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), data);
    }

    private static byte[] rsa(int mode, String publicKey, byte[] data) {
        try {
            Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
            return crypt(RSA, mode, key, data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static byte[] crypt(String transformation, int mode, Key key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
