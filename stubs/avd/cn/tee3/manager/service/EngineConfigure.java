// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.service;

import cn.tee3.avd.AVDEngine;

/** Whether the engine is authenticated and working. */
public class EngineConfigure {

    private static final EngineConfigure INSTANCE = new EngineConfigure();

    volatile boolean working;

    public static EngineConfigure getInstance() {
        return INSTANCE;
    }

    public boolean isWorking() {
        return working;
    }

    public AVDEngine getAVDEngine() {
        return AVDEngine.instance();
    }
}
