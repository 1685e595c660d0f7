// Stand-in for the account server's reading restriction (mode 3 locks the reader's keys): no
// account here, so the reader is in the normal mode 0.
package readmode;

public class ReaderModeHolder {
    private static final ReaderModeHolder sInstance = new ReaderModeHolder();

    public static ReaderModeHolder getInstance() {
        return sInstance;
    }

    public int getMode() {
        return 0;
    }
}
