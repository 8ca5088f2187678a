/*
 * Defines a signature record whose sign state can change and which can copy itself from another
 * implementation.
 */
package com.pelnerex.ai.commonlib.module;

/**
 * msxf签字后需实现该组方法
 */
public interface MsxfSignInfoInterf {
    String getRoleNum();
    String getSign();
    int getSignState();
    void setSignState(int signState);
    void copyFrom(MsxfSignInfoInterf src);
    String getHtmlPromptMessage();
}
