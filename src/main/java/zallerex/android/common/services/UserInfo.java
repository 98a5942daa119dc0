/*
 * Holds a rider's id, access token and bound flag, all fixed at construction with no setters, so
 * an instance keeps the values it was made with; Services.getUserInfo hands these out from the
 * Account.
 */
package zallerex.android.common.services;

/** The signed-in rider as read at one moment: id, access token and whether a server session is bound. */
public final class UserInfo {
    private final String userId;
    private final String accessToken;
    private final boolean bonded;

    public UserInfo(String userId, String accessToken, boolean bonded) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.bonded = bonded;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean isBonded() {
        return bonded;
    }
}
