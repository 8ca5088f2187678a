/*
 * Plain name-and-code pair; getVersion seeds it from the V_NAME and V_CODE defaults.
 */
package com.pelnerex.ai.commonlib.config;

public class Version {

    public static final String V_NAME = "2.8.4";

    public static final int V_CODE = 20220318;

    public String name;
    public int code;

    public Version(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
