package com.torbedor.iReader.Platform.Share;

/**
 * Share of a reading note: mContent is the excerpt, mSummary the reader's idea. mImageURL is the
 * card picture once the card is rendered (before that, the book cover's address).
 */
public class MessageReqNote extends MessageReq {

    public String mBookUrl;
    public UIShareCard.ShareContentType mShareType;
    public String mBookName;
    public String mAuthor;
    public String mIconPath;
    public String mChapterId;
    public int mBookId;
    public int mNoteType;

    public MessageReqNote(String title, String content, String summary, String pos, String type, String imageUrl) {
        super(title, content, summary, pos, type);
        mImageURL = imageUrl;
    }
}
