/*
 * Holds one timed text segment: a from/to pair of ints, remind content and type, text and voice
 * strings, and a file path. It implements Serializable, and every field is an int or a String, so
 * the whole object can be written with Java serialization as is.
 */
package com.pelnerex.localrec.lib.model;

import java.io.Serializable;

public class VoiceTextData implements Serializable {
    /**
     * Both bounds are plain ints with no unit fixed here, and nothing checks that fromTimes is not
     * above toTimes.
     */
    private int fromTimes;
    private int toTimes;

    private String remindContent;
    private String textContent;

    private String voiceContent;


    /**
     * An int code with no values defined in this class; unset reads 0.
     */
    private int remindType;
//文件路径
    private String voicePath ;

    public int getFromTimes() {
        return fromTimes;
    }

    public String getRemindContent() {
        return remindContent;
    }

    public int getRemindType() {
        return remindType;
    }

    public String getTextContent() {
        return textContent;
    }

    public int getToTimes() {
        return toTimes;
    }

    public String getVoiceContent() {
        return voiceContent;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public void setFromTimes(int fromTimes) {
        this.fromTimes = fromTimes;
    }

    public void setRemindContent(String remindContent) {
        this.remindContent = remindContent;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public void setToTimes(int toTimes) {
        this.toTimes = toTimes;
    }

    public void setVoiceContent(String voiceContent) {
        this.voiceContent = voiceContent;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order with strings quoted, so a null string appears as
        // 'null' inside its quotes.
        return "VoiceTextData{" +
                "fromTimes=" + fromTimes +
                ", toTimes=" + toTimes +
                ", remindContent='" + remindContent + '\'' +
                ", textContent='" + textContent + '\'' +
                ", voiceContent='" + voiceContent + '\'' +
                ", remindType=" + remindType +
                ", voicePath='" + voicePath + '\'' +
                '}';
    }
}
