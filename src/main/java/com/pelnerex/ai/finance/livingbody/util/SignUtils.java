/*
 * Builds and checks request signatures. sign sorts the parameter names and joins name=URL-encoded
 * value pairs with '&'. It then appends the salt as a final sign= pair and returns the upper-cased
 * Md5Utils.md5 result. checkSign recomputes that value and compares it with the supplied
 * signature.
 */
package com.pelnerex.ai.finance.livingbody.util;

import com.pelnerex.ai.commonlib.net.Md5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignUtils {

    /**
     * 返回验证结果
     */
    public static boolean checkSign(Map<String, Object> params, String salt, String sign) {
        // 获取加密结果
        String signResult = "";
        boolean verified;
        try {
            // Any exception here is caught below and reported as a failed check. That includes a
            // null sign, keys that cannot be compared with each other, or an encoding failure.
            signResult = sign(params, salt);
            // 验签
            verified = MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8),
                    signResult.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!verified) {
            return false;
        }
        return true;
    }

    /**
     * 得到签名
     *
     * @param signParams 请求参数
     * @param salt       盐
     */
    public static String sign(Map signParams, String salt) throws UnsupportedEncodingException {
        // 待签名字符
        StringBuffer signBuffer = new StringBuffer("");

        // 参数名
        Set paramNames = signParams.keySet();
        // 转成List便于排序
        List paramNameList = new ArrayList(paramNames);
        // 排序
        Collections.sort(paramNameList);

        // 循环下
        for (int i = 0; i < paramNameList.size(); i++) {
            // Example: params {b=2, a="x y"} with salt "s" give the string a=x+y&b=2&sign=s. A
            // null value becomes the text null through String.valueOf.
            Object key = paramNameList.get(i);
            // 获取原值
            String value = String.valueOf(signParams.get(key));

            // 对原值进行URL编码
            String encodeValue = URLEncoder.encode(value, "UTF-8");
            // 构建字符
            signBuffer.append(key).append("=").append(encodeValue).append("&");
        }

        // 最后添加盐
        signBuffer.append("sign=").append(salt);

        // 得到MD5结果
        String result = Md5Utils.md5(signBuffer.toString());

        // 返回大写结果
        return result.toUpperCase();
    }
}
