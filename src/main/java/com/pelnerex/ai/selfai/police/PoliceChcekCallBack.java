package com.pelnerex.ai.selfai.police;

/**
 * The answer of PoliceManager's identity check: type 1000 passed, 1001 not the same person, other
 * types a connection or server error; score is the similarity the server gave.
 */
public interface PoliceChcekCallBack {
    void onResult(int type, String message, double score);
}
