/*
 * Mutable message holder made of a what code drawn from the F_ constants, two int slots and two
 * Object slots for the payload. Each slot can be read or written directly as a public field or
 * through its getter and setter.
 */
package com.pelnerex.localrec.lib.mvp;

public class MVPMessage {
    /**
     * The codes run from 0x01 to 0x08 with no repeats, so each names exactly one event, and a new
     * code needs a value outside that range.
     */
    public static final int F_SHOW_LOADING_CODE = 0x01;
    public static final int F_HIDE_LOADING_CODE = 0x02;
    public static final int F_SUCCESS_CODE = 0x03;
    public static final int F_ERROR_CODE = 0x04;
    public static final int F_INIT_SUCCESS_CODE = 0x05;
    public static final int F_INIT_ERROR_CODE = 0x06;
    public static final int F_REQUEST_PERMISSION_SUCCESS_CODE = 0x07;
    public static final int F_REQUEST_PERMISSION_DENIED_CODE = 0x08;

    public int what;
    public int arg;
    public int arg2;
    public Object obj;
    public Object obj2;

    public int getArg() {
        return arg;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getObj() {
        return obj;
    }

    public Object getObj2() {
        return obj2;
    }

    public int getWhat() {
        return what;
    }

    public void setArg(int arg) {
        this.arg = arg;
    }

    public void setArg2(int arg2) {
        this.arg2 = arg2;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void setObj2(Object obj2) {
        this.obj2 = obj2;
    }

    public void setWhat(int what) {
        this.what = what;
    }
}
