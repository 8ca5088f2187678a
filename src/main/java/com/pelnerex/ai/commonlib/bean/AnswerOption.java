package com.pelnerex.ai.commonlib.bean;

import java.io.Serializable;

/**
 * One option of a question (QA.answers).
 */
public class AnswerOption implements Serializable {

    public String answerIdentification; // A, B, ...

    public String answerName;

    public String answerScore;

    public String isDefault; // "1": not offered as an answer

    private boolean select;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
