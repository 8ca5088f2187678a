// Stand-in for the AnyChat SDK (see AnyChatBaseEvent.java).
package com.bairuitech.anychat;

/** A value the SDK hands back through a parameter (a task id, a progress). */
public class AnyChatOutParam {
    private volatile int intValue;

    public int GetIntValue() {
        return intValue;
    }

    public void SetIntValue(int value) {
        intValue = value;
    }
}
