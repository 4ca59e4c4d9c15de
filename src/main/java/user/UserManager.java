/*
 * One shared flag, false until setNoAdRights sets it; volatile so a change on one thread is seen
 * by readers on another.
 */
package user;

/**
 * The user's rights. Without a paid ad-free right, ads show.
 */
public class UserManager {
    private static final UserManager INSTANCE = new UserManager();
    private volatile boolean noAdRights;

    public static UserManager getInstance() {
        return INSTANCE;
    }

    public boolean hasNoAdRights() {
        return noAdRights;
    }

    public void setNoAdRights(boolean noAdRights) {
        this.noAdRights = noAdRights;
    }
}
