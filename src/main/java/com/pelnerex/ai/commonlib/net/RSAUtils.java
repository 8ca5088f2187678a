package com.pelnerex.ai.commonlib.net;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * rsa算法
 */
public class RSAUtils {
    /**
     * Signing and verification both use SHA256withRSA, so the signer and the verifier must share
     * this algorithm name.
     */
    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";


    /**
     * Returns a map holding the key pair under the PUBLIC_KEY and PRIVATE_KEY names; keyLength is
     * the modulus size in bits, for example 2048.
     */
    public static Map<String, Object> genKeyPair(int keyLength) throws NoSuchAlgorithmException {
        Map<String, Object> keyMap;

        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(KEY_ALGORITHM);
        keyPairGen.initialize(keyLength);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        keyMap = new HashMap(2);
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);
        return keyMap;
    }

    /**
     * Trims the input, then removes spaces and LF bytes. Android's Base64.DEFAULT wraps its output
     * with LF, so this gives a single-line value that can go into a header; for example, "AbC\nDe"
     * becomes "AbCDe".
     */
    public static String replaceLF(String replace) {
        String str = replace.trim().replace(" ", "");
        byte[] bStr = str.getBytes();
        for (int i = 0; i < bStr.length; i++) {//遍历找到(再将换行符0a用空格hex为 10进制32 替换)
            if (bStr[i] == 0x0a)
                bStr[i] = 0x20; //0a 替换为 0x20
        }
        String strHexFormatReplace = new String(bStr);
        return strHexFormatReplace.replace(" ", "");
    }

    /**
     * Sign string.
     *
     * @param data       the data
     * @param privateKey the private key
     * @return the string
     * @throws InvalidKeyException      the invalid key exception
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws SignatureException       the signature exception
     * @throws InvalidKeySpecException  the invalid key spec exception
     */
    public static String sign(byte[] data, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException {
        // The key must be Base64 text of a PKCS#8 encoding; a key in another encoding fails in
        // generatePrivate with InvalidKeySpecException.
        byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey pKey = keyFactory.generatePrivate(pkcs8KeySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(pKey);
        signature.update(data);
        String sign = Base64.encodeToString(signature.sign(), Base64.DEFAULT);
        return replaceLF(sign);
    }

    /**
     * Verify boolean.
     *
     * @param data      the data
     * @param publicKey the public key
     * @param sign      the sign
     * @return the boolean
     * @throws InvalidKeyException      the invalid key exception
     * @throws NoSuchAlgorithmException the no such algorithm exception
     * @throws SignatureException       the signature exception
     * @throws InvalidKeySpecException  the invalid key spec exception
     */
    public static boolean verify(byte[] data, String publicKey, String sign) throws InvalidKeyException, NoSuchAlgorithmException,
            SignatureException, InvalidKeySpecException {
        // The public key must be Base64 text of an X.509 SubjectPublicKeyInfo. The signature is
        // decoded with DEFAULT, so both single-line and wrapped Base64 are accepted.
        byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey pKey = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(pKey);
        signature.update(data);
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }
}
