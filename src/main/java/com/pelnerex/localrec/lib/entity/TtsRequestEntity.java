/*
 * Serializable request parameters kept entirely as public Strings, so numeric values such as
 * norder and failCount travel as text.
 */
package com.pelnerex.localrec.lib.entity;

import java.io.Serializable;

/**
 * 合成接口参数
 */
public class TtsRequestEntity implements Serializable {
    public String ttsContent;
    public String customerSerialNumber;
    public String nodeBid;
    public String norder;
    public String failCount;
    public String productBid;
    public String processBid;
    // 通话指令顺序号
    public String corder;
}
