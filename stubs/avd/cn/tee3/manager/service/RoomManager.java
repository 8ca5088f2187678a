// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.manager.service;

import cn.tee3.avd.Room;

/** The room the local user is in. */
public class RoomManager {

    private static final RoomManager INSTANCE = new RoomManager();

    volatile Room room;

    /** Who joins which room. */
    public static class RoomParams {
        final String roomId;
        final String userName;
        final String userId;
        final String userData;
        final String password;

        public RoomParams(String roomId, String userName, String userId, String userData, String password) {
            this.roomId = roomId;
            this.userName = userName;
            this.userId = userId;
            this.userData = userData;
            this.password = password;
        }
    }

    public static RoomManager getInstance() {
        return INSTANCE;
    }

    public Room getRoom() {
        return room;
    }
}
