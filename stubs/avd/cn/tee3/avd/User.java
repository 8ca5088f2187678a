// Stand-in for the AVD room SDK (commercial, not served): only the members the project calls.
package cn.tee3.avd;

/** A user in a room: its id, name and the data it joined with. */
public class User {

    private final String userId;
    private final String userName;
    private final String userData;

    public User(String userId, String userName, String userData) {
        this.userId = userId;
        this.userName = userName;
        this.userData = userData == null ? "" : userData;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserData() {
        return userData;
    }

    /** The client the user joined with. */
    public String getUserAgent() {
        return "avd-android";
    }

    @Override
    public String toString() {
        return "User{" + userId + ", " + userName + ", " + userData + "}";
    }
}
