/*
 * Plain data holder whose fields are filled by its users. The helpers here only read tryPlay,
 * playing and voiceType.
 */
package audio;

/**
 * The audio edition of a book as the book server describes it: the audiobook album shown in the
 * reader's audio strip, and the voice of the listening mode.
 */
public class AudioInfo {
    /** album id (a number as text) */
    public String albumId;
    /** album name */
    public String albumName;
    /** the album may be tried before buying: 1, else 0 */
    public int tryPlay;
    /** the album is playing now */
    public boolean playing;

    /** voice id of the book's listening mode (a number as text) */
    public String id;
    public String name;
    public int voiceId;
    public int voiceIndex;
    /** 1 = a real person's recording, 2 = AI voice */
    public int voiceType;

    /** the try-play flag passed to the album page */
    public int getTryPlay() {
        return tryPlay;
    }

    /** whether the album is playing */
    public boolean isPlaying() {
        return playing;
    }

    /**
     * Any other voiceType, including the default 0, is neither a real person nor AI.
     */
    public boolean isRealPerson() {
        return voiceType == 1;
    }

    public boolean isAi() {
        return voiceType == 2;
    }
}
