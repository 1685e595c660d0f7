// Stand-in for the server's read-mode switch (the reader opens in read mode): off without the server.
package readmode;

public class ReadModeConfig {
    public static boolean isEnabled() {
        return false;
    }
}
