/*
 * The server's status code and answer data; code and data have getters and no setters, so outside
 * code can read them but not set them.
 */
package com.pelnerex.ai.commonlib.bean;

/**
 * The server's reading of a spoken answer (combinationProcess).
 */
public class AnswerQaResponse {

    private int code;

    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    /**
     * One answer's reading; when not filled in, score stays 0 and each string stays null.
     */
    public static class Data {
        public String asrText;
        public String userAnswer;
        public String isSpeech;
        public String answerSpeechContent;
        private String answerOperation;
        private int score;

        public String getAnswerOperation() {
            return answerOperation;
        }

        public int getScore() {
            return score;
        }
    }
}
