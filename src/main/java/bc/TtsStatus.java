/*
 * setPlayMode writes TtsState's mode directly, so -1 clears it, unlike setPlayState.
 */
package bc;

/** The listen state of TtsState as online listening sets it; the play mode is TtsState's listen mode. */
public class TtsStatus extends TtsState {
    public static void setPlayMode(int mode) {
        setListenState(mode);
    }
}
