// Stand-in for the account server's membership state: no one is signed in, so no one is a free VIP.
package login;

public class LoginState {
    public static boolean isFreeVip() {
        return false;
    }
}
