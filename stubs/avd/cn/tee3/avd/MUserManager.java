// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

public class MUserManager {

    /** Users coming into and leaving the room. */
    public interface Listener {
        void onUserStatusNotify(int status, String fromId);

        void onUserDataNotify(String key, String value);

        void onUserJoinNotify(User user);

        void onUserLeaveNotify(int reason, User user);

        void onUserLeaveNotify(User user);

        void onUserUpdateNotify(User user);
    }
}
