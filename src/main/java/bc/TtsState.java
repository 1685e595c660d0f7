/*
 * Keeps the mode in one package-visible static field. setPlayState changes it only for 0 or more,
 * so a stop (-1) leaves the last mode in place.
 */
package bc;

/**
 * Global listen mode (0 read-aloud, 1 online listening, -1 none). Starting to play (play state 0
 * read-aloud, 1 online listening, -1 nothing playing) sets the mode too; the mode stays when
 * playing stops, until it is set to -1.
 */
public class TtsState {
    static int listenState = -1;

    public static void setPlayState(int state) {
        if (state >= 0) {
            listenState = state;
        }
    }

    public static void setListenState(int state) {
        listenState = state;
    }
}
