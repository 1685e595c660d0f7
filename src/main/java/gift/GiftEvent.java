/*
 * GiftInfo is a plain holder of one gift's display fields, all public and mutable, with no
 * behaviour of its own.
 */
package gift;

/** A gift sent to the book's author from the gift page. */
public class GiftEvent {

    public static class GiftInfo {
        public int giftId;
        public int commentStyle;
        public int arc;
        public String image;
        public String userName;
        public String userNick;
        public String defaultComment;
        public String giftName;
    }
}
