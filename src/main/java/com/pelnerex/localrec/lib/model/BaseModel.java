/*
 * Carries the caller, command, user and credential fields of a request, filled through setters and
 * turned into a JSON string by toJson; Gson serializes the runtime class of the object, so fields
 * added by a subclass appear in the JSON too.
 */
package com.pelnerex.localrec.lib.model;

import com.google.gson.Gson;

public class BaseModel {

    private String appId;
    /**
     * Preset to "Android", so this value is sent unless setFrom replaces it.
     */
    private String from = "Android";
    private String requestId;
    private String serverURI;
    private String command;
    private ParamsEntity params;
    /**
     * Because this field is a primitive, it serializes as 0 when unset, while unset String fields
     * are left out of the JSON under Gson's default rules; timestamp behaves the same way.
     */
    private int userId;
    private String strUserId;
    private String token;
    private String secretKey;
    private String accessKey;
    private long timestamp;


    public static class ParamsEntity {
    }


    public String getAccessKey() {
        return accessKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getCommand() {
        return command;
    }

    public String getFrom() {
        return from;
    }

    public ParamsEntity getParams() {
        return params;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getServerURI() {
        return serverURI;
    }

    public String getStrUserId() {
        return strUserId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public int getUserId() {
        return userId;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setParams(ParamsEntity params) {
        this.params = params;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setServerURI(String serverURI) {
        this.serverURI = serverURI;
    }

    public void setStrUserId(String strUserId) {
        this.strUserId = strUserId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Builds a new Gson on each call and writes every non-transient field under its Java field
     * name, including secretKey, accessKey and token; for example, setting only command gives the
     * keys from, command, userId and timestamp.
     */
    public String toJson(){
        return new Gson().toJson(this);
    }
}
