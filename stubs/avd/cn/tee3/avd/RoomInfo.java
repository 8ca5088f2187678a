// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

public class RoomInfo {

    public enum RoomStatus { normal, locked, closed }
}
