package com.pelnerex.ai.commonlib.bean;

import java.io.Serializable;

/**
 * A questionnaire as the flow names it; sent back to the server to draw its questions.
 */
public class Paper implements Serializable {

    public CoverInfo coverInfo;

    public Object scoreSet;

    public String customerSerialNumber;

    public static class CoverInfo implements Serializable {
        public String coverName;
        public String testPaperDescription;
    }
}
