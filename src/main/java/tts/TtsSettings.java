/*
 * Eager singleton holding one public, writable listen mode; it starts at 0, and getTwsMode just
 * returns it.
 */
package tts;

/** Listen (TTS/TWS) settings. */
public class TtsSettings {

    private static final TtsSettings sInstance = new TtsSettings();
    /** TWS mode; 3 is listening to a real audiobook. */
    public int mTwsMode;

    public static TtsSettings getInstance() {
        return sInstance;
    }

    public int getTwsMode() {
        return mTwsMode;
    }
}
