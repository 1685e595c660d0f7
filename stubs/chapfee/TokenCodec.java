// Stand-in for the DRM chapter-token codec of the book server. Tokens come only from the DRM server,
// which always refuses here, so the engine never gets a token and no book id is decoded.
package chapfee;

public class TokenCodec {
    public final int bookId;
    public final int chapId;
    public final boolean isPreload;

    public TokenCodec(int bookId, int chapId, boolean isPreload) {
        this.bookId = bookId;
        this.chapId = chapId;
        this.isPreload = isPreload;
    }

    /** The token of a chapter for the engine; the token's book id would go to bookIdOut. None here. */
    public static byte[] N(int chapterIndex, int pos, StringBuilder bookIdOut) {
        return null;
    }

    /** Drops the tokens when the reader closes (there are none here). */
    public static void shutdown() {
    }
}
