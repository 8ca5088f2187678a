package com.pelnerex.ai.selfai.model;

import java.io.Serializable;

/**
 * A card read by a scanner that answers with the extra "card" (IdcardActivity.faceOcrResult).
 */
public class IDCard implements Serializable {
    public String name;
    public String sex;
    public String id;
    public String address;
    public String idcardPath;
    public String headPath;
    public String validityTime;
}
