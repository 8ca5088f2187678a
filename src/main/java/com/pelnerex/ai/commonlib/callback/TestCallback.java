package com.pelnerex.ai.commonlib.callback;

/**
 * The result of a sound/camera test screen (codes as in RecordCallback: 1000 passed, 1001
 * cancelled, 1003 hand over to a person, others failed).
 */
public interface TestCallback {
    void onTestResult(int msgType);
}
