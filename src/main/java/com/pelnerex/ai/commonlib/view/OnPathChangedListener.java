package com.pelnerex.ai.commonlib.view;

/**
 * Told when the strokes on a signature board change.
 */
public interface OnPathChangedListener {
    void onPathChanged();
}
