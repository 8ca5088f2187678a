/*
 * Holds the device check reply that ObjectTranslateHelper.parseDeviceCheck fills from JSON with
 * Gson; the check passes only when deviceResult and systemVersionResult are both 1, otherwise
 * message is passed on.
 */
package com.pelnerex.ai.audiorecordlib.module;

public class DeviceCheckResEntity {
    private int deviceResult;
    private String message;
    private int systemVersionResult;

    public int getDeviceResult() {
        return deviceResult;
    }

    public String getMessage() {
        return message;
    }

    public int getSystemVersionResult() {
        return systemVersionResult;
    }

    public void setDeviceResult(int deviceResult) {
        this.deviceResult = deviceResult;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSystemVersionResult(int systemVersionResult) {
        this.systemVersionResult = systemVersionResult;
    }
}
