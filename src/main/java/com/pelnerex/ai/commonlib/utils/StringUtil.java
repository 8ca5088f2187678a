package com.pelnerex.ai.commonlib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getNotNullString(String s) {
        return s == null ? "" : s;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * key=value pairs in key order joined by separator, values as they are.
     */
    public static String getPath(Map<String, ?> params, String separator) {
        return join(params, separator, false);
    }

    /**
     * key=value pairs in key order joined by separator, values URL-encoded (UTF-8).
     */
    public static String getPathEncode(Map<String, ?> params, String separator) {
        return join(params, separator, true);
    }

    /**
     * The form fields as they are signed: key=value in key order, values URL-encoded (UTF-8).
     */
    public static String getFormEncode(Map<String, ?> params, String separator) {
        return join(params, separator, true);
    }

    /**
     * The query parameters of url, or null when it has none.
     */
    public static Map<String, String> getUrlMap(String url) {
        int at = url == null ? -1 : url.indexOf('?');
        if (at < 0 || at == url.length() - 1) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (String pair : url.substring(at + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            } else if (pair.length() > 0) {
                map.put(pair, "");
            }
        }
        return map;
    }

    /**
     * A header value: line breaks dropped, URL-encoded only when it holds characters that a
     * header can't carry.
     */
    public static String getValueEncoded(String value) {
        if (value == null) {
            return "null";
        }
        String replaced = value.replace("\n", "");
        for (int i = 0; i < replaced.length(); i++) {
            char c = replaced.charAt(i);
            if (c <= '\u001F' || c >= '\u007F') {
                return encode(replaced);
            }
        }
        return replaced;
    }

    private static String join(Map<String, ?> params, String separator, boolean encode) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, ?> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            sb.append(entry.getKey()).append("=").append(encode ? encode(value) : value);
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
