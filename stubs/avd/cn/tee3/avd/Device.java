// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

public class Device {

    public enum DeviceStatus { none, ready, published }
}
