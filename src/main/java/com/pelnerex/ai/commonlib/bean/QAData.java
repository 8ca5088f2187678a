package com.pelnerex.ai.commonlib.bean;

/**
 * The answer of randomSelectQuestion.
 */
public class QAData {

    public String code;

    public PaperResponseBean data;
}
