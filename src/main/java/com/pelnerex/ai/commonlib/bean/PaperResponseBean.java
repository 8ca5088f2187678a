package com.pelnerex.ai.commonlib.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The questions drawn for a paper.
 */
public class PaperResponseBean implements Serializable {

    public String paperCode;

    public String paperType; // "2": answered by voice

    public List<QA> questions;
}
