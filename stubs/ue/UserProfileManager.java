// Stand-in for the account server's user profile: no one is signed in, so the profile is empty.
package ue;

public class UserProfileManager {
    private static final UserProfileManager sInstance = new UserProfileManager();

    public static class Profile {
        public String avatarUrl;
    }

    private final Profile profile = new Profile();

    public static UserProfileManager getInstance() {
        return sInstance;
    }

    public Profile getProfile() {
        return profile;
    }
}
