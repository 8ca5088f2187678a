// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's connection to a room. The rooms are kept in this process: the users that joined a
 * room id see each other come and go, and get each other's public and private data.
 */
public class Room {

    public enum ConnectionStatus { connecting, connected, connectFailed, dataConnected }

    public enum Option { ro_room_auto_rejoin, ro_room_rejoin_times }

    public interface Listener {
        void onConnectionStatus(ConnectionStatus status);

        void onLeaveIndication(int reason, String fromId);

        void onPrivateData(byte[] data, int len, String fromId);

        void onPublicData(byte[] data, int len, String fromId);

        void onAppDataNotify(String key, String value);

        void onJoinResult(int result);

        void onOutgoingInviteStatusNotify(int type, String roomId, String address, int status, String msg);

        void onRoomStatusNotify(RoomInfo.RoomStatus status);
    }

    /** Error of a send from a connection that is not in its room, or to a user who is not there. */
    public static final int ERR_NOT_FOUND = 1004;

    private static final Map<String, List<Room>> ROOMS = new HashMap<>();

    private final String roomId;
    private final User user;
    private final Map<Option, String> options = new HashMap<>();
    private volatile Listener listener;
    private MUserManager.Listener usersListener;

    public Room(String roomId, User user) {
        this.roomId = roomId;
        this.user = user;
    }

    public String getRoomId() {
        return roomId;
    }

    public User getUser() {
        return user;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Enters the room: the users already there are told. */
    public void join(MUserManager.Listener usersListener) {
        this.usersListener = usersListener;
        for (Room other : others()) {
            if (other.usersListener != null) other.usersListener.onUserJoinNotify(user);
        }
        synchronized (ROOMS) {
            ROOMS.computeIfAbsent(roomId, k -> new ArrayList<>()).add(this);
        }
    }

    /** The connection is up: its listener hears it. A room that was left doesn't connect. */
    public void connect() {
        Listener l = listener;
        if (l != null && joined()) {
            l.onConnectionStatus(ConnectionStatus.connecting);
            l.onConnectionStatus(ConnectionStatus.dataConnected);
            l.onJoinResult(0);
        }
    }

    /** Leaves the room with a reason: the users still there are told. */
    public void leave(int reason) {
        synchronized (ROOMS) {
            List<Room> members = ROOMS.get(roomId);
            if (members == null || !members.remove(this)) return;
            if (members.isEmpty()) ROOMS.remove(roomId);
        }
        for (Room other : others()) {
            if (other.usersListener != null) other.usersListener.onUserLeaveNotify(reason, user);
        }
    }

    /** All users in the room, this one included. */
    public List<User> getUsers() {
        List<User> users = new ArrayList<>();
        synchronized (ROOMS) {
            for (Room member : ROOMS.getOrDefault(roomId, new ArrayList<>())) users.add(member.user);
        }
        return users;
    }

    /** Whether users are in the room: the room server's stand-in (stubs/server) holds such a room as open. */
    public static boolean isOpen(String roomId) {
        synchronized (ROOMS) {
            return ROOMS.containsKey(roomId);
        }
    }

    private List<Room> others() {
        List<Room> others = new ArrayList<>();
        synchronized (ROOMS) {
            for (Room member : ROOMS.getOrDefault(roomId, new ArrayList<>())) {
                if (member != this) others.add(member);
            }
        }
        return others;
    }

    private boolean joined() {
        synchronized (ROOMS) {
            return ROOMS.getOrDefault(roomId, new ArrayList<>()).contains(this);
        }
    }

    /** Sends to every other user in the room; 0 when sent. */
    public int sendPublicData(byte[] data, int len) {
        if (!joined()) return ERR_NOT_FOUND;
        for (Room other : others()) {
            Listener l = other.listener;
            if (l != null) l.onPublicData(java.util.Arrays.copyOf(data, len), len, user.getUserId());
        }
        return 0;
    }

    /** Sends to one user of the room; 0 when sent. */
    public int sendPrivateData(byte[] data, int len, String toId) {
        if (!joined()) return ERR_NOT_FOUND;
        for (Room other : others()) {
            if (other.user.getUserId().equals(toId)) {
                Listener l = other.listener;
                if (l != null) l.onPrivateData(java.util.Arrays.copyOf(data, len), len, user.getUserId());
                return 0;
            }
        }
        return ERR_NOT_FOUND;
    }

    public int setOption(Option option, String value) {
        options.put(option, value);
        return 0;
    }

    public String getOption(Option option) {
        return options.get(option);
    }

    /** The room's network figures: on this machine's loopback nothing is lost. */
    public static class RoomStats {
        public int getLostpercent() {
            return 0;
        }
    }

    public RoomStats getRoomStats() {
        return new RoomStats();
    }
}
