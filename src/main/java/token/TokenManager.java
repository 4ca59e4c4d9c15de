/*
 * One shared token slot, null until set; volatile so a value set from a network callback is seen
 * by other threads.
 */
package token;

/**
 * Holds the session token the server issued with the second public key.
 */
public class TokenManager {
    private static final TokenManager INSTANCE = new TokenManager();
    private volatile String token;

    public static TokenManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
